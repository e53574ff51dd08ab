package ru.zaltanix.hours;

import ru.zaltanix.io.TextProcessor;

public class VespersBlock extends LaudsBlock
{
	public VespersBlock(TextProcessor p) { super(p);}

	public String blockName()
	{
		// Checked before the previous day, so a day meeting both conditions is named "I Вечерня".
		if (m_proc.m_day.transferToNextDay(4))
			return  "I Вечерня";
		else if  (m_proc.m_day.prevDay.transferToNextDay(4))
			return  "II Вечерня";
		else
			return  "Вечерня";
	}
	public String blockNameRef() {    return  "Вечерня"; }
}

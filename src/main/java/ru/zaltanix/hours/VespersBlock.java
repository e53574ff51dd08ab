/*
 * Names the Vespers block: First Vespers when this day's Vespers moves to the next day, Second
 * Vespers when the previous day's did, otherwise plain Vespers.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextProcessor;
import ru.zaltanix.liturgy.LiturgyHours;

public class VespersBlock extends LaudsBlock
{
	public VespersBlock(TextProcessor p) { super(p);}

	public String blockName()
	{
		if (m_proc.m_day.transferToNextDay(LiturgyHours.VESPERS))
			return  "I Вечерня";
		else if  (m_proc.m_day.prevDay.transferToNextDay(LiturgyHours.VESPERS))
			return  "II Вечерня";
		else
			return  "Вечерня";
	}
	public String blockNameRef() {    return  "Вечерня"; }
}

/*
 * Renders the canticle of Lauds (Zechariah), Vespers (the Mother of God) or Compline between two
 * copies of the last antiphon. The constructor picks fixed labels by hour, and parseText passes
 * them through m_proc under KEY_HOUR with index 0.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextImporterInterface;
import ru.zaltanix.io.TextProcessor;
import ru.zaltanix.liturgy.LiturgyHours;

public class SongBlock extends PsalmBlock
{
	public SongBlock(TextProcessor p)
	{
		super(p);
		// Hours other than these three leave ant, psname and pstitle null.
		switch (p.m_hour) {
		case LiturgyHours.LAUDS:
			ant = "Ант. к Песни Захарии";
			psname = "Песнь Захарии Лк 1, 68-79";
			pstitle = "Мессия и Его предтеча";
			break;
		case LiturgyHours.VESPERS:
			ant = "Ант. к Песни Богородицы";
			psname = "Песнь Богородицы Лк 1, 46-55";
			pstitle = "Радость души о Господе";
			break;
		case LiturgyHours.COMPLINE:
			ant = "Ант.";
			psname = "Песнь";
			pstitle = "Христос — свет народов и слава Израиля";
			break;
		}
	}
	String ant;
	String psname;
	String pstitle;

	public void appendAnt() throws Exception
	{
		final TextImporterInterface tii = m_proc.textImporter();
		String id = m_proc.process("asongname", ant, TextProcessor.KEY_HOUR, 0);
		beginTitle("ant");
		appendHtml(String.format("<span class='spanred'>%s</span> ", id));
		// The antiphon comes from antiphonLast under KEY_ANTIPHON, not the per-psalm KEY_ANTIPHONS
		// used by PsalmBlock.
		append(m_proc.process("asong", tii.antiphonLast(), TextProcessor.KEY_ANTIPHON, 0));
		endTitle();
	}

	public String parseText(int index) throws Exception
	{
		// Daytime returns null and appends nothing, unlike the empty string the base class returns
		// for a missing psalm.
		if (m_proc.m_hour == LiturgyHours.DAYTIME) return null; // no song at this hour
		final TextImporterInterface tii = m_proc.textImporter();
		appendAnt();
		if (!m_proc.m_speechMode) {
			appendPAR(psname, "psname", TextProcessor.KEY_HOUR, 0);
			appendPAR(pstitle, "pstitle", TextProcessor.KEY_HOUR, 0);
		}
		beginTitle("ps");
		append(processPsalm(m_proc.process("song", tii.songText(), TextProcessor.KEY_HOUR, 0)));
		endTitle();
		appendAnt();
		return finalString();
	}
}

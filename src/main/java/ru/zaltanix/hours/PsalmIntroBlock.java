/*
 * Renders the introductory psalm, whose text repeats the antiphon inside itself. appendAnt returns
 * the processed antiphon so that parseText can hand it to processPsalm. processPsalm puts that
 * antiphon, or a red note in display mode, wherever the text holds "$Ант.". Otherwise the flow
 * mirrors the base class: optional "&&" alternatives, one div per alternative, and the antiphon
 * again at the end.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextImporterInterface;
import ru.zaltanix.io.TextProcessor;

public class PsalmIntroBlock extends PsalmBlock
{
	public PsalmIntroBlock(TextProcessor p) { super(p); }

	/**
	 * Overloads rather than overrides the base appendAnt(int): it always takes antiphon 1 and
	 * returns the processed text, which parseText passes on to processPsalm.
	 */
	public String appendAnt() throws Exception
	{
		final TextImporterInterface tii = m_proc.textImporter();

		beginTitle("ant");
		appendHtml("<span class='spanred'>Ант. </span>");
		String ant = m_proc.process("ant", tii.antiphon(1), TextProcessor.KEY_ANTIPHONS, 1);
		ant = processAntiphone(ant);
		append(ant);
		endTitle();
		return ant;
	}

	/**
	 * Alternatives are separated by "#". Speech mode keeps only the first; display mode joins them
	 * with "или" (or) and a fresh red "Ант." label, so "X#Y" shows X, then or, then Ант. Y.
	 */
	public String processAntiphone(String text)
	{
		if (text == null) return null;
		if (m_proc.m_speechMode) {
			return text.split("#")[0];
		}
		else {
			text = text.replace("#", "<br><i>или</i><br><span class='spanred'>Ант. </span>");
			return text;
		}
	}

	/**
	 * "$Ант." must be replaced before "$", or the plain "$" rule would consume the marker and
	 * leave a stray "Ант." in the text.
	 */
	public String processPsalm(String text, String replace_ant)
	{
		if (text == null) return null;
		if (m_proc.m_speechMode) {
			text = text.replace("$Ант.", "\n\n" + replace_ant + "\n"); // replace antiphone completely
			text = text.replace("$", "\n");
			text = text.replace("#", "\n");
		}
		else {
			// Display mode shows only the note "(Повторяется антифон)", meaning the antiphon is
			// repeated, instead of the antiphon's text.
			text = text.replace("$Ант.", "</div><div class='red'>(Повторяется антифон)</div><div>");
			text = text.replace("$", "</div><div class='p0'>");
			text = text.replace("#", "</div><div class='p1'>");
			text = "<div class='p0'>" + text + "</div>";
		}
		return text;
	}

	/**
	 * Unlike the base class, this does not check hasPsalm, always uses antiphon 1 and keeps its
	 * texts under KEY_HOUR keys.
	 */
	public String parseText(int index) throws Exception
	{
		final TextImporterInterface tii = m_proc.textImporter();

		final String a = appendAnt();
		String[] psnames = null;
		int sel = 0;
		String psname1 = m_proc.process("psname", tii.psalmName(index), TextProcessor.KEY_HOUR, index);
		if (psname1 != null) {
			psnames = psname1.split("&&");
			psnames = convertPsalmNums(psnames);
			sel = selectedIndex(psnames);
			psname1 = convertPsalmNum(psname1);
		}

		if (psnames == null || (psnames.length <= 1 || m_proc.m_speechMode)) {
			String ps1 = m_proc.process("ps", tii.psalmText(index), TextProcessor.KEY_HOUR, index);
			// In speech mode with several texts only the selected one is spoken and the headings
			// are skipped; in every other case the name, title and reflection are appended.
			if (m_proc.m_speechMode && ps1.contains("&&"))
				ps1 = ps1.split("&&")[sel]; // speech mode, single index
			else { // display mode or single psalm text
				appendPAR(psname1, "psname");
				appendPAR(tii.psalmTitle(index), "pstitle", TextProcessor.KEY_HOUR, index);
				appendPAR(tii.psalmReflection(index), "psref", TextProcessor.KEY_HOUR, index);
			}
			beginTitle("ps");
			append(processPsalm(ps1, a));
			endTitle();
		} else {
			appendPAR(selectBlock(index, "", "ps", psnames), "psname");
			// Here the processed title, reflection and text are split directly, and a count
			// mismatch with the names throws below instead of falling back to the first
			// alternative as the base class does.
			String[] pstitles = m_proc.process("pstitle", tii.psalmTitle(index), TextProcessor.KEY_HOUR, index).split("&&");
			String[] psrefs = m_proc.process("psref", tii.psalmReflection(index), TextProcessor.KEY_HOUR, index).split("&&");
			String[] pss = m_proc.process("ps", tii.psalmText(index), TextProcessor.KEY_HOUR, index).split("&&");

			if (pstitles.length != psnames.length)
				throw new Exception("Psalm titles count != Psalm array size");

			if (psrefs.length != psnames.length)
				throw new Exception("Psalm reflection count != Psalm array size");

			if (pss.length != psnames.length)
				throw new Exception("Psalm count != Psalm array size");

			for(int i = 0; i < psnames.length; ++i) {
				final String s = (i != sel) ? "style='display:none'" : "";
				append(String.format("<div id='ps_%d_%d' %s>", index, i+1, s));
				appendPAR(pstitles[i], "pstitle");
				appendPAR(psrefs[i], "psref");
				beginTitle("ps");
				append(processPsalm(pss[i], a));
				endTitle();
				append("</div>\n");
			}
		}

		appendAnt();
		return finalString();
	}
}

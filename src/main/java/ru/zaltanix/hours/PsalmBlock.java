/*
 * Renders one numbered psalm of an hour, with its antiphon before and after, as HTML or, in speech
 * mode, as plain text with line breaks. parseText first asks hasPsalm. It then pulls the name,
 * title, reflection and text from the importer through m_proc.process and splits each on "&&" into
 * alternatives. It appends either one psalm or a set of divs of which only the selected one is
 * visible. convertPsalmNum and getGreekNumber renumber psalm names into the Greek (Septuagint)
 * numbering when the processor asks for it during a reading.
 */
package ru.zaltanix.hours;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.zaltanix.io.TextImporterInterface;
import ru.zaltanix.io.TextProcessor;
import ru.zaltanix.liturgy.LiturgyHours;
import ru.zaltanix.liturgy.LiturgicalDay;

public class PsalmBlock extends HoursBlock
{
	/**
	 * Finds the first whitespace-led number with an optional A or B suffix; for " 116B" group 1 is
	 * "116" and group 2 is "B", and replaceFirst swaps the whole match, leading space and suffix
	 * included.
	 */
	static final Pattern psalmPattern = Pattern.compile("\\s+(\\d+)([AB])?");

	/**
	 * When true the antiphon label carries the psalm's index, for example "2 Ант." for the second
	 * psalm; when false it reads just "Ант.".
	 */
	public boolean count_antiphons = true;
	public PsalmBlock(TextProcessor p) { super(p); }

	public void appendAnt(int index) throws Exception
	{
		final TextImporterInterface tii = m_proc.textImporter();

		beginTitle("ant");
		if (count_antiphons)
			appendHtml(String.format("<span class='spanred'>%d Ант. </span>", index));
		else
			appendHtml("<span class='spanred'>Ант. </span>");
		// During Compline in the Easter periods the antiphon is processed under key "ante" with
		// index 0 instead of "ant" with the psalm index; the inclusive range relies on
		// TIME_EASTER0 to TIME_EASTER2 being ordered numbers.
		if (m_proc.m_hour == LiturgyHours.COMPLINE && m_proc.m_day.period >= LiturgicalDay.TIME_EASTER0  && m_proc.m_day.period <= LiturgicalDay.TIME_EASTER2)
			append(m_proc.process("ante", tii.antiphon(index), TextProcessor.KEY_ANTIPHONS, 0));
		else
			append(m_proc.process("ant", tii.antiphon(index), TextProcessor.KEY_ANTIPHONS, index));
		endTitle();
	}

	/**
	 * Example: "A$B#C" becomes "<div class='p0'>A</div><div class='p0'>B</div><div
	 * class='p1'>C</div>"; each marker closes the open div and opens a p0 or p1 one, and the outer
	 * wrapper keeps the tags balanced.
	 */
	public String processPsalm(String text)
	{
		if (text == null) return null;
		if (m_proc.m_speechMode) {
			text = text.replace("$", "\n");
			text = text.replace("#", "\n");
		}
		else {
			text = text.replace("$", "</div><div class='p0'>");
			text = text.replace("#", "</div><div class='p1'>");
			text = "<div class='p0'>" + text + "</div>";
		}
		return text;
	}

	/**
	 * Reading mode asks the processor for a "psname" key; otherwise the importer's name is
	 * compared against the "!MISSING!" marker.
	 */
	public boolean hasPsalm(int index) throws Exception
	{
		return m_proc.isReading() ? m_proc.hasKeyString("psname", TextProcessor.KEY_PSALM, index) :
									   (!m_proc.textImporter().psalmName(index).equals("!MISSING!"));
	}

	public String parseText(int index) throws Exception
	{
		// With no psalm at this index nothing is appended and an empty string is returned.
		if (!hasPsalm(index)) return "";
		final TextImporterInterface tii = m_proc.textImporter();

		appendAnt(index);
		String[] psnames = null;
		int sel = 0;
		String psname1 = m_proc.process("psname", tii.psalmName(index), TextProcessor.KEY_PSALM, index);
		if (psname1 != null) {
			psnames = psname1.split("&&");
			psnames = convertPsalmNums(psnames);
			// sel is the index of the alternative that is read aloud or shown at first.
			sel = selectedIndex(psnames);
			psname1 = convertPsalmNum(psname1);
		}

		String[] pstitles = null;
		String pstitle1 = m_proc.process("pstitle", tii.psalmTitle(index), TextProcessor.KEY_PSALM, index);
		if (pstitle1 != null)
			pstitles = pstitle1.split("&&");

		String[] psrefs = null;
		String psref1 = m_proc.process("psref", tii.psalmReflection(index), TextProcessor.KEY_PSALM, index);
		if (psref1 != null)
			psrefs = psref1.split("&&");

		String[] pss = null;
		String ps1 = m_proc.process("ps", tii.psalmText(index), TextProcessor.KEY_PSALM, index);
		if (ps1 != null) {
			pss = ps1.split("&&");
			// Only when names and texts have equal counts of more than one is the selected text
			// used as the single psalm, which is what speech mode reads.
			if (pss.length > 1 && psnames != null && pss.length == psnames.length)
				ps1 = pss[sel]; // read selected
			// With mismatched counts every part falls back to its first alternative and psnames is
			// cleared, so the single-psalm branch below runs.
			if (psnames != null && pss.length != psnames.length) {
				// something went wrong, reset multiple psalm feature
				psname1 = psnames[0];
				pstitle1 = pstitles[0];
				psref1 = psrefs[0];
				ps1 = pss[0];
				psnames = null;
			}
		}

		// Speech mode always takes this branch and skips the name, title and reflection.
		if (psnames == null || (psnames.length <= 1 || m_proc.m_speechMode)) {
			if (!m_proc.m_speechMode) {
				appendPAR(psname1, "psname");
				appendPAR(pstitle1, "pstitle");
				appendPAR(psref1, "psref");
			}
			appendPAR(processPsalm(ps1), "ps");

		} else
			{
			appendPAR(selectBlock(index, "", "ps", psnames), "psname");

			if (pstitles.length != psnames.length)
				throw new Exception("Psalm titles count != Psalm array size");

			if (psrefs.length != psnames.length)
				throw new Exception("Psalm reflection count != Psalm array size");

			if (pss.length != psnames.length)
				throw new Exception("Psalm count != Psalm array size");

			// Example: index 2 with three alternatives and sel 1 yields divs ps_2_1 and ps_2_3
			// hidden and ps_2_2 shown.
			for(int i = 0; i < psnames.length; ++i) {
				String s = (i != sel) ? "style='display:none'" : "";
				append(String.format("<div id='ps_%d_%d' %s>", index, i+1, s));
				appendPAR(pstitles[i], "pstitle");
				appendPAR(psrefs[i], "psref");
				beginTitle("ps");
				append(processPsalm(pss[i]));
				endTitle();
				append("</div>\n");
			}
		}

		// The antiphon is repeated after the psalm.
		appendAnt(index);
		return finalString();
	}

	protected String[] convertPsalmNums(String[] psnames)	{
		for(int i = 0; i < psnames.length; ++i) {
			if (psnames[i] != null)
				psnames[i] = convertPsalmNum(psnames[i]);
		}
		return psnames;
	}

	/**
	 * Only the first number in the name is converted. Names that don't match, numbers outside
	 * 9..147, and digit runs too long for an int are returned unchanged.
	 */
	protected String convertPsalmNum(String psname)	{
		if ((m_proc.m_greekPsalmNumbers) && (m_proc.isReading()))
		{
			Matcher m = psalmPattern.matcher(psname);
			if (!m.find())
				return psname;

			int psnum = 0;
			boolean isB = false;
			try {
					psnum = Integer.parseInt(m.group(1));
					if (m.groupCount() >= 2)
						isB = "B".equals(m.group(2));
					// numbers from 9 to 147 should be replaced
					if (psnum <= 8 || psnum >= 148) return psname;
			} catch (Exception ex) { return psname; }
			return m.replaceFirst(" " + getGreekNumber(psnum, isB));
		}
		return psname;
	}

	/**
	 * Example: 23 gives "22", 10 gives "9B", 116 gives "114" or, with B, "115", and 147 without B
	 * gives "146".
	 */
	private String getGreekNumber(int psnum, boolean isB) {
		// numbers from 9 to 147 should be replaced
		if (psnum <= 8 || psnum >= 148) return Integer.toString(psnum);

		if ((psnum >= 11 && psnum <= 113) || ((psnum >= 117 && psnum <= 146)))
			return Integer.toString(psnum - 1);

		switch (psnum)	{
			case 9: return  "9A";
			case 10: return "9B";
			case 114: return "113A";
			case 115: return "113B";
			case 116: return isB ? "115" : "114";
			case 147: return isB ? "147" : "146";
			default: return Integer.toString(psnum);
		}
	}
}

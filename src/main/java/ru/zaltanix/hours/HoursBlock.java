package ru.zaltanix.hours;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.zaltanix.io.TextProcessor;
import ru.calnovan.RomanNumbers;
import ru.calnovan.SpeechConverter;

/**
 * HoursBlock is a "function object" to provide a single part of Divine Hours.
 * Each block builds its own string of text which will be converted into
 * speech/html. The text is stored in StringBuilder, request is made to format
 * it into string either as plain text or html accordingly to required output
 * format.
 * 
 */
public class HoursBlock {
	/**
	 * Back reference shared with every child block, so its mode flags apply to the whole tree.
	 */
	TextProcessor m_proc;
	/**
	 * Per-block output buffer. Only finalString() and reset() clear it, so a block can be reused
	 * for the next call.
	 */
	StringBuilder m_str;

	public String blockNameRef() {
		return blockName();
	}
	/**
	 * C-tor
	 * 
	 * @param proc
	 *            text processor back reference
	 */
	public HoursBlock(TextProcessor proc) {
		m_proc = proc;
		m_str = new StringBuilder();
	}

	/**
	 * Reset the internal buffer completely
	 */
	public void reset() {
		m_str.setLength(0);
	}

	/**
	 * Outside HTML mode the div tags become plain newlines and only the processed text remains.
	 */
	public void appendDIV(String source, String key, int type,
			int index) throws Exception {
		appendHtml(String.format("<div class='%s'>", key));
		append(m_proc.process(key, source, type, index));
		appendHtml("</div>\n");
	}

	public void appendDIV(String source, String key, int type)
			throws Exception {
		appendDIV(source, key, type, 0);
	}

	/**
	 * Returns the processed text so the caller can reuse it. PetitionBlock repeats the response
	 * this way.
	 */
	public String appendPAR(String source, String key, int type,
			int index) throws Exception {
		beginTitle(key);
		String res = m_proc.process(key, source, type, index);
		append(res);
		endTitle();
		return res;
	}

	public String appendPAR(String source, String key, int type,
			String cssClass) throws Exception {
		beginTitle(cssClass);
		String res = m_proc.process(key, source, type, 0);
		append(res);
		endTitle();
		return res;
	}

	public void appendPAR(String source, String key, int type)
			throws Exception {
		appendPAR(source, key, type, 0);
	}

	public void appendPAR(String plainText, String cssClass) {
		beginTitle(cssClass);
		append(plainText);
		endTitle();
	}

	// virtual methods
	public String blockName() {
		return null;
	}

	public String parseText(int day) throws Exception {
		return "";
	}

	// primitives

	/**
	 * Append the raw string buffer
	 * 
	 * @param str
	 *            string to add
	 */
	public void append(String str) {
		// Null is skipped, so a child parseText() that returns null (as PetitionBlock does for
		// hour 3) adds nothing.
		if (str != null)
			m_str.append(str);
	}

	/**
	 * Append HTML tag if the active mode is HTML
	 * 
	 * @param tag
	 */
	public void appendHtml(String tag) {
		// Each tag turns into a newline in plain or speech output, so neighbouring parts stay on
		// separate lines.
		if (doHtml())
			append(tag);
		else
			// convert into newline
			append("\n");
	}

	/**
	 * Check html mode
	 * 
	 * @return true if HTML mode is active
	 */
	public boolean doHtml() {
		// HTML needs all three: the HTML flag on, speech mode off, and reading.
		return m_proc.m_html && !m_proc.m_speechMode
				&& m_proc.isReading();
	}

	/**
	 * Add <BR> if in HTML mode, convert tag into newline for speech conversion
	 */
	public void appendBR() {
		appendHtml("<br>\n");
	}

	/**
	 * Write custom <DIV> tag
	 * 
	 * @param cssClass
	 *            a string holding class of the div
	 */
	public void beginDIV(String cssClass) {
		appendHtml(String.format("<div class='%s'>", cssClass));
	}

	/**
	 * Write custom </DIV> tag
	 */
	public void endDIV() {
		appendHtml("</div>\n");
	}

	/**
	 * Writes HTML paragraph tag if mode is HTML
	 * 
	 * @param cssClass
	 *            class of the paragraph
	 */
	public void beginTitle(String cssClass) {
		appendHtml(String.format("<p class='%s'>", cssClass));
	}

	/**
	 * Close </p> tag if HTML mode
	 */
	public void endTitle() {
		appendHtml("</p>\n");
	}

	/**
	 * Return the final string and clear the buffer. In HTML mode "~" becomes a
	 * line break; otherwise it becomes a newline and markup characters are
	 * replaced by spaces.
	 * 
	 * @return final string
	 */
	public String finalString() {
		// "~" is converted over the whole buffer, so markers from any appended part are handled
		// here. In plain mode "Ст.~Аминь" becomes "Ст.\nАминь", and *, †, -, \, /, — and " become
		// spaces.
		String tmp = m_str.toString();
		String ret = doHtml() ? tmp.replace("~", "<br>\n")
				: tmp.replace("~", "\n").replaceAll("[*†\\-\\\\/—\"]", " ");
		m_str.setLength(0);
		return ret;
	}

	/**
	 * Capitalize first letter of each word
	 * 
	 * @param left
	 *            source string
	 * @return string with capitalized letter
	 */
	public String capitalize(String left) {
		// Splits on single whitespace characters. "a  b" keeps its empty token and is rejoined as
		// "a  b", tabs become spaces and trailing whitespace is dropped. One-letter words stay as
		// they are, so "ab c" gives "Ab c".
		StringBuilder sb = new StringBuilder(left.length());
		String[] ss = left.split("\\s");
		final int ssl = ss.length;
		for (int i = 0; i < ssl; i++) {
			if (i > 0)
				sb.append(" ");
			if (ss[i].length() > 1) {
				sb.append(Character.toUpperCase(ss[i].charAt(0)));
				sb.append(ss[i].substring(1));
			} else
				sb.append(ss[i]);
		}
		return sb.toString();
	}

	public String numberize(String str) {
		// The result is upper-cased even when no conversion applies.
		String t = str.toUpperCase();
		SpeechConverter.GrammaticalCase gcase;
		SpeechConverter.GrammaticalGender ggender;

		// "НЕДЕЛИ" is checked first, so a string holding both words is spoken genitive feminine.
		if (t.contains("НЕДЕЛИ")) {
			gcase = SpeechConverter.GrammaticalCase.GENITIVE;
			ggender = SpeechConverter.GrammaticalGender.FEMININE;
		} else if (t.contains("ВОСКРЕСЕНЬЕ")) {
			gcase = SpeechConverter.GrammaticalCase.NOMINATIVE;
			ggender = SpeechConverter.GrammaticalGender.NEUTER;
		} else
			return t; // not supported

		Pattern p = Pattern.compile("([IVXL]+)");
		Matcher m = p.matcher(t);
		if (!m.find())
			return t;
		// Only the first run of I, V, X or L is replaced. If speakNumber returns null, decimal
		// digits are used instead.
		int n = RomanNumbers.toDecimal(m.group(1));
		String r = SpeechConverter.speakNumber(n, gcase, ggender);
		return m.replaceFirst(r == null ? Integer.toString(n) : r);
	}

	/**
	 * Adjust the responsorial line to remove $ and format response in speech/HTML
	 * 
	 * @param left
	 *            source line
	 * @return formatted line, or null if the source is null
	 */
	public String processResp(String left) {
		if (left == null)
			return null;
		// Speech mode drops the markers entirely.
		if (m_proc.m_speechMode)
			return left.replace("$", "").replace("#", "").replace("Ант.", "");

		// "$" and "#" are replaced before "Ант.", and their inserted text holds no later marker.
		// "$Слава#Аминь" becomes "<span…>Ст. </span>Слава<br><span…>Отв. </span>Аминь".
		left = left.replace("$",
				"<br><span class='spanred'>Ст. </span>");
		left = left.replace("#",
				"<br><span class='spanred'>Отв. </span>");
		left = left.replace("Ант.",
				"<br><span class='spanred'>Ант. </span>");

		// Strips the 4-character "<br>" so a line that begins with a marker does not begin with a
		// blank line.
		return left.startsWith("<br>") ? left.substring(4) : left;

	}
	
	// draws either a native select element or our own styled buttons,
	// depending on the processor settings
	public String selectBlock(int mode, String before, String idPrefix,
			String rus_text[]) {
		if(m_proc.m_htmlSelectNative)
			return selectBlockNative(mode, before, idPrefix, rus_text); 
		return selectBlockStyled(mode, before, idPrefix, rus_text);
	}
	/**
	 * Button ids are 1-based ("name_option_<idPrefix>_<mode>_<n>") to match the body ids built in
	 * appendSelect. Only the stored choice starts visible.
	 */
	public String selectBlockStyled(int mode, String before, String idPrefix, String rus_text[]) {
		String id = computeSelectorKey(rus_text);
		StringBuilder reb = new StringBuilder(before);
		// draw select block
		reb.append(String.format("<center name='selector' class='select'>\n",
				idPrefix, mode));

		// what option is selected
		int sel = selectedIndex(id, rus_text.length);

		// draw individual button with state in 3 layers
		for (int i = 0, il = rus_text.length; i < il; i++) {
			reb.append(String.format(
					"<div id='name_option_%s_%d_%d'%s>", idPrefix, mode, i + 1,
					i == sel ? "" : " style='display:none'"));
			reb.append(String
					.format("<button class='option-selected' onclick=\"makedisplayed('%s_sel_%d')\">",
							idPrefix, mode));
			reb.append("<table><td class='d1'>");
			reb.append(rus_text[i]);
			reb.append(String.format(
					"<td class='d2'><img src='%s' width='32' height='32'/></td>",
					m_proc.m_dropdown_icon));
			reb.append("</table></button></div>\n");
		}

		// put hidden html for each item
		reb.append(String.format(
				"<div id='%s_sel_%d' class='select' style='display:none'>", idPrefix,
				mode));
		for (int i = 0, il = rus_text.length; i < il; i++) {
			// Passes the selector key so the script side receives the same key used to look up the
			// stored choice.
			reb.append(String
					.format("<button class='option' onclick=\"switchContentSz('%s_%d_', %d, %d);"
							+ "switchContentSz('name_option_%s_%d_', %d, %d, '%s'); makedisplayed('%s_sel_%d')\">",
							idPrefix, mode, i + 1, rus_text.length, idPrefix, mode, i + 1,
							rus_text.length, id, idPrefix, mode));
			reb.append(rus_text[i]);
			reb.append("</button>\n");
		}
		reb.append("</center></div>\n");
		return reb.toString();
	}

	/**
	 * Option values are 1-based, like the stored choices, and the stored choice gets the selected
	 * attribute.
	 */
	public String selectBlockNative(int mode, String before, String idPrefix,
			String rus_text[]) {
		String id = computeSelectorKey(rus_text);
		StringBuilder reb = new StringBuilder(before);
		int sel = selectedIndex(id, rus_text.length);
		reb.append(String
				.format("\n<center><select id=\"%s_sel_%d\" onchange=\"switchContent('%s_sel_%d', '%s_%d_', '%s')\">",
						idPrefix, mode, idPrefix, mode, idPrefix, mode, id));
		for (int i = 0, il = rus_text.length; i < il; i++) {
			String selected = sel == i ? "selected=\"selected\"" : "";
			reb.append(String.format("<option %s value=\"%d\">", selected,
					i + 1));
			reb.append(rus_text[i]);
			reb.append("</option>");
		}
		reb.append("</select></center>\n");
		return reb.toString();
	}

	/**
	 * Process multiple choice sections which are selectable via dropdown. The
	 * choice is initially made by settings page or whatever other way you want
	 * to implement. We just remember choice later.
	 * 
	 * NOTE: N options must have at least N variable bodies.
	 * 
	 * @param mode
	 *            selector number
	 * @param before
	 *            text placed before the selector
	 * @param cssClass
	 *            css class of the selector paragraph
	 * @param unique_tag
	 *            id prefix and css class of the option bodies
	 * @param rus_text
	 *            option titles
	 * @param blocks
	 *            option bodies
	 * @throws Exception
	 *             if there are more options than bodies
	 */
	public void appendSelect(int mode, String before, String cssClass, String unique_tag,
			String rus_text[], String blocks[]) throws Exception {
		// Extra bodies are allowed and simply ignored. Fewer bodies than options is rejected.
		if (rus_text.length > blocks.length)
			throw new Exception("Option size > content size");

		String id = computeSelectorKey(rus_text);

		// voice output simple blocks
		if (m_proc.m_speechMode) {
			// Speech output gets only the chosen body, with no selector.
			append(blocks[selectedIndex(id, rus_text.length)]);
			return;
		}

		// unique_tag is passed as the selector's idPrefix, so selector scripts address the bodies
		// "<unique_tag>_<mode>_<n>" written below.
		appendPAR(selectBlock(mode, before, unique_tag, rus_text), cssClass);

		// what option is selected
		int sel = selectedIndex(id, rus_text.length);

		for (int i = 0, il = rus_text.length; i < il; i++) {
			append(String.format("<p id='%s_%d_%d' class='%s' %s>", unique_tag,
					mode, i + 1, unique_tag, i == sel ? "" : "style='display:none'"));
			append(blocks[i]);
			append("</p>\n");
		}
	}

	/**
	 * Get index of user selected choice for a choice of N options. Choices are
	 * stored starting with 1; the returned index is 0-based.
	 * 
	 * @param options
	 *            array of options
	 * @return 0-based index of the selected option
	 */
	public int selectedIndex(String[] options) {
		return selectedIndex(computeSelectorKey(options), options.length);
	}

	/**
	 * Stored choices are 1-based. A missing map or key gives 0, and out-of-range values also fall
	 * back to 0: stored 3 with n=2 gives index 2, which becomes 0, and stored 0 gives -1, which
	 * becomes 0.
	 */
	public int selectedIndex(String k, int n) {
		int sel = 0;
		if (m_proc.m_selectorMap != null && m_proc.m_selectorMap.containsKey(k))
			sel = m_proc.m_selectorMap.get(k);
		else
			return 0;
		sel--; // convert into 0-based
		// guard
		if (sel < 0 || sel >= n)
			sel = 0; // fall back to first option by default
		return sel;
	}

	/**
	 * Compute a "hash" for given line<br>
	 * Format: <h>_<number_of_options>
	 * 
	 * @param options
	 *            array of options
	 * @return string key in internal charset
	 */
	@SuppressWarnings("boxing")
	private String computeSelectorKey(String[] options) {
		// The key depends only on the first title and the count, so selectors sharing both share
		// one stored choice. Null or empty input yields "".
		if (options == null || options.length == 0)
			return "";
		return String.format("%X_%d", options[0].hashCode(), options.length);
	}
}

/*
 * Renders the day's title as an h2 heading, or an empty string when m_skipDayTitle is set.
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextImporterInterface;
import ru.zaltanix.io.TextProcessor;

public class DayNameBlock extends HoursBlock
{
    public DayNameBlock(TextProcessor processor)
    {
        super(processor);
    }

    @Override
    public String parseText(int arg) throws Exception
    {
        if (m_proc.m_skipDayTitle)
            return "";
        TextImporterInterface tii = m_proc.textImporter();
        appendHtml("<h2>");
        append(postprocess(m_proc.process("day", tii.dayTitle(), TextProcessor.KEY_TITLE, 0)));
        appendHtml("</h2>\n");
        return finalString();
    }

    private String postprocess(String text)
    {
        // In speech mode the title goes through numberize, otherwise through capitalize.
        return m_proc.m_speechMode ? numberize(text) : capitalize(text);
    }
}

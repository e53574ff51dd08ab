package ru.zaltanix.hours;

import ru.zaltanix.io.TextImporterInterface;
import ru.zaltanix.io.TextProcessor;
import ru.zaltanix.liturgy.LiturgicalDay;
import ru.zaltanix.liturgy.LiturgicalYear;
import ru.zaltanix.liturgy.LiturgyHours;

// Повечерие
public class ComplineBlock extends LaudsBlock
{
    @Override
    public String blockName()
    {
        // The first check wins: if both this day and the previous day answer true for
        // transferToNextDay(VESPERS), the "I Вечерни" title is used.
        if (m_proc.m_day.transferToNextDay(LiturgyHours.VESPERS))
            return "Повечерие после I Вечерни";
        else if (m_proc.m_day.prevDay.transferToNextDay(LiturgyHours.VESPERS))
            return "Повечерие после II Вечерни";
        return "Повечерие";
    }

    public ComplineBlock(TextProcessor processor)
    {
        super(processor);
    }

    @Override
    public String parseText(int selectId) throws Exception
    {
        // This must be set before the psalm part is rendered, because it decides whether the
        // second psalm part is appended below.
        m_ps.count_antiphons = m_ps.hasPsalm(2);
        
        TextImporterInterface tii = m_proc.textImporter();
        append(m_day.parseText(1));
        appendHtml("<h2 class='hour'>" + blockName() + "</h2>\n");
        // 1. introduction
        append(m_cblock.parseIntroduction());
        append(m_cblock.IntroComment());
        // 2. hymn
        append(m_hymn.parseText(1));
        // 3. psalm(s)
        append(m_ps.parseText(1));
        if (m_ps.count_antiphons)
            append(m_ps.parseText(2));
        // 4. readings
        append(m_read.parseText(1));
        // 5. song of symeon
        append(m_song.parseText(1));
        // 6. prayer
        append(m_pray.parseText(1));
        // 7. conclusion
        append(m_cblock.parseConclusion(blockName()));
        // 8. ant. mariae
        String antmName = m_proc.process("antmname", tii.antiphonMaryName(), TextProcessor.KEY_HOUR, 0);
        // Several antiphons are stored in one string joined by "&&". A null name leaves the array
        // null, so the code takes the single-antiphon branch.
        String [] antmNames = antmName != null ? antmName.split("&&") : null;
        // several antiphons to choose from
        if (antmNames != null && antmNames.length > 1)
        {
            // The names and the texts are split on the same "&&" separator and passed to the
            // select together.
            appendSelect(selectId,
                        "Заключительный антифон Пресвятой Деве Марии<br>",
                        "psname", "ant",
                        antmNames,
                        m_proc.process("antm", tii.antiphonMary(), TextProcessor.KEY_HOUR, 0).split("&&"));
        }
        else
        {
            // In speech mode only the heading is dropped; the antiphon text is still appended.
            if (!m_proc.m_speechMode)
            {
                appendPAR("Заключительный антифон Пресвятой Деве Марии", "psname");
            }
            appendPAR(m_proc.process("antm", tii.antiphonMary(), TextProcessor.KEY_HOUR, 0), "ant");
        }

        return finalString();
    }

    public static int getWeekDayMod(LiturgicalYear year, LiturgicalDay day)
    {
        // The weekday is mapped to the weekday whose compline is used. A solemnity (or Holy Family)
        // on the day itself is checked first, so it overrides the eve rule. Without a nextDay the
        // real weekday is kept.
        int weekday = day.weekday;
        // solemnity: use the Sunday compline
        if (year.isSolemnity(day.ifeast) || day.ifeast == LiturgicalDay.FEAST_HOLYFAMILY)
            weekday = 0;
        // eve of a solemnity: use the Saturday compline
        else if (day.nextDay != null)
        {
            int ifeast = day.nextDay.ifeast;
            if (year.isSolemnity(ifeast) || ifeast == LiturgicalDay.FEAST_HOLYFAMILY)
                weekday = 6;
        }
        return weekday;
    }

    @Override
    public String blockNameRef() { return "Повечерие"; }
}

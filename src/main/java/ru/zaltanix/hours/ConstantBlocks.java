/*
 * Builds the fixed texts that open and close an hour: the rubric note after the introduction, the
 * opening versicle and response with the doxology, and the closing formula. Each method branches
 * on m_proc.m_hour and appends pieces to the block's buffer, then returns finalString(). Each text
 * is passed to m_proc.process under a key together with its built-in default. Speech mode drops
 * the rubric comments but keeps the spoken formulas. ComplineBlock calls parseIntroduction, then
 * IntroComment, and later parseConclusion with its blockName().
 */
package ru.zaltanix.hours;

import ru.zaltanix.io.TextImporterInterface;
import ru.zaltanix.io.TextProcessor;
import ru.zaltanix.liturgy.LiturgyHours;
import ru.zaltanix.liturgy.LiturgicalDay;

public class ConstantBlocks extends HoursBlock
{
    public ConstantBlocks(TextProcessor processor)
    {
        super(processor);
    }

    /**
     * Returns "" in speech mode and null for any hour other than LAUDS, INTRO and COMPLINE, so
     * callers must accept both empty and null results.
     */
    public String IntroComment() throws Exception
    {
        if (m_proc.m_speechMode)
            return "";
        if (m_proc.m_hour == LiturgyHours.LAUDS)
        {
            beginTitle("comment");
            append(m_proc.process(
                    "intro0",
                    "Это вступление опускается, если непосредственно перед этим произносится Предначинание.",
                    TextProcessor.KEY_HOUR, 0));
            endTitle();
            return finalString();
        }
        else if (m_proc.m_hour == LiturgyHours.INTRO)
        {
            beginTitle("comment");
            append(m_proc.process(
                    "intro0",
                    "Предначинание произносится в начале Литургии Часов, то есть предваряет либо Час чтений, либо Утрению, в зависимости от того, какой из этих Часов совершается первым.",
                    TextProcessor.KEY_HOUR, 0));
            endTitle();
            return finalString();
        }
        else if (m_proc.m_hour == LiturgyHours.COMPLINE)
        {
            beginTitle("comment");
            append(m_proc.process(
                    "intro0",
                    "Следует испытание совести. При общинном богослужении можно совершить обряд покаяния, как на Мессе.",
                    TextProcessor.KEY_HOUR, 0));
            endTitle();
            return finalString();
        }
        return null;
    }
    
    // возвращает вступительные стих и ответ часа
    // вместе со славословием
    public String parseIntroduction() throws Exception
    {
        // The INTRO hour gets its own versicle pair with no doxology and returns early, so the
        // period check and the alleluia below never apply to it.
        TextImporterInterface tii = m_proc.textImporter();
        if (m_proc.m_hour == LiturgyHours.INTRO)
        {
            beginTitle("ant");
            appendHtml("<span class='spanred'>Ст. </span>");
            append(m_proc.process("intro1", "Господи, отверзи уста мои.", TextProcessor.KEY_HOUR, 0));
            appendHtml("<br><span class='spanred'>Отв. </span>");
            append(m_proc.process("intro2", "И уста мои возвестят хвалу Твою.", TextProcessor.KEY_HOUR, 0));
            endTitle();
            return finalString();
        }

        // The liturgical period decides only whether the doxology ends with the alleluia.
        int period = m_proc.m_day.period;
        
        beginTitle("ant");
        appendHtml("<span class='spanred'>Ст. </span>");
        // Unlike the INTRO pair, which uses KEY_HOUR, this opening pair and the doxology are
        // processed with KEY_NO.
        append(m_proc.process("intro1", "Поспеши, Боже, избавить меня.", TextProcessor.KEY_NO, 0));
        appendHtml("<br><span class='spanred'>Отв. </span>");
        append(m_proc.process("intro2", "Поспеши, Господи, на помощь мне.", TextProcessor.KEY_NO, 0));
        appendBR();
        
        append(m_proc.process("gloryBe", tii.gloryBe(), TextProcessor.KEY_NO, 0));

        // The alleluia is dropped in three periods: TIME_ASH, TIME_LENT and TIME_PASSION. For
        // example, on a day whose period is TIME_LENT the doxology ends without it, while every
        // other period gets " Аллилуйя." appended.
        if ((period != LiturgicalDay.TIME_ASH) && (period != LiturgicalDay.TIME_LENT) && (period != LiturgicalDay.TIME_PASSION))
            append(" Аллилуйя.");
        endTitle();

        // The note on borrowing another hour's hymn is shown only for LECTIO, and never in speech
        // mode.
        if (m_proc.m_hour == LiturgyHours.LECTIO && !m_proc.m_speechMode)
        {
            beginTitle("comment");
            append(m_proc.process(
                    "intro3",
                    "Если Час чтений совершается непосредственно перед другим часом, то можно использовать гимн этого другого часа.",
                    TextProcessor.KEY_HOUR, 0));
            endTitle();
        }

        return finalString();
    }
    
    /**
     * The hourName argument is used only inside the rubric before the individual blessing, and
     * that rubric is skipped in speech mode.
     */
    public String parseConclusion(String hourName) throws Exception
    {
        if (m_proc.m_hour == LiturgyHours.DAYTIME || m_proc.m_hour == LiturgyHours.LECTIO)
        {
            // In speech mode only the versicle and response are produced, without the community
            // rubric.
            if (!m_proc.m_speechMode)
            {
                beginTitle("comment");
                append(m_proc.process("conc0", "При общинном служении возглашается:", TextProcessor.KEY_HOUR, 0));
                endTitle();
            }

            beginTitle("ant");
            // The default text marks its lines with "$" and "#" and separates them with "\n".
            // processResp turns them into the formatted exchange.
            append(processResp(m_proc.process("conc1", "$Благословим Господа.\n#Благодарение Богу.", TextProcessor.KEY_HOUR, 0)));
            endTitle();
        }
        else if (m_proc.m_hour == LiturgyHours.COMPLINE)
        {
            beginTitle("ant");
            append(processResp(m_proc.process(
                    "conc1",
                    "Ночь спокойную и кончину достойную да подаст нам Господь всемогущий.\n#Аминь.",
                    TextProcessor.KEY_HOUR, 0)));
            endTitle();
        }
        else
        {
            // In the TIME_EASTER0 period the Easter dismissal replaces both the priest's dismissal
            // and the individual blessing, and no rubric is shown.
            if (m_proc.m_day.period == LiturgicalDay.TIME_EASTER0)
            {
                beginTitle("ant");
                append(processResp(m_proc.process(
                        "concEaster",
                        "Идите с миром, аллилуйя, аллилуйя.\n# Благодарение Богу, аллилуйя, аллилуйя.",
                        TextProcessor.KEY_NO, 0)));
                endTitle();
            }
            else
            {
                // The priest's dismissal and its two rubrics appear only outside speech mode. Even
                // in speech mode the individual blessing below is still produced.
                if (!m_proc.m_speechMode)
                {
                    beginTitle("comment");
                    append(m_proc.process(
                            "conc0",
                        "Если за Литургией предстоит священник или диакон, он отпускает молящихся, говоря:",
                        TextProcessor.KEY_NO, 0));
                    endTitle();

                    beginTitle("ant");
                    append(processResp(m_proc.process(
                        "conc1",
   "Господь с вами.\n#И со духом твоим.\nДа благословит вас всемогущий Бог — Отец, и Сын, и Дух Святой.\n#Аминь.\nИдите в мире.\n#Благодарение Богу.",
                        TextProcessor.KEY_NO, 0)));
                    endTitle();

                    beginTitle("comment");
                    append(m_proc.process(
                            "conc2",
                        "В отсутствии священника или диакона, либо если " + hourName + " совершается индивидуально:",
                        TextProcessor.KEY_HOUR, 0));
                    endTitle();
                }

                beginTitle("ant");
                append(processResp(m_proc.process(
                        "conc3",
   "Да благословит нас Господь, да сохранит от всякого зла и да приведёт нас к жизни вечной.\n#Аминь.",
                        TextProcessor.KEY_NO, 0)));
                endTitle();
            }
        } // not compline

        return finalString();
    }
}

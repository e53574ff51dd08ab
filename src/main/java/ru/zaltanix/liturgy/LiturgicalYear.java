/*
 * Builds a day-by-day liturgical calendar for one civil year as a grid of LiturgicalDay objects
 * indexed by month 1..12 and day 1..31, with the days linked into a ring through prevDay and
 * nextDay. setYear fills the grid and computes the anchor dates: Epiphany, Baptism Sunday, Easter,
 * Ash Wednesday, Pentecost, Christmas, the start of Advent and December 17. It then runs
 * setPeriods, setFeasts, setSolemities and setPsalmWeeks in that order, and each step reads what
 * the one before it wrote. Callers query the result through day, getLitYear and isSolemnity.
 */
package ru.zaltanix.liturgy;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.HashSet;

import ru.calnovan.CalendarUtils;

public class LiturgicalYear {
    /**
     * Only setFeasts reads this flag, and only during setYear. The constructor has already called
     * setYear, so changing the flag has no effect until setYear is called again.
     */
    public boolean b_move_solemnities = false;

    protected int m_year;
    /**
     * The grid is sized 13x32 so months and days can be used directly as indexes. Row 0 and column
     * 0 are never filled, and dates that do not exist, such as Feb 30, stay null.
     */
    protected LiturgicalDay[][] m_days;

    protected Calendar advent;
    protected Calendar advent2;
    protected Calendar baptism;
    protected Calendar easter;
    protected Calendar epiphany;
    protected Calendar xmas;
    protected Calendar pentecost;
    protected Calendar ashwed;


    /**
     * Holds feast codes, not dates, and is rebuilt on every setYear.
     */
    protected HashSet<Integer> solemnities = new HashSet<Integer>();


    public LiturgicalYear(int year) {
        // Two dimensions passed to Array.newInstance give the same array as new
        // LiturgicalDay[13][32].
        m_days = (LiturgicalDay[][]) Array.newInstance(LiturgicalDay.class, 13, 32);
        setYear(year);
    }

    public int year() {
        return m_year;
    }

    public LiturgicalDay day(int month, int day) {
        return m_days[month][day];
    }

    /**
     * Returns the Sunday cycle letter from the year's remainder modulo 3. December days and Advent
     * days whose period is not TIME_ORDINARY count toward the next year. For 2023: 2022 % 3 = 0
     * gives 'A' for most of the year, while Advent gives 2023 % 3 = 1, which is 'B'. The day must
     * exist in the grid.
     */
    public char getLitYear(int month, int day) {
        LiturgicalDay d = m_days[month][day];
        int y = m_year - 1;
        if (d.period != LiturgicalDay.TIME_ORDINARY && (month == 12 || d.period == LiturgicalDay.TIME_ADVENT)) {
            y += 1;
        }
        return (char) ((char) (y % 3) + 'A');
    }

    public Calendar getBaptism() {
        // Returns a clone so that callers cannot shift the internal anchor dates.
        return (Calendar) this.baptism.clone();
    }

    public Calendar getEaster() {
        return (Calendar) this.easter.clone();
    }


    public void setYear(int year) {
        LiturgicalDay prevDay = null;
        m_year = year;

        // The set is reused, so the codes from the previous year must be removed first.
        solemnities.clear();

        // Clears every cell. Without this, Feb 29 from a previous leap year would survive into a
        // non-leap year.
        for (int i = 1; i <= 12; ++i) {
            for (int j = 1; j <= 31; ++j) {
                m_days[i][j] = null;
            }
        }

        // date
        Calendar c = CalendarUtils.createWithDate(m_year, Calendar.JANUARY, 1);
        // Visits every date of the year once. The loop stops when adding a day rolls the date over
        // into January of the next year.
        while (c.get(Calendar.YEAR) == year) {
            int m = c.get(Calendar.MONTH) + 1;
            int d = c.get(Calendar.DAY_OF_MONTH);
            // The day stores its day-of-year number and its weekday, where 0 is Sunday and 6 is
            // Saturday.
            LiturgicalDay day = new LiturgicalDay(iday(c), m, d, dayWeek(c));
            m_days[m][d] = day;

            // previous
            if (prevDay != null) {
                prevDay.nextDay = day;
                day.prevDay = prevDay;
            }
            prevDay = day;

            c.add(Calendar.DATE, 1);
        }
        // Closes the ring so that Dec 31's nextDay is Jan 1. The vespers pass in setFeasts relies
        // on this, because it reads nextDay without a null check.
        prevDay.nextDay = m_days[1][1];
        m_days[1][1].prevDay = prevDay;

        // basic dates

        c = CalendarUtils.createWithDate(m_year, Calendar.JANUARY, 6);
        this.epiphany = c;
        // Moves to the Sunday after Jan 6. If Jan 6 is a Sunday, dayWeek is 0 and the shift is 7,
        // giving Jan 13. If Jan 6 is a Saturday, the shift is 1, giving Jan 7.
        this.baptism = CalendarUtils.createWithDateShift(c, 7 - dayWeek(c));
        this.easter = getEasterDate(m_year);

        // Easter minus 46 days is Ash Wednesday, and Easter plus 49 days is Pentecost Sunday.
        this.ashwed = CalendarUtils.createWithDateShift(this.easter, -46);
        this.pentecost = CalendarUtils.createWithDateShift(this.easter, 49);

        // advent
        c = CalendarUtils.createWithDate(m_year, Calendar.DECEMBER, 25);
        this.xmas = c;
        int weeknum = c.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this lands on the fourth Sunday
        // before Christmas. If Christmas is a Monday (2), the shift is -22, giving Dec 3. If
        // Christmas is a Saturday (7), the shift is -27, giving Nov 28. A Sunday Christmas would
        // get -21, itself a Sunday, so one more week is taken off, giving Nov 27.
        int d = -20 - weeknum;
        if (weeknum == Calendar.SUNDAY) {
            d += -7;
        }
        c = CalendarUtils.createWithDateShift(this.xmas, d);
        this.advent = c;
        // Dec 17 marks the start of the late-Advent period that setPeriods distinguishes.
        this.advent2 = CalendarUtils.createWithDate(m_year, Calendar.DECEMBER, 17);

        // set
        setPeriods();
        setFeasts();
        setSolemities();
        setPsalmWeeks();
    }


    /**
     * Combines fixed feast constants with codes read back from particular days. Those codes
     * therefore reflect whatever setFeasts left on each day, and a day without a feast contributes
     * 0.
     */
    private void setSolemities() {
        solemnities.add(LiturgicalDay.FEAST_EASTER);
        solemnities.add(LiturgicalDay.FEAST_TRINITY);
        solemnities.add(LiturgicalDay.FEAST_HEART);
        solemnities.add(LiturgicalDay.FEAST_BODYBLOOD);
        solemnities.add(LiturgicalDay.FEAST_HOLYFAMILY);

        solemnities.add(this.getday(this.baptism).ifeast); // 8
        solemnities.add(this.getday(this.pentecost).ifeast); // 9
        solemnities.add(
                this.getday(CalendarUtils.createWithDateShift(this.easter, 39)).ifeast); // 10  //  Ascension
        solemnities.add(m_days[1][1].ifeast);    // 11 // Mary Mother
        solemnities.add(m_days[1][6].ifeast);    // 13
        solemnities.add(m_days[3][19].ifeast);    // 15
        solemnities.add(m_days[3][25].ifeast);    // 16 // Благовещение, 25 or 26
        solemnities.add(m_days[6][24].ifeast);    // 17
        solemnities.add(m_days[6][29].ifeast);    // 18
        solemnities.add(m_days[8][15].ifeast);    // 22
        solemnities.add(m_days[11][1].ifeast);    // 24
        solemnities.add(m_days[12][8].ifeast);    // 25
        solemnities.add(m_days[12][25].ifeast);    // 26
    }


    /**
     * Checks a feast code, not a date, against the current year's set.
     */
    public boolean isSolemnity(int ifeast) {
        return solemnities.contains(ifeast);
    }


    protected int iday(Calendar c) {
        return c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Uses only the month and day of the Calendar, so any date is mapped onto this year's grid.
     */
    protected LiturgicalDay getday(Calendar c) {
        return m_days[c.get(Calendar.MONTH) + 1][c.get(Calendar.DAY_OF_MONTH)];
    }

    /**
     * Only called here with (12, 25), which scans Dec 26..31. If Christmas falls on a Sunday, none
     * of those days is a Sunday and the method returns null.
     */
    protected LiturgicalDay getSundayAfter(int month, int date) {
        LiturgicalDay d;
        int m;

        for (m = month; m <= 12; ++m) {
            for (int i = date + 1; i <= 31; ++i) {
                d = m_days[m][i];
                if (d != null && d.weekday == 0) {
                    return d; // first sunday on after given date
                }
            }
        }
        return null;  // not found.
    }

    protected int dayWeek(Calendar c) {
        // Converts Calendar's 1..7 numbering to 0 for Sunday through 6 for Saturday.
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    protected int dayWeek(LiturgicalDay d) {
        // Rebuilds a Calendar from the stored day-of-year number, so the result depends on m_year.
        Calendar c = CalendarUtils.createWithDayOfYear(m_year, d.iday);
        return dayWeek(c);
    }


    /**
     * Ash Wednesday and the three days after it (Thursday to Saturday) get psalm week 4. Every
     * other day gets litweek % 4, which lies in 0..3: for example, litweek 5 gives 1 and litweek 4
     * gives 0.
     */
    protected void setPsalmWeeks() {
        int beg, end;
        LiturgicalDay d;

        beg = iday(ashwed);
        end = beg + 3;
        for (int i = 1; i <= 12; ++i) {
            for (int j = 1; j <= 31; ++j) {
                d = m_days[i][j];
                if (d != null) {
                    if (d.iday >= beg && d.iday <= end) {
                        d.psalmweek = 4;
                    } else {
                        d.psalmweek = d.litweek % 4;
                    }
                }
            }
        }
    }


    /**
     * Classifies each day by its day-of-year number. Days strictly between Baptism and Christmas
     * fall into ordinary time, Lent, Easter, later ordinary time or Advent. Days from Jan 1
     * through Baptism, and from Dec 25 on, are treated as Christmas time.
     */
    protected void setPeriods() {
        LiturgicalDay d;
        int daynum, wd;
        int epiphanyday = this.iday(this.epiphany);
        int baptismday = this.iday(this.baptism);
        int easterday = this.iday(this.easter);
        int advday = this.iday(this.advent);
        int xmasIDay = this.iday(this.xmas);
        int ashwedday = this.iday(this.ashwed);

        for (int m = 1; m <= 12; ++m) {
            for (int day = 1; day <= 31; ++day) {
                d = m_days[m][day];
                if (d == null) {
                    continue;
                }
                if (d.iday > baptismday && d.iday < xmasIDay) {
                    // Ordinary time
                    if (d.iday < ashwedday) {
                        // Baptism is always a Sunday, so dayWeek is 0 here. The Monday after
                        // Baptism gives 1/7 + 1 = week 1, and the next Sunday gives 7/7 + 1 = week
                        // 2.
                        daynum = (d.iday - baptismday + this.dayWeek(this.baptism)) / 7 + 1;
                        d.litweek = daynum;
                        d.period = LiturgicalDay.TIME_ORDINARY;
                    } else if (d.iday < easterday) {
                        wd = d.iday - ashwedday;
                        // wd counts days since Ash Wednesday. Ash Wednesday to Saturday (wd 0..3)
                        // is week 0, and the first Sunday of Lent (wd 4) starts week 1. Easter
                        // minus 7 is wd 39, which is where TIME_PASSION begins.
                        d.litweek = (wd + 3) / 7;    // Lent weeks
                        if (wd >= 39) {
                            d.period = LiturgicalDay.TIME_PASSION;
                        } else if (wd > 3) {
                            d.period = LiturgicalDay.TIME_LENT;
                        } else {
                            d.period = LiturgicalDay.TIME_ASH;
                        }
                    } else if (d.iday <= pentecost.get(Calendar.DAY_OF_YEAR)) {
                        wd = d.iday - easterday;
                        // Easter Sunday through Saturday (wd 0..6) is week 1, and Pentecost (wd
                        // 49) is week 8. wd 0..7 covers the octave through the second Sunday.
                        // TIME_EASTER2 starts the day after the Easter+39 date that setFeasts uses
                        // for Ascension.
                        d.litweek = wd / 7 + 1;    // Easter weeks
                        if (wd >= 40) {
                            d.period = LiturgicalDay.TIME_EASTER2;
                        } else if (wd > 7) {
                            d.period = LiturgicalDay.TIME_EASTER;
                        } else {
                            d.period = LiturgicalDay.TIME_EASTER0;
                        }
                    } else {
                        if (d.iday < advday) {
                            // Counts weeks back from Advent, rounding up. The Saturday before
                            // Advent (1 day back) and the Sunday a week before (7 days back) are
                            // both week 34. The Saturday 8 days back gives 2 weeks and therefore
                            // week 33.
                            daynum = this.iday(advent) - d.iday;
                            daynum /= 7;
                            if (daynum * 7 != (this.iday(advent) - d.iday)) {
                                daynum++;
                            }
                            d.litweek = 35 - daynum;
                            // In week 34 only the Sunday keeps TIME_ORDINARY; its weekdays become
                            // TIME_ORDINARY2.
                            if (d.litweek == 34 && dayWeek(d) > 0) {
                                d.period = LiturgicalDay.TIME_ORDINARY2;
                            } else {
                                d.period = LiturgicalDay.TIME_ORDINARY;
                            }
                        } else if (d.iday >= advday) {
                            // Advent
                            d.litweek = (d.iday - this.iday(advent)) / 7 + 1;
                            // From Dec 17 every day gets fixNameDate and TIME_ADVENT2. The
                            // exception is Dec 17 itself when it is a Sunday, which stays
                            // TIME_ADVENT; day 17 can only be December in this branch.
                            if (d.iday >= this.iday(this.advent2)) {
                                d.fixNameDate = true;
                                if (d.weekday == 0 && day == 17) {
                                    d.period = LiturgicalDay.TIME_ADVENT;
                                } else {
                                    d.period = LiturgicalDay.TIME_ADVENT2;
                                }
                            } else {
                                d.period = LiturgicalDay.TIME_ADVENT;
                            }
                        }
                    }
                } else {
                    // Christmass

                    d.litweek = 1;
                    // Epiphany is really a sunday?
                    if (m == 1 && d.iday >= (epiphanyday - this.dayWeek(this.epiphany))) {
                        // January days from the Sunday on or before Epiphany get week 2. For
                        // example, if Jan 6 is a Wednesday (dayWeek 3), week 2 starts on Jan 3.
                        d.litweek++;
                    }
                    if (d.iday == baptismday) {
                        // Baptism always falls on or after that Sunday, so it gets week 3. Dec
                        // 25..31 stay at week 1.
                        d.litweek++;
                    }
                    if (m == 1 && d.iday >= this.iday(this.epiphany)) {
                        // Jan 6 through Baptism gets TIME_CHRISTMAS2.
                        d.period = LiturgicalDay.TIME_CHRISTMAS2;
                    } else {
                        d.period = LiturgicalDay.TIME_CHRISTMAS;
                    }

                    if (m == 12 && day >= 29) {
                        d.fixdate = true;
                    }
                }
            }
        }
    }


    /**
     * Must run after setPeriods, because the Annunciation check reads day periods. The movable
     * feasts are written first and the fixed codes after them, so on a shared day the later write
     * wins; the special cases come last of all.
     */
    protected void setFeasts() {
        LiturgicalDay d;

        // Kalendar

        // basic
        this.getday(baptism).ifeast = LiturgicalDay.FEAST_BAPTISM;
        this.getday(pentecost).ifeast = LiturgicalDay.FEAST_PENTACOST;
        this.getday(ashwed).ifeast = LiturgicalDay.FEAST_ASHW;
        this.getday(easter).ifeast = LiturgicalDay.FEAST_EASTER;

        this.getday(CalendarUtils.createWithDateShift(pentecost, 7)).ifeast = LiturgicalDay.FEAST_TRINITY;   // Trinity
        // Pentecost plus 19 days is a Friday, and Advent minus 7 days is the last Sunday before
        // Advent.
        this.getday(CalendarUtils.createWithDateShift(pentecost, 19)).ifeast = LiturgicalDay.FEAST_HEART;  // Sacred Heart
        this.getday(CalendarUtils.createWithDateShift(advent, -7)).ifeast = LiturgicalDay.FEAST_KING;     // Christ the King
        // Corpus Christi: +11
        Calendar corpus_christi = CalendarUtils.createWithDateShift(pentecost, 11);
        if (this.b_move_solemnities) {
            // Pentecost plus 11 is a Thursday (dayWeek 4), so the shift is 3 and the feast moves
            // to Pentecost plus 14, a Sunday.
            corpus_christi = CalendarUtils.createWithDateShift(corpus_christi, 7 - dayWeek(corpus_christi));
        }
        d = this.getday(corpus_christi);
        d.ifeast = LiturgicalDay.FEAST_BODYBLOOD;
        d.obligatory = true;

        // Ascension
        d = this.getday(CalendarUtils.createWithDateShift(easter, 39));
        d.ifeast = LiturgicalDay.FEAST_ASCENSION;
        d.obligatory = true;

        // fixed
        m_days[1][1].ifeast = 11;
        m_days[1][2].ifeast = 12;
        this.m_days[1][6].ifeast = 13;
        this.m_days[2][2].ifeast = 14;
        this.m_days[3][19].ifeast = 15;
        this.m_days[6][24].ifeast = 17;
        this.m_days[6][29].ifeast = 18;
        this.m_days[7][11].ifeast = 19;
        this.m_days[7][15].ifeast = 20;
        this.m_days[7][22].ifeast = 21;
        this.m_days[8][6].ifeast = 23;
        this.m_days[8][15].ifeast = 22;
        this.m_days[11][1].ifeast = 24;
        this.m_days[12][8].ifeast = 25;
        this.m_days[12][25].ifeast = 26;
        this.m_days[12][26].ifeast = 27;
        this.m_days[12][27].ifeast = 28;
        this.m_days[12][28].ifeast = 29;

        // special

        // Благовещение
        d = this.m_days[3][25];
        Calendar anno_calendar = CalendarUtils.createWithDate(m_year, Calendar.MARCH, 25);
        if (anno_calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            d = this.m_days[3][26];
        }
        if (d.period == LiturgicalDay.TIME_PASSION || d.period == LiturgicalDay.TIME_EASTER0) {
            d = this.getday(CalendarUtils.createWithDateShift(easter, 8));
        }
        d.ifeast = 16;

        // Crhistamss 1 Day
        d = this.getSundayAfter(12, 25);
        if (d == null) {
            d = this.m_days[12][30];
        }
        d.ifeast = LiturgicalDay.FEAST_HOLYFAMILY;
        d.fixdate = false;  // может смещаться

        // Names of feasts
        int lastfeastday = 0;
        for (int i = 1; i <= 12; ++i) {
            for (int j = 1; j <= 31; ++j) {
                d = m_days[i][j];
                if (d == null) {
                    continue;
                }
                if (d.ifeast != 0) {
                    d.feast = LiturgicalDay.feastNameEx(d.ifeast);
                }
                // Remembers the December day holding Holy Family. It is always found, because it is
                // written after the fixed December codes.
                if (d.ifeast == LiturgicalDay.FEAST_HOLYFAMILY) {
                    lastfeastday = j;
                }
            }
        }

        // Vespers
        for (int i = 1; i <= 12; ++i) {
            for (int j = 1; j <= 31; ++j) {
                d = m_days[i][j];
                if (d == null) {
                    continue;
                }
                // A weekday feast followed by another feast gets next-day vespers. For example,
                // Dec 26 followed by Dec 27 sets the flag, which is then cleared below. Dec 31
                // reads Jan 1 through the ring.
                if (d.nextDay.ifeast != 0 && d.weekday != 0) {
                    // Next day is feast
                    // except sundays
                    if (d.ifeast != 0) {
                        // Current day is feast too
                        d.vespers_next_day = true;
                    }
                }
            }
        }

        // Clears the flag on Ash Wednesday and the day before, on Dec 25..27, on Holy Saturday
        // (Easter minus 1) and on the Saturday after Easter (Easter plus 6).
        getday(ashwed).vespers_next_day = false;
        getday(CalendarUtils.createWithDateShift(ashwed, -1)).vespers_next_day = false;

        m_days[12][25].vespers_next_day = false;
        m_days[12][26].vespers_next_day = false;
        m_days[12][27].vespers_next_day = false;

        getday(CalendarUtils.createWithDateShift(easter, -1)).vespers_next_day = false;
        getday(CalendarUtils.createWithDateShift(easter, 6)).vespers_next_day = false;

        // Gives the day before Holy Family next-day vespers, except when Holy Family is on Dec 29.
        if (lastfeastday != 29) {
            m_days[12][lastfeastday - 1].vespers_next_day = true;
        }

        // Obligatory
        m_days[12][8].obligatory = true;
        m_days[12][25].obligatory = true;
        m_days[1][1].obligatory = true;
        m_days[1][6].obligatory = true;
        m_days[3][19].obligatory = true;
        m_days[6][29].obligatory = true;
        m_days[8][15].obligatory = true;
        m_days[11][1].obligatory = true;
    }

    /**
     * To calculate the date of Easter:
     * M, N = corrections computed from the century of the year
     * a = remainder of dividing the year by 19
     * b = remainder of dividing the year by 4
     * c = remainder of dividing the year by 7
     * d = remainder of dividing (a * 19 + M) by 30
     * e = remainder of dividing (2 * b + 4 * c + 6 * d + N) by 7
     * (special cases may there be)
     * easter day = March 22 + d + e
     */
    public static Calendar getEasterDate( int year ) {
        // Gregorian Easter calculation. For 2024: k = 20, p = 6, q = 5, M = 24, N = 5, a = 10, b =
        // 0, c = 1, d = 4, e = 5. That gives 4 + 5 + 22 = 31, so March 31.
        int a, b, c, d, e;
        Calendar cal;
        // century corrections
        int k = year / 100;
        int p = (k * 8 + 13) / 25;
        int q = k / 4;
        int M = (15 - p + k - q) % 30;
        int N = (k + 4 - q) % 7;
        a = year % 19;
        b = year % 4;
        c = year % 7;
        d = (a * 19 + M) % 30;
        e = (2*b+4*c+6*d+N) % 7;
        {
            // These two cases replace what would otherwise be April 26 and April 25 with April 19
            // and April 18.
            if (d == 29 && e == 6)
                cal = CalendarUtils.createWithDate(year, Calendar.APRIL, 19);
            else if (d == 28 && e == 6 && ((M*11+11) % 30 < 19))
                cal = CalendarUtils.createWithDate(year, Calendar.APRIL, 18);
            else {
                // get April (or March in rare cases) day
                int value = d + e + 22;
                if (value <= 31)
                    cal = CalendarUtils.createWithDate(year, Calendar.MARCH, value);
                else
                    cal = CalendarUtils.createWithDate(year, Calendar.APRIL, value - 31);
            }
        }
        return cal;
    }
}

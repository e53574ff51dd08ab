/*
 * Works out, for a single date, which seasons apply and which psalter week is in use, and provides
 * code and display names for the hours. setDate clones the date and calls update, which sets the
 * season flags on m_time, then the psalter week, then the period. The static season tests
 * recompute Easter, Advent and Baptism from the date's own year on every call.
 */
package ru.zaltanix.liturgy;

import java.util.Calendar;

import ru.calnovan.CalendarUtils;

public class LiturgyHours {
    public static final int INTRO = 0;
    public static final int LECTIO = 1;
    public static final int LAUDS = 2;
    public static final int DAYTIME = 3;
    public static final int VESPERS = 4;
    public static final int COMPLINE = 5;
    /**
     * Has the same value as VESPERS.
     */
    public static final int HOUR_NEXT_DAY = 4;

    public static final int COUNT = 6;

    LiturgicalTime m_time = new LiturgicalTime();


    /**
     * @param date date to which we want to find hours
     * @return instance of this object
     */
    public static LiturgyHours getInstance(Calendar date) throws Exception {
        return new LiturgyHours(date);
    }

    /**
     * Identical calculation to LiturgicalYear.getEasterDate, so the two must give the same dates.
     */
    public static Calendar getEasterDate( int year ) {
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

    static public boolean isLent(Calendar time) {
        int day = time.get( Calendar.DAY_OF_YEAR );
        // Runs from Ash Wednesday (Easter minus 46) up to, but not including, Easter minus 6. For
        // 2024, Easter is day 91, so the range is day 45 (Feb 14) to day 84.
        int start = getEasterDate(time.get(Calendar.YEAR)).get(Calendar.DAY_OF_YEAR) - 46;
        int end = getEasterDate(time.get(Calendar.YEAR)).get(Calendar.DAY_OF_YEAR) - 6;
        return day >= start && day < end;
    }

    static public boolean isPassion(Calendar time) {
        int day = time.get( Calendar.DAY_OF_YEAR );
        int start = getEasterDate(time.get(Calendar.YEAR)).get(Calendar.DAY_OF_YEAR) - 7;
        int end = getEasterDate(time.get(Calendar.YEAR)).get( Calendar.DAY_OF_YEAR );
        // Covers Easter minus 6 through Easter minus 1, Monday to Saturday of the week before
        // Easter. It does not overlap isLent, which ends just before Easter minus 6.
        return day > start && day < end;
    }

    static public boolean isEasterTime(Calendar time) {
        int day = time.get( Calendar.DAY_OF_YEAR );
        int start = getEasterDate(time.get(Calendar.YEAR)).get(Calendar.DAY_OF_YEAR);
        // Runs from Easter Sunday through Easter plus 49, Pentecost.
        int end = getEasterDate(time.get(Calendar.YEAR)).get(Calendar.DAY_OF_YEAR) + 50;
        return day >= start && day < end;
    }

    static public boolean isAdvent(Calendar time) {
        int day = time.get( Calendar.DAY_OF_YEAR );
        Calendar xmas = CalendarUtils.createWithDate(time.get(Calendar.YEAR),Calendar.DECEMBER,25);
        int start = xmas.get( Calendar.DAY_OF_YEAR );
        int weeknum = xmas.get( Calendar.DAY_OF_WEEK );
        // Same offset rule as LiturgicalYear for the fourth Sunday before Christmas. Dec 25 itself
        // is excluded.
        int d = -20 - weeknum;
        if( weeknum == Calendar.SUNDAY ) {
            d += -7;
        }
        start += d;
        int end = xmas.get(Calendar.DAY_OF_YEAR) ;
        return day >= start && day < end;
    }

    static public Calendar getBaptismDate(Calendar time) {
        Calendar c = CalendarUtils.createWithDate(time.get(Calendar.YEAR), Calendar.JANUARY, 6);
        // Always steps at least one day, so a Sunday Jan 6 gives Jan 13. The result is the same
        // Sunday as LiturgicalYear.baptism.
        do {
            c.add(Calendar.DATE, 1);
        } while(c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        return c;
    }

    static public boolean isChristmasTime(Calendar time) {
        int month = time.get(Calendar.MONTH );
        switch( month ) {
            case Calendar.JANUARY:
                return CalendarUtils.laterEq(getBaptismDate(time), time );
            case Calendar.DECEMBER:
                // Only December dates from the 25th on, plus January dates checked against Baptism
                // Sunday, can return true.
                return time.get(Calendar.DAY_OF_MONTH) >= 25;
        }
        return false;
    }

    //-------------------------------------------------------------------

    public LiturgyHours(Calendar date) throws Exception {
        setDate(date);
    }


    public void setDate(Calendar date) throws Exception {
        m_time.week = 1;
        // Clones the date so that later changes to the caller's Calendar do not alter m_time.
        m_time.date = (Calendar) date.clone();
        update();
    }

    protected void update() throws Exception {
        // Check for Christmas days
        m_time.bChristmas = isChristmasTime(m_time.date);
        m_time.bAdvent = isAdvent(m_time.date);

        m_time.bLent = isLent(m_time.date);
        m_time.bPassion = isPassion(m_time.date);
        m_time.bEaster = isEasterTime(m_time.date);
        // Runs after the flags because getPsalmWeek branches on bChristmas and bAdvent.
        m_time.week = getPsalmWeek(); // should start from 1
        m_time.updatePeriod();
    }

    /**
     * @param date Start date
     * @param week Start week
     * @return Week number on given date
     */
    protected int countWeek( Calendar date, int week ) {
        // Treats date to date+6 as the first week. Each time m_time.date is later than that week's
        // last day, the week moves 7 days on and the counter cycles 1→2→3→4→1. For example, 10
        // days after a Sunday start at week 1, the result is 2.
        Calendar endDate = (Calendar)date.clone();
        endDate.add(Calendar.DATE,6);
        while(CalendarUtils.later( m_time.date, endDate )) {
            endDate.add(Calendar.DATE,7);
            week++;
            if( week == 5 ) {
                week = 1;
            }
        }
        return week;
    }

    protected int getPsalmWeek() throws Exception {
        Calendar date;
        int day;
        int year = m_time.date.get(Calendar.YEAR);

        if( m_time.bChristmas || m_time.bAdvent ) {
            if( m_time.bChristmas && m_time.date.get(Calendar.MONTH) != Calendar.DECEMBER ) {
                // January Christmas days belong to the Advent that began in the previous December.
                year--;
            }
            date = CalendarUtils.createWithDate(year, Calendar.DECEMBER, 25);
            day = date.get(Calendar.DAY_OF_WEEK);
            if( day == Calendar.SUNDAY ) {
                // DAY_OF_WEEK is 1 for a Sunday, so this is a 28-day step back. Both branches land
                // on the first Sunday of Advent, as isAdvent does.
                date.add(Calendar.DATE, -27-day);
            } else {
                date.add(Calendar.DATE, -20-day);
            }
            return countWeek( date,1 );
        }

        Calendar easter = getEasterDate(m_time.date.get(Calendar.YEAR));
        Calendar easterWeekStart = (Calendar)easter.clone();
        // Easter minus 47 is the Tuesday before Ash Wednesday, and dates after it take this
        // branch.
        easterWeekStart.add(Calendar.DATE, -47 );
        if( CalendarUtils.later(m_time.date,easterWeekStart)) {
            if( CalendarUtils.later( easter, m_time.date ) ) {
                // Lent
                easterWeekStart.add( Calendar.DATE, -2 ); // Set date to the Sunday before Ash Wednesday
                // Lent starts at psalter week 4 from Easter minus 49.
                return countWeek(easterWeekStart,4 );
            }
            day = CalendarUtils.diffDay( m_time.date, easter );
            if( day == 49 ) // Pentecost
                return 1;
            if( day == 7 ) // Sunday after Easter
                return 1;
            // Every date after Easter, including the weeks after Pentecost up to Advent, is
            // counted from Easter.
            return countWeek( easter, 1 );
        }
        // Ordinary time
        return countWeek( getBaptismDate(m_time.date),1 );
    }

    public String getHTML(int hour) {
        String output = "";
        System.out.print(m_time.period+"\n");
        System.out.print(m_time.week+"\n");
        return output;
    }


    public static String hourCommand(int command) {
        // Codes above 10 are reduced by 10, so 12 maps to LAUDS. A code of exactly 10, or any
        // unknown code, gives "".
        if(command>10){
            command-=10;
        }
        switch(command) {
            case LECTIO:
                return "lectionis";
            case LAUDS:
                return "laudes";
            case DAYTIME:
                return "media";
            case VESPERS:
                return "vesperae";
            case COMPLINE:
                return "completorium";
            case INTRO:
                return "invitatorium";
        }
        return "";
    }

    public static String hourName(int command) {
        // Uses the same code mapping as hourCommand but returns display names.
        if(command>10){
            command-=10;
        }
        switch(command) {
            case LECTIO:
                return "\u0427\u0430\u0441 \u0447\u0442\u0435\u043d\u0438\u0439";
            case LAUDS:
                return "Утреня";
            case DAYTIME:
                return "Дневной час";
            case VESPERS:
                return "Вечерня";
            case COMPLINE:
                return "Повечерие";
            case INTRO:
                return "Предначинание";
        }
        return "";
    }
}

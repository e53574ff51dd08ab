/*
 * Models one day of the liturgical calendar as a node in a doubly linked chain through prevDay and
 * nextDay, carrying its date, weekday, season code, week numbers, optional feast text and a
 * seven-slot location table. The constructor fills the date fields and defaults; the remaining
 * state is set from outside through the public fields and setKey or setAllKeys. dayName builds the
 * display title from feast, period, litweek and weekday, using DayOfPeriod for the season phrase
 * and nextDay when evening hours belong to the following day. Static tables map months, weekdays,
 * feast ids and period codes to Russian labels.
 */
package ru.zaltanix.liturgy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.calnovan.RomanNumbers;

public class LiturgicalDay {
	
	public String feast = null;
	public LiturgicalDay nextDay = null;
	public LiturgicalDay prevDay = null;
	
	public int month; // month number [1..12]
	public int day; // day in month
	public int weekday; // weekday [0..Sun .. 6..Sat]
	public int ifeast; // feast id; 0 - no feast
	public int litweek; // Liturgical week in period
	public int psalmweek; // week of breviary psalms
	public int period; // one of the TIME_ const [0; 1 .. 11]
	public int iday; // day number
	/**
	 * Allocated on first setKey with seven slots indexed 0..6; while it is null, getKey returns -1
	 * for every key.
	 */
	protected int[] skey;
	public boolean vespers_next_day;
	public boolean fixdate;
	public boolean fixNameDate;
	public boolean obligatory;
	
	public static final int FEAST_EASTER = 1; // пасха Господня
	public static final int FEAST_KING = 2; // Торжество Христа Царя
	public static final int FEAST_TRINITY = 3; // Пресвятой Троицы
	public static final int FEAST_BODYBLOOD = 4; // Тела и Крови Христовых
	public static final int FEAST_HOLYFAMILY = 5; // Святого Семейства
	public static final int FEAST_HEART = 6; // Сердце Иисуса
	public static final int FEAST_ASHW = 7; // Пепельная среда
	public static final int FEAST_BAPTISM = 8; // Крещение Иисуса
	public static final int FEAST_PENTACOST = 9; // Пятидесятница
	public static final int FEAST_ASCENSION = 10; // Вознесение
	
	/**
	 * Equals FEAST_ASCENSION, the highest named FEAST_ id; the ids registered after it in
	 * FEAST_NAMES start at 11.
	 */
	public static final int FEAST_BASE = 10;
	
	
	
	/**
	 * Period codes stored in period. They are numbered differently from LiturgicalTime's TIME_
	 * constants of the same names, so values must not be passed between the two classes. Checks
	 * such as period <= TIME_ORDINARY2 rely on the two ordinary codes being 0 and 1.
	 */
	public static final int TIME_ORDINARY = 0;
	public static final int TIME_ORDINARY2 = 1;
	public static final int TIME_ADVENT = 2;
	public static final int TIME_CHRISTMAS = 4;
	public static final int TIME_CHRISTMAS2 = 5;
	public static final int TIME_LENT = 7; // lent
	public static final int TIME_ASH = 6; // ash wednesday 
	public static final int TIME_ADVENT2 = 3; 
	public static final int TIME_PASSION = 8;	
	public static final int TIME_EASTER0 = 9; // Easter octave
	public static final int TIME_EASTER = 10; // Easter time before Ascension
	public static final int TIME_EASTER2 = 11; // Easter time after Ascension
	public static final int TIME_MAX = 11;
	
	/**
	 * Indexed by month-1; the nominative form, while MONTH_MNAME holds the genitive form that
	 * strCurrentDate puts after the day number.
	 */
	public static final String[] MONTH_NAME = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль",
		"Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};
	public static final String[] MONTH_MNAME = {"января", "февраля", "марта", "апреля", "мая", "июня", "июля",
		"августа", "сентября", "октября", "ноября", "декабря"};
	
	/**
	 * Indexed by the weekday field, so Sunday sits at 0.
	 */
	public static final String[] DAY_NAME = {
		"вс", "пн", "вт", "ср", "чт", "пт","сб"};
	public static final String[] DAY_NAMELONG = {
		"воскресенье","понедельник","вторник","среда",
		"четверг","пятница","суббота"};	
	
	private static final Map<Integer, String> FEAST_NAMES;
	
	/**
	 * Ids 1..10 reuse the FEAST_ constants; ids 11..29 have no named constant and are reached only
	 * by number through feastNameEx.
	 */
	static 
    {
		Map<Integer, String> map = new HashMap<Integer, String>();		
		map.put(FEAST_EASTER, "Торжество. Пасха");
		map.put(FEAST_KING, "Торжество Христа Царя");
		map.put(FEAST_TRINITY, "Торжество. Пресвятая Троица");
		map.put(FEAST_BODYBLOOD, "Торжество Тела и Крови");
		map.put(FEAST_HOLYFAMILY, "Святое семейство");
		map.put(FEAST_HEART, "Торжество. Святейшее сердце Иисуса");
		map.put(FEAST_ASHW, "Пепельная Среда");
		map.put(FEAST_BAPTISM, "Торжество. Крещение");
		map.put(FEAST_PENTACOST, "Торжество. Пятидесятница");
		map.put(FEAST_ASCENSION, "Торжество. Вознесение");

		map.put(11, "Торжество. Пресвятая Богородица Дева Мария");
		map.put(12, "свв. Василий Великий и Григорий Назианзин, епископы и учители церкви");
		map.put(13, "Торжество. Богоявление");
		map.put(14, "Сретение Господне");
		map.put(15, "Торжество. Св. Иосиф, обручник Пресв. Девы Марии");
		map.put(16, "Торжество. Благовещание");
		map.put(17, "Торжество. Рождество св. Ионна Крестителя");
		map.put(18, "Торжество. Свв. Петр и Павел");
		map.put(19, "св. Бенедикт, авва, покровитель европы");
		map.put(20, "св. Бонавентура, епископ и учитель церкви");
		map.put(21, "Мария Магдалина");
		map.put(22, "Торжество. Успение Пресв. Богородицы");
		map.put(23, "Преображение Господне");
		map.put(24, "Торжество. Все святые");
		map.put(25, "Торжество. Непорочное зачатие Пресв. Девы Марии");
		map.put(26, "Торжество. Рождество");
		map.put(27, "св. Стефан, первомученик");
		map.put(28, "св. Иоанн, апостол и евангелист");
		map.put(29, "свв. невинные младенцы вифлиемские, мученики");
		FEAST_NAMES = Collections.unmodifiableMap(map);
    }
	
	/**
	 * adate becomes iday. A Saturday (6) sets vespers_next_day so evening hours take the next
	 * day's name, and a Sunday (0) is marked obligatory. period starts at -1, which DayOfPeriod
	 * and periodName render as "???" until a season is assigned.
	 */
	public LiturgicalDay(int adate, int adate_m, int adate_d, int adate_dw) {
		super();
		month = adate_m;
		day = adate_d;
		weekday = adate_dw;
		ifeast = 0;
		litweek = 0; psalmweek = 0;
		period = -1;
		iday = adate;
		skey = null;
		vespers_next_day = (adate_dw == 6);
		fixdate = false;
		fixNameDate = false;
		obligatory = (adate_dw == 0);
	}
	
	public int getKey(int akey) {
		// An unallocated table and an out-of-range key both give -1, the same value an unset slot
		// holds, so callers cannot tell these cases apart.
		if ( skey == null || akey > 6 || akey < 0 ) return -1;
		return skey[akey];
	}
	
	public void setKey(int akey, int alocation) {
		// First use allocates seven slots and marks them all -1, so slots that are not set later
		// still read as unset.
		if ( skey == null ) {
			skey = new int[7];
			resetKeys();
		}
		if ( akey > 6 || akey < 0 ) return;
		skey[akey] = alocation;
	}
	
	/**
	 * Goes through setKey so the table is allocated on demand; for example, setAllKeys(3) makes
	 * getKey(k) return 3 for every k in 0..6.
	 */
	public void setAllKeys(int alocation) {
		int AKEY = 0;
		for ( AKEY = 0; AKEY <= 6; AKEY++ ) {
			setKey(AKEY,alocation);
		}
	}
	
	/**
	 * Does nothing while the table is still unallocated.
	 */
	public void resetKeys() {
		int AKEY = 0;
		if ( skey != null ) {
			for ( AKEY = 0; AKEY <= 6; AKEY++ ) skey[AKEY] = -1;
		}
	}
	
	public String strCurrentDate() {
		// Example: day 8 and month 3 give "8 марта"; a month outside 1..12 throws
		// ArrayIndexOutOfBoundsException.
		return String.format("%d %s", day, MONTH_MNAME[month-1]);
	}

	/**
	 * Resolution order: non-empty feast text wins first, then the next day's name for late hours
	 * on a vespers day, then the plain date for compact names on fixed-date days. Only after these
	 * is the name composed from the Roman form of litweek, the DayOfPeriod phrase and the weekday.
	 */
	public String dayName(int atime, boolean compactName){
		String roman;
		String dof;
		if ( !(feast == null || feast.length() <= 0) ) return feast;
		// On a vespers day, any hour from LiturgyHours.HOUR_NEXT_DAY onward takes its name from
		// the following day by recursing through the nextDay link.
		if ( vespers_next_day && atime >= LiturgyHours.HOUR_NEXT_DAY ) return nextDay.dayName(atime,compactName);
		if ( compactName && ( this.fixNameDate || this.fixdate) ) return strCurrentDate();
		roman = RomanNumbers.toString(litweek);
		dof = DayOfPeriod();
		if ( this.weekday == 0 ) {
			// Both ordinary codes (0 and 1) take this branch, so the ordinary Sunday of week 5
			// reads as the Roman numeral followed by "рядовое воскресенье".
			if ( this.period <= TIME_ORDINARY2 ) return String.format("%s %s воскресенье",roman,dof);
			else if ( this.period == TIME_EASTER0 ) return String.format("воскресенье %s", dof);
			else if ( this.period == TIME_PASSION) return "вербное воскресенье";
			else return String.format("%s воскресенье %s",roman, dof);
		} else {
			// On weekdays of ordinary time the weekday name comes first and the Roman week number
			// sits in the middle.
			if ( this.period <= TIME_ORDINARY2 ) return String.format("%s %s %s недели",DAY_NAMELONG[this.weekday],roman,dof);
			else if ( this.period == TIME_PASSION) return String.format("%s %s",dof,DAY_NAMELONG[this.weekday]);
			else if ( this.period == TIME_ASH || this.period == TIME_EASTER0 || this.period == TIME_CHRISTMAS2 || (this.period ==TIME_CHRISTMAS && this.month == 12) ) return String.format("%s %s",DAY_NAMELONG[this.weekday],dof);
			else {
					// Example: a Tuesday (weekday 2) in TIME_LENT with litweek 3 gives "вторник",
					// the Roman 3, then "недели великого поста".
					return String.format("%s %s недели %s",DAY_NAMELONG[this.weekday],roman,dof); 
			}
		}
	}
	
	
	/**
	 * Supplies the season phrase that dayName appends. The wording changes with the weekday where
	 * Russian grammatical gender requires it, and with the month for the Christmas octave.
	 */
	protected String DayOfPeriod(){
		switch ( period ) {
		case TIME_ORDINARY: case TIME_ORDINARY2:
			return (this.weekday == 0 ? "рядовое" : "рядовой");
		case TIME_ADVENT:
		case TIME_ADVENT2:
			return "адвента";
		case TIME_CHRISTMAS:
			if ( month == 12 ) return "в октаве Рождества";
			return "после рождества"; 
		case TIME_CHRISTMAS2:
			return "после Богоявления";
		case TIME_ASH:
			return "после пепельной среды";
		case TIME_LENT:
			return "великого поста";
		case TIME_PASSION:
			// Friday is tested first so that it gets its own word; Wednesday and Saturday then
			// take the feminine form and every other day the masculine form.
			if ( this.weekday == 5 ) return "страстная";
			return (this.weekday != 3 && this.weekday!=6 ? "великий" : "великая");
		case TIME_EASTER0:
			return "в октаве Пасхи";
		case TIME_EASTER:
		case TIME_EASTER2:
			return "пасхи";
		default:
			return "???";			
		}
	}
	
	/**
	 * Coarser than periodNameEx: paired codes such as TIME_ADVENT and TIME_ADVENT2 share a single
	 * label.
	 */
	public String periodName(){
		switch ( this.period ) {
		case TIME_ORDINARY: case TIME_ORDINARY2:
			return "рядовое время";
		case TIME_ADVENT: case TIME_ADVENT2:
			return "время адвента";
		case TIME_EASTER0: case TIME_EASTER: case TIME_EASTER2:
			return "пасхальное время";		
		case TIME_CHRISTMAS:
		case TIME_CHRISTMAS2:
			return "рождественское время";
		case TIME_PASSION:
			return "страстная неделя";
		case TIME_LENT:
		case TIME_ASH:
			return "великопостное время";
		}
		return "???";
	}

	public int getPeriod(){
		return this.period;
	}

	public boolean isObligatory(){
		return this.obligatory;
	}
	
	/**
	 * Returns null for ids without an entry, including 0, which means no feast.
	 */
	public static String feastNameEx(int feast){
		return FEAST_NAMES.get(feast);
	}	
	
	public boolean transferToNextDay(int time){
		// Vespers move only on a vespers day; compline moves whenever a next day is linked.
		if ( (vespers_next_day && time == LiturgyHours.VESPERS) || (nextDay != null && time == LiturgyHours.COMPLINE) )
			return true;
		return false;
	}
	
	/**
	 * Static counterpart of periodName that gives each period code its own label.
	 */
	public static String periodNameEx(int period){
		switch ( period ){
			case TIME_ORDINARY: return "рядовое время";
			case TIME_ORDINARY2: return "рядовое время - неделя 34";
			case TIME_ADVENT: return "время адвента до 16 декабря";
			case TIME_ADVENT2: return "время адвента после 16 декабря";
			case TIME_CHRISTMAS: return "рождественское время до Богоявления";
			case TIME_CHRISTMAS2: return "рождественское время от Богоявления";
			case TIME_ASH: return "пепельная среда";
			case TIME_LENT: return "великопостное время";
			case TIME_PASSION: return "страстная неделя";
			case TIME_EASTER0: return "октава Пасхи";
			case TIME_EASTER: return "пасхальное время до вознесения";
			case TIME_EASTER2: return "пасхальное время после вознесения";
			default: return "???";
		}
	}
}

/*
 * Accumulates season flags for a calendar date and resolves them into a single period code. The
 * flags are set first, and updatePeriod is then called to pick the period; it accepts at most one
 * true flag.
 */
package ru.zaltanix.liturgy;

import java.util.Calendar;

public class LiturgicalTime {
	Calendar date;
	int week, period, day;
	boolean bChristmas,bAdvent,bLent,bEaster,bPassion,bOrdinary;

	public static final int TIME_ORDINARY = 0;
	public static final int TIME_CHRISTMAS = 1;
	public static final int TIME_ADVENT = 2;
	public static final int TIME_LENT = 3;
	public static final int TIME_PASSION = 4;
	public static final int TIME_EASTER = 5;	
	
	public LiturgicalTime(){
		date = Calendar.getInstance();
		week = 0;
	}
	
	/**
	 * Clones the Calendar so that moving the copy's date leaves the source's date unchanged.
	 */
	public LiturgicalTime(LiturgicalTime atime){ // copy constructor
		super();
		this.date = (Calendar)atime.date.clone();
		this.week = atime.week;
		this.period = atime.period;
		this.day = atime.day;
		this.bChristmas = atime.bChristmas;
		this.bAdvent = atime.bAdvent;
		this.bLent = atime.bLent;
		this.bEaster = atime.bEaster;
		this.bPassion = atime.bPassion;
		this.bOrdinary = atime.bOrdinary;
	}
	
	/**
	 * Throws a bare Exception when more than one season flag is true, for example bAdvent together
	 * with bLent. bChristmas is checked first, so it can never be the flag that throws. bOrdinary
	 * is set to true here but never cleared.
	 */
	public void updatePeriod() throws Exception {
		period = TIME_ORDINARY;
		if ( bChristmas ) period = TIME_CHRISTMAS;
		if ( bAdvent ) {
			if ( period != TIME_ORDINARY ) throw new Exception();
			else period = TIME_ADVENT;
		}
		if ( bLent ) {
			if ( period != TIME_ORDINARY ) throw new Exception();
			else period = TIME_LENT;
		}
		if ( bEaster ) {
			if ( period != TIME_ORDINARY ) throw new Exception();
			else period = TIME_EASTER;
		}
		if ( bPassion ) {
			if ( period != TIME_ORDINARY ) throw new Exception();
			else period = TIME_PASSION;
		}		
		if ( period == TIME_ORDINARY ) bOrdinary = true;
	}
	
}

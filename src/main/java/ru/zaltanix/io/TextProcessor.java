/*
 * Renders one hour of the liturgy for a given date as HTML, or as plain text in speech mode, and
 * can record the strings it produces. The mode chosen at construction opens the
 * ResourceIOInterface for reading or writing. openDayTime stores the day and hour and selects the
 * resource entry. run then builds the block for that hour and hands it this processor.
 * hasKeyString and process build an hour-prefixed key and either load a string from the resource
 * or save the caller's value and pass it back. getHtml wraps the body between getHtmlHead and
 * getHtmlTail.
 */
package ru.zaltanix.io;

import java.util.Map;

import ru.zaltanix.hours.ComplineBlock;
import ru.zaltanix.hours.CustomBlock;
import ru.zaltanix.hours.DaytimeBlock;
import ru.zaltanix.hours.HoursBlock;
import ru.zaltanix.hours.IntroBlock;
import ru.zaltanix.hours.LaudsBlock;
import ru.zaltanix.hours.LectioBlock;
import ru.zaltanix.hours.VespersBlock;
import ru.zaltanix.liturgy.LiturgicalDay;
import ru.zaltanix.liturgy.LiturgicalYear;
import ru.zaltanix.liturgy.LiturgyHours;
import ru.calnovan.Log;

public class TextProcessor {
	static final String TAG = "TextProcessor";
	/* Key types */
	public static final int KEY_NO = -1;
	public static final int KEY_TITLE = 0;		/* Simple text keys */
	public static final int KEY_READING = 1;
	public static final int KEY_HYMN = 2;
	public static final int KEY_PSALM = 3;
	public static final int KEY_ANTIPHONS = 4;
	public static final int KEY_ANTIPHON = 5;
	public static final int KEY_PRAYER = 6;
	/**
	 * KEY_MAX equals KEY_PRAYER, so KEY_HOUR (7) lies above it.
	 */
	public static final int KEY_MAX = KEY_PRAYER;
	public static final int KEY_HOUR = 7;
	/* Operation modes */
	public static final int STATE_NULL = 0;
	public static final int STATE_READ = 1;
	public static final int STATE_APPEND = 2;
	public static final int STATE_CREATENEW = 3;
	
	/* Misc */
	public int m_intro = 1;				// Number of templates with special rules
	/**
	 * Raised once for each block that throws in run, and printed by close.
	 */
	public int m_errcount = 0;
	public boolean m_html = true;		// Experimental: use HTML processor if in HTML mode
	public boolean m_skipDayTitle = false;	/* Do not show common day title */
	public boolean m_skipIntro = false;			/* Haven't shown invitatorium dropdown menu yet */
	public boolean m_htmlSelectNative = true;	/* Use HTML native selector */
	public boolean m_speechMode = false;		/* Pure text output for speech interpreter */
	public boolean m_greekPsalmNumbers = false;	/* Show greek psalm numberings */
	public String m_dropdown_icon = "dropdown.png";
	/**
	 * Stays null unless setSelectorMap is called.
	 */
	public Map<String, Integer> m_selectorMap = null;
	
	/* Main state */
	protected TextImporterInterface m_importer;
	public ResourceIOInterface m_resource;
	public LiturgicalYear m_lityear;
	/**
	 * Replaced by the year taken from openDayTime.
	 */
	public int m_year = 2000;			// current year processed
	public LiturgicalDay m_day;
	public int m_hour = -1;				// current hour processed
	
	/**
	 * Holds one of the STATE_ values; it decides how init opens the resource and whether process
	 * loads or saves.
	 */
	public int m_state;
			
	/***** PUBLICS *****/

	public TextProcessor(int mode, ResourceIOInterface resource, TextImporterInterface importer) throws Exception {
		// The resource is opened here through init, so it must be ready to open when the processor
		// is built.
		m_state = mode;
		m_resource = resource;
		m_importer = importer;
		init();
	}
	
	public void setSelectorMap(Map <String, Integer> selectorMap) {
		m_selectorMap = selectorMap;
	}
	
	private void init() throws Exception {
		// STATE_NULL opens nothing, STATE_READ opens for reading, STATE_APPEND opens for writing
		// with append set, and STATE_CREATENEW or any other value opens for writing without
		// append; the result of openResource is not checked.
		switch (m_state) {
			case STATE_NULL:
				break;
			case STATE_READ:
				m_resource.openResource(true, false);
				break;
			default:
				m_resource.openResource(false, m_state == STATE_APPEND ? true : false);
				break;
		}
	}
	
	public void close() {
		// Closes the resource in every state, including STATE_NULL, where init never opened it.
		m_resource.closeResource();
		if (m_errcount > 0) {
			System.out.println(String.format("TOTAL MISSING DATA ENTRIES: %d", m_errcount));
		}
	}
		
	public void setDropDownIcon(String icon) { m_dropdown_icon = icon; }
	public void setSpeechMode(boolean speechMode) { m_speechMode = speechMode; }
	public void setGreekPsalmNumbers(boolean greekPsalmNumbers) { m_greekPsalmNumbers = greekPsalmNumbers; }
	public TextImporterInterface textImporter() { return m_importer; }
	
	public boolean openDayTime(LiturgicalYear year, int month, int day, int hour) throws Exception {
		// Fields are set before any call that can fail, so they reflect the request even when
		// false is returned; the importer is opened only in write states, since in read mode text
		// comes from the resource.
		m_day = year.day(month, day);
		m_year = year.year();
		m_lityear = year;
		m_hour = hour;
		boolean rc;
		if (m_state != STATE_NULL && m_state != STATE_READ) {
			rc = m_importer.open(m_year, month, day, hour);
			if (!rc) {
				return false;
			}
		}
		return m_resource.setCurrentEntry(m_year, month, day, hour);
	}
	
	public String getHtml(LiturgicalYear year, int month, int day, int hour, String styleSheet) throws Exception {
		StringBuilder result = new StringBuilder(getHtmlHead(styleSheet));
		result.append(getHtmlBody(year, month, day, hour));
		result.append(getHtmlTail());
		return result.toString();
	}
	
	public String getHtmlHead(String styleSheet) {
		return getHtmlHead(styleSheet, null);
	}
	
	public String getHtmlHead(String styleSheet, String comment) {
		// In speech mode the head is empty; otherwise a null styleSheet falls back to style.css
		// and a non-null comment goes into the head after the script tag.
		if (m_speechMode) {
			return "";		// Don't return html head for speech interpreter
		} else	{
			return "<html>\n"
				 + "<head>\n"
				 + "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>\n"
				 + "<title>Литургия часов</title>\n"
				 + "<link rel='stylesheet' href='" + (styleSheet == null ? "style.css" : styleSheet) + "' type='text/css'>\n"
				 + "<script type='text/javascript' src='switch.js'></script>" + (comment == null ? "" : comment)
				 + "</head>\n"
				 + "<body onload=\"init()\">\n";
		}
	}

	public String getHtmlBody(LiturgicalYear year, int month, int day, int hour) throws Exception {
		// Forces read mode so that process loads stored strings; the mode stays set for later
		// calls and the resource is not reopened.
		m_state = STATE_READ;
		String body = run(year, month, day, hour);
		// A null body comes from a failed openDayTime, an unknown hour or a block that threw;
		// speech mode turns it into an empty string and HTML mode into a red error heading.
		if (body == null) {
			if (m_speechMode) {
				return "";
			} else {
				Log.d(TAG, "Entry is empty");
				body = "<font color='red'><h1>Ошибка</h1>";
			}
		}
		return body;
	}
	
	public String getHtmlTail() {
		if (m_speechMode) {
			return "";		/* Don't return body end tags */
		} else 
			return "\n</body>\n</html>";
	}

	
	public String run(LiturgicalYear year, int month, int day, int hour) throws Exception {
		if (!openDayTime(year, month, day, hour)) return null;
		return run();
	}

	public String run() throws Exception {
		String result;
		HoursBlock block;
		// When CustomBlock.isEmpty reports nothing custom, the hour picks a standard block; an
		// hour outside the six cases leaves block null and run returns null.
		if (CustomBlock.isEmpty(this)) {
			switch (m_hour) {
			case LiturgyHours.INTRO: block = new IntroBlock(this); break;		
			case LiturgyHours.LECTIO: block = new LectioBlock(this); break;		
			case LiturgyHours.LAUDS: block = new LaudsBlock(this); break;		
			case LiturgyHours.DAYTIME: block = new DaytimeBlock(this); break;
			case LiturgyHours.VESPERS: block = new VespersBlock(this); break;		
			case LiturgyHours.COMPLINE: block = new ComplineBlock(this); break;		
			default: block = null;
			}
		} else block = new CustomBlock(this);

		if (block != null) {
			try {
				result = block.parseText(1);
				return result;				
			} catch(Exception e) { 
				System.out.println(); System.out.println(String.format("ERROR: MISSING DATA FOR %d-%d-%d#%d", m_day.day, m_day.month, m_year, m_hour));
				System.out.println(e.toString());
				m_errcount++;
				return null;
			}
		}
		return null;
	}
	
	
	/***** INTERNALS *****/
	
	/* Get key string valid for all key types */
	String getFullKey(String key, int index) {
		// Indexes 0 and below get no suffix. For example, hour 2 with "psalm" gives "h2_psalm_3" for
		// index 3 and "h2_psalm" for index 0.
		return index > 0 ? String.format("h%d_%s_%d", m_hour, key, index) : String.format("h%d_%s", m_hour, key);
	}
	
	public boolean isReading() { return (m_state == STATE_READ); }
	
	/**
	 * Outside read mode every key counts as present, so any part that depends on it is produced
	 * and its values saved.
	 */
	public boolean hasKeyString(String key, int type, int index) throws Exception {
		key = getFullKey(key, index);
		if (m_state == STATE_READ) {
			return m_resource.hasString(key, type);
		} else {
			return true;
		}
	}
	
	/**
	 * In read mode value is ignored and the string stored under the full key comes back; otherwise
	 * value is saved under that key and returned unchanged. With m_hour 2, key psalm and index 1,
	 * both paths use h2_psalm_1.
	 */
	public String process(String key, String value, int type, int index) throws Exception {
		key = getFullKey(key, index);
		String result;
		if (m_state == STATE_READ) {
			result = m_resource.loadString(key, type);
		} else {
			m_resource.saveString(key, type, value);
			result = value;
		}
		return result;
	}
	
	public String process(String key, String value) throws Exception {
		// Shortcut for a KEY_READING key with no index.
		return process(key, value, KEY_READING, 0);
	}

	
}

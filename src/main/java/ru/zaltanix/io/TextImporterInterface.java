/*
 * Declares getters that supply the text of each part of an hour's office once open has selected a
 * date and hour.
 */
package ru.zaltanix.io;

// Interface for template value / constant getters 
public interface TextImporterInterface {
	/**
	 * A fixed marker string shared by every implementation through the interface.
	 */
	public static final String MISSING = "!MISSING!";
	/**
	 * TextProcessor.openDayTime calls this only in write states, before setCurrentEntry; a false
	 * result makes openDayTime return false without touching the resource.
	 */
	public boolean open(int year, int month, int day, int hour);
	
	public String dayTitle();
	public String hourTitle();
	
	public String gloryBe();
	public String antiphonMary();
	public String antiphonMaryName();
	
	public String ourFather();
	public String antiphon(int hour);
	public String antiphonLast();
	
	public String psalmName(int index);
	public String psalmTitle(int index);
	public String psalmText(int index);
	public String psalmReflection(int index);
	
	public String hymnTitle(int index);
	public String hymnText(int index);
	
	public String readingTitle(int index);
	public String readingText(int index);
	public String readingReflection(int index);

	public String responseTitle(int index);
	public String responseText(int index);
	public String songText();
	
	public String petitionIntro();
	public String petitionText();
	public String petitionResponse();
	
	public String prayerText();
}

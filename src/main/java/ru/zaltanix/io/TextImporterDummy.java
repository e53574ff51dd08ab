/*
 * Implements TextImporterInterface with no content: open always succeeds and every text getter
 * returns null. A TextProcessor in STATE_READ or STATE_NULL never calls its importer, so this
 * class meets the constructor's need for one without supplying any text.
 */
package ru.zaltanix.io;

public class TextImporterDummy implements TextImporterInterface {

	@Override
	public boolean open(int year, int month, int day, int hour) {
		return true;
	}

	public String PsalmTextHtml(int index) {
		return null;
	}

	@Override
	public String dayTitle() {
		return null;
	}

	@Override
	public String hourTitle() {
		return null;
	}

	@Override
	public String gloryBe() {
		return null;
	}

	@Override
	public String hymnText(int index) {
		return null;
	}

	@Override
	public String hymnTitle(int index) {
		return null;
	}

	@Override
	public String ourFather() {
		return null;
	}

	@Override
	public String petitionIntro() {
		return null;
	}

	@Override
	public String petitionResponse() {
		return null;
	}

	@Override
	public String petitionText() {
		return null;
	}

	@Override
	public String prayerText() {
		return null;
	}

	@Override
	public String psalmName(int index) {
		return null;
	}

	@Override
	public String psalmText(int index) {
		return null;
	}

	@Override
	public String psalmTitle(int index) {
		return null;
	}


	@Override
	public String antiphonMary() {
		return null;
	}

	@Override
	public String responseTitle(int index) {
		return null;
	}

	@Override
	public String responseText(int index) {
		return null;
	}

	@Override
	public String songText() {
		return null;
	}

	@Override
	public String antiphon(int index) {
		return null;
	}

	@Override
	public String antiphonLast() {
		return null;
	}

	@Override
	public String antiphonMaryName() {
		return null;
	}

	@Override
	public String psalmReflection(int index) {
		return null;
	}

	@Override
	public String readingTitle(int index) {
		return null;
	}

	@Override
	public String readingText(int index) {
		return null;
	}

	@Override
	public String readingReflection(int index) {
		return null;
	}

}

/*
 * Supplies fixed Russian placeholder strings for every part of an hour. open records the year,
 * month, day and hour that dayTitle, hourTitle and the psalm getters read, so it must be called
 * before them. write runs a TextProcessor in create mode over every existing date and each of the
 * six hours. main then zips the three .bin files that write leaves in the work folder and writes
 * the version file beside data.zip. Where a part has two variants, "&&" separates them.
 */
package ru.zaltanix.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.calnovan.CommandLineArgs;
import ru.calnovan.FileAsString;
import ru.zaltanix.liturgy.LiturgicalYear;
import ru.zaltanix.liturgy.LiturgyHours;

/**
 * Importer with plain Russian placeholder texts (the liturgical texts themselves are not part of
 * this project). Its main writes the app's bundled data: strings.bin, edata.bin and cedata.bin for
 * every hour of every day from FIRST_YEAR to LAST_YEAR, zipped as data.zip, and the data version.
 */
public class TextImporterPlaceholder implements TextImporterInterface {
	/**
	 * Both bounds are inclusive, so main writes 16 years of data.
	 */
	public static final int FIRST_YEAR = 2020;
	public static final int LAST_YEAR = 2035;
	/**
	 * Zip entries follow this order. Each file must exist in the work folder after write, or
	 * FileInputStream throws a FileNotFoundException.
	 */
	static final String[] DATA_FILES = { "strings.bin", "edata.bin", "cedata.bin" };

	/**
	 * Cached between open calls and rebuilt only when the year changes. Because write visits the
	 * years in ascending order, each year is built here once.
	 */
	private LiturgicalYear year_;
	private int month_, day_, hour_;

	/**
	 * Usage: -workdir=DIR (the .bin files) -out=DIR (data.zip and version) -version=yymmdd
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String> cmdargs = CommandLineArgs.parseCommandLineArgs(args);
		String workDir = CommandLineArgs.getArgument(cmdargs, "workdir");
		String outDir = CommandLineArgs.getArgument(cmdargs, "out");
		String version = CommandLineArgs.getArgument(cmdargs, "version");
		// write must finish before zipping, because its .bin files are the zip's only input.
		write(workDir, FIRST_YEAR, LAST_YEAR);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(outDir, "data.zip")));
		for (String name : DATA_FILES) {
			zip.putNextEntry(new ZipEntry(name));
			FileInputStream in = new FileInputStream(new File(workDir, name));
			// Copies the whole file into the current entry. closeEntry ends that entry before the
			// next putNextEntry starts another.
			in.transferTo(zip);
			in.close();
			zip.closeEntry();
		}
		zip.close();
		// The version string is written with a trailing newline.
		FileAsString.write(new File(outDir, "version"), version + "\n");
	}

	/**
	 * Writes every hour (0..5) of every day of the years given into dir; returns the count of
	 * hours that failed.
	 */
	public static int write(String dir, int firstYear, int lastYear) throws Exception {
		// One processor serves every date and hour, so its error count covers the whole range of
		// years.
		TextProcessor proc = new TextProcessor(TextProcessor.STATE_CREATENEW,
				new BinResource(new FilePathResolver(dir)), new TextImporterPlaceholder());
		for (int y = firstYear; y <= lastYear; y++) {
			LiturgicalYear year = new LiturgicalYear(y);
			for (int m = 1; m <= 12; m++) {
				// Every month is scanned up to day 31, and dates for which year.day gives null are
				// skipped. Months therefore need no separate length table.
				for (int d = 1; d <= 31; d++) {
					if (year.day(m, d) == null)
						continue;
					// Six hours per day, numbered 0 to 5.
					for (int h = 0; h <= 5; h++)
						proc.run(year, m, d, h);
				}
			}
		}
		// The count is read before close.
		int errors = proc.m_errcount;
		proc.close();
		return errors;
	}

	@Override
	public boolean open(int year, int month, int day, int hour) {
		// A new LiturgicalYear is built only on the first call or when the year changes. Later
		// calls for the same year reuse the cached one.
		if (year_ == null || year_.year() != year)
			year_ = new LiturgicalYear(year);
		month_ = month;
		day_ = day;
		hour_ = hour;
		return true;
	}

	@Override
	public String dayTitle() {
		// Uses the state set by open. Called before open, year_ is null and this throws a
		// NullPointerException.
		return year_.day(month_, day_).dayName(hour_, false);
	}

	@Override
	public String hourTitle() {
		return LiturgyHours.hourName(hour_);
	}

	@Override
	public String gloryBe() {
		return "Слава Отцу и Сыну и Святому Духу, и ныне, и присно, и во веки веков. Аминь.";
	}

	@Override
	public String antiphonMary() {
		return "Текст антифона Пресвятой Деве Марии.";
	}

	@Override
	public String antiphonMaryName() {
		return "Антифон Пресвятой Деве Марии";
	}

	@Override
	public String ourFather() {
		return "Отче наш (текст молитвы).";
	}

	@Override
	public String antiphon(int index) {
		return String.format("Текст антифона %d.", index);
	}

	@Override
	public String antiphonLast() {
		return "Текст антифона к песни.";
	}

	/**
	 * The first psalm of Lauds comes in two variants, so the page has a psalm selector.
	 */
	private boolean twoPsalms(int index) {
		// True only for index 1 at Lauds. Other hours, and other indexes at Lauds, get a single
		// psalm.
		return hour_ == LiturgyHours.LAUDS && index == 1;
	}

	@Override
	public String psalmName(int index) {
		// psalmName, psalmTitle, psalmText and psalmReflection all split on the same condition, so
		// each gives two "&&" parts for this psalm and the variants line up.
		if (twoPsalms(index))
			return "Псалом 62&&Псалом 100";
		// The number depends on both index and hour: index 1 at hour 2 gives 20 + 10 + 2, "Псалом
		// 32", and index 0 at hour 0 gives "Псалом 20".
		return String.format("Псалом %d", 20 + 10 * index + hour_);
	}

	@Override
	public String psalmTitle(int index) {
		return twoPsalms(index) ? "Тема первого псалма&&Тема второго псалма" : "Тема псалма";
	}

	@Override
	public String psalmText(int index) {
		if (twoPsalms(index))
			return "Первая строфа первого псалма,*#вторая её строка.$Вторая строфа.&&Строфа второго псалма.";
		// The index is put into the text so that each psalm of an hour reads differently.
		return String.format("Первая строфа псалма %d,*#вторая её строка.$Вторая строфа.", index);
	}

	@Override
	public String psalmReflection(int index) {
		return twoPsalms(index) ? "Цитата к первому псалму&&Цитата ко второму псалму" : "Цитата к псалму";
	}

	/**
	 * Every hymn comes in two variants, so the page has a hymn selector.
	 */
	@Override
	public String hymnTitle(int index) {
		// The index is ignored, so every hymn position gets the same pair of variants.
		return "Первый гимн&&Второй гимн";
	}

	@Override
	public String hymnText(int index) {
		return "Текст первого гимна,~его вторая строка.&&Текст второго гимна.";
	}

	@Override
	public String readingTitle(int index) {
		return String.format("Название чтения %d", index);
	}

	@Override
	public String readingText(int index) {
		// The reading index appears in both the title and the text, so readings can be told apart
		// on the page.
		return String.format("Текст чтения %d.", index);
	}

	@Override
	public String readingReflection(int index) {
		return "Тема чтения";
	}

	@Override
	public String responseTitle(int index) {
		return "ОТВЕТ";
	}

	@Override
	public String responseText(int index) {
		return "$Стих ответа.#Ответ.";
	}

	@Override
	public String songText() {
		return "Первая строфа песни,*#вторая её строка.";
	}

	@Override
	public String petitionIntro() {
		return "Вступление к прошениям.";
	}

	@Override
	public String petitionText() {
		return "Первое прошение.~Второе прошение.";
	}

	@Override
	public String petitionResponse() {
		return "Господи, услышь нас.";
	}

	@Override
	public String prayerText() {
		return "Текст заключительной молитвы. Аминь.";
	}
}

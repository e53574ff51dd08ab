/*
 * Builds Russian ordinal words for numbers from lookup tables that are filled on first use: words
 * for 1 to 20 and 30, plus tens prefixes for 20 and 30. It inflects them only for nominative
 * neuter and genitive feminine; any other combination, or a number without a table entry, gives
 * null. main prints both forms for 1 to 39.
 */
package ru.calnovan;

import java.util.HashMap;
import java.util.Map;

public class SpeechConverter {

	public enum GrammaticalCase {
		NOMINATIVE, GENITIVE
	}

	public enum GrammaticalGender {
		MASCULINE, FEMININE, NEUTER
	}

	static Map<Integer, String> countMap;
	static Map<Integer, String> intMap;

	public static String speakNumber(int count, GrammaticalCase figure, GrammaticalGender preson) {

		init();

		String prefix = "";
		// A number without its own word is split into tens and units: 25 gives k=20 and d=5, so
		// the result is the tens word for 20 followed by the word for 5. The numbers 0 and 40, and
		// negatives, find no tens entry and return null.
		if (!countMap.containsKey(count)) {
			int d = count % 10;
			int k = count - d;
			if (!intMap.containsKey(k))
				return null;
			prefix = intMap.get(k) + " ";
			count = d;
		}
		prefix += countMap.get(count);
		String result = null;
		if (figure == GrammaticalCase.NOMINATIVE) {
			if (preson == GrammaticalGender.NEUTER) {
				result = prefix;
			}
		} else if (figure == GrammaticalCase.GENITIVE) {
			if (preson == GrammaticalGender.FEMININE) {
				// The ending ое loses its last letter before й is added, so пятое becomes пятой,
				// while третье keeps its ending and becomes третьей.
				if (prefix.endsWith("ое")) {
					prefix = prefix.substring(0, prefix.length() - 1);
				}
				result = prefix + "й";
			}
		}
		return result;
	}

	private static void init() {
		// countMap doubles as the initialised flag, and intMap is filled in the same pass.
		if (countMap != null)
			return;

		countMap = new HashMap<Integer, String>();
		countMap.put(1, "первое");
		countMap.put(2, "второе");
		countMap.put(3, "третье");
		countMap.put(4, "четвёртое");
		countMap.put(5, "пятое");
		countMap.put(6, "шестое");
		countMap.put(7, "седьмое");
		countMap.put(8, "восьмое");
		countMap.put(9, "девятое");
		countMap.put(10, "десятое");
		countMap.put(11, "одиннадцатое");
		countMap.put(12, "двенадцатое");
		countMap.put(13, "тринадцатое");
		countMap.put(14, "четырнадцатое");
		countMap.put(15, "пятнадцатое");
		countMap.put(16, "шестнадцатое");
		countMap.put(17, "семнадцатое");
		countMap.put(18, "восемнадцатое");
		countMap.put(19, "девятнадцатое");
		countMap.put(20, "двадцатое");
		countMap.put(30, "тридцатое");

		intMap = new HashMap<Integer, String>();
		intMap.put(20, "двадцать");
		intMap.put(30, "тридцать");

	}

	public static void main(String[] args) {

		for (int i = 1; i < 40; i++) {
			String s1 = SpeechConverter.speakNumber(i, GrammaticalCase.NOMINATIVE, GrammaticalGender.NEUTER);
			String s2 = SpeechConverter.speakNumber(i, GrammaticalCase.GENITIVE, GrammaticalGender.FEMININE);
			System.out.println(String.format("%d\t%s\t\t%s", i, s1, s2));
		}
	}
}

package ru.calnovan;

/**
 * Roman numerals for week and reading numbers.
 */
public class RomanNumbers {
	private static final int[] VALUES = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static final String[] SYMBOLS = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };

	/**
	 * Numbers below 1 have no Roman form and give "".
	 */
	public static String toString(int number) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < VALUES.length; i++) {
			while (number >= VALUES[i]) {
				sb.append(SYMBOLS[i]);
				number -= VALUES[i];
			}
		}
		return sb.toString();
	}

	/**
	 * A symbol smaller than the one after it is subtracted, e.g. "XIV" gives 14.
	 */
	public static int toDecimal(String roman) {
		int result = 0;
		for (int i = 0; i < roman.length(); i++) {
			int value = value(roman.charAt(i));
			if (i + 1 < roman.length() && value < value(roman.charAt(i + 1)))
				result -= value;
			else
				result += value;
		}
		return result;
	}

	private static int value(char symbol) {
		for (int i = 0; i < SYMBOLS.length; i++) {
			if (SYMBOLS[i].length() == 1 && SYMBOLS[i].charAt(0) == symbol)
				return VALUES[i];
		}
		throw new IllegalArgumentException("Not a Roman numeral: " + symbol);
	}
}

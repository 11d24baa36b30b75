package com.ralvavan.playeranime;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a list of numbers held in an XML attribute or text, such as "1,1,1" or "{0.5; 1 0.5}".
 */
public final class FloatArrayParser {

	private FloatArrayParser() {
	}

	/**
	 * Splits the text on commas, semicolons or white space, ignoring brackets, and parses each
	 * token; tokens that are not numbers are skipped.
	 * @param text the list, may be null
	 * @return the numbers read, an empty array for null or blank text
	 */
	public static float[] parse(String text) {
		if (text == null) return new float[0];
		List<Float> values = new ArrayList<Float>();
		// Brackets count as separators, so "{0.5; 1 0.5}" gives 0.5, 1, 0.5. A leading separator
		// yields an empty first token, which is skipped below.
		for (String token : text.split("[\\s,;{}\\[\\]()]+")) {
			if (token.length() == 0) continue;
			try {
				// Float.parseFloat also accepts "NaN", "Infinity" and a trailing f or d.
				values.add(Float.parseFloat(token));
			} catch (NumberFormatException e) {
				// not a number: skipped
			}
		}
		float[] result = new float[values.size()];
		for (int i = 0; i < result.length; i++) result[i] = values.get(i);
		return result;
	}

}

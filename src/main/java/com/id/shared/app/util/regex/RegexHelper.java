package com.id.shared.app.util.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers.
 */
public final class RegexHelper {

	private RegexHelper() {
		// No Constructor
	}

	/**
	 * Copies input, letting substitution write the replacement of every match of pattern; the text
	 * between the matches is kept.
	 */
	public static CharSequence substitute(Pattern pattern, AbstractSubstitution substitution, CharSequence input) {
		Matcher matcher = pattern.matcher(input);
		StringBuilder result = new StringBuilder(input.length());
		int last = 0;
		int index = 0;
		while (matcher.find()) {
			result.append(input, last, matcher.start());
			substitution.appendSubstitution(result, matcher.toMatchResult(), index++, input);
			last = matcher.end();
		}
		return result.append(input, last, input.length());
	}
}

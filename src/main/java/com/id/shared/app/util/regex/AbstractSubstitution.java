package com.id.shared.app.util.regex;

import java.util.regex.MatchResult;

/**
 * Writes the replacement for one match of {@link RegexHelper#substitute}.
 */
public abstract class AbstractSubstitution {

	/**
	 * @param result the text built so far, to append the replacement to
	 * @param match the current match
	 * @param index number of the match, counted from 0
	 * @param input the whole input
	 */
	public abstract void appendSubstitution(StringBuilder result, MatchResult match, int index, CharSequence input);
}

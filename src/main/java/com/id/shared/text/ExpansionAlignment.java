/*
 * Aligns a short target, such as an abbreviation, with a longer source it may stand for, and
 * builds the array of atomic pieces served by getSpanAlignments. Three strategies are tried in
 * order. First, target letters are matched as initials of the source's words; then the target is
 * checked as a prefix of the source; otherwise a single piece covers everything. Piece lists are
 * built once in the constructor.
 */
package com.id.shared.text;

import com.id.shared.app.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * String alignment that expands words. The currently implemented algorithm is based on initials
 * or the source starting with the target.
 *
 */
public class ExpansionAlignment extends MultiSpanAlignment {
	private final String target;
	private final String source;
	private final AtomicStringAlignment[] spanAlignments;

	public ExpansionAlignment(String target, String source, boolean match) {
		this.target = target;
		this.source = source;
		this.spanAlignments = collectSpanAligments(target, source, match);
	}

	private AtomicStringAlignment[] collectSpanAligments(String target, String source, boolean match) {
		List<AtomicStringAlignment> aligments = new ArrayList<>();
		int tn = target.length();
		int sn = source.length();

		if (match) {
			// Initials are tried only for letter-only targets of 2 to 9 characters and a source
			// containing a space or hyphen.
			if (tn > 1 && tn < 10 && target.matches("[\\p{L}]+")) {
				if (source.indexOf(' ') > -1 || source.indexOf('-') > -1) {
					int[] start = new int[tn];
					int[] end = new int[tn];
					if (matchInitials(findNextWordStart(source, 0), 0, start, end)) {
						int last = 0;
						for (int i = 0; i < tn; ++i) {
							// A source gap before a matched letter becomes a piece with empty
							// target at i. Target "NY" with source "New York" gives start {0,4}
							// and end {3,8}. That yields pieces [0,3)->[0,1), [3,4)->[1,1) and
							// [4,8)->[1,2).
							if (start[i] > last) {
								aligments.add(new SpanAlignment(this, false, false, last, start[i], i, i));
							}
							aligments.add(new SpanAlignment(this, false, false, start[i], end[i], i, i + 1));
							last = end[i];
						}
						if (last < sn) {
							aligments.add(new SpanAlignment(this, false, false, last, sn, tn, tn));
						}
					}
				}
			}
		}

		if (aligments.isEmpty() && sn >= tn) {
			int pos = TextUtils.indexOfFirstDifference(source, target, false);
			// The target must match up to its length, or to one less when it ends with '.'. For
			// "Dr." pos must be 2, giving an identity piece [0,2)->[0,2) and a piece
			// [2,sn)->[2,3).
			if (pos == (target.endsWith(".") ? tn - 1 : tn)) {
				aligments.add(new SpanAlignment(this, true, false, 0, pos, 0, pos));
				aligments.add(new SpanAlignment(this, false, false, pos, sn, pos, tn));
			}
		}
		if (aligments.isEmpty()) {
			// Fallback piece mapping the whole source onto the whole target.
			aligments.add(new SpanAlignment(this, false, false, 0, sn, 0, tn));
		}

		SpanAlignment[] result = new SpanAlignment[aligments.size()];
		aligments.toArray(result);
		return result;
	}

	/**
	 * Recursive backtracking over source words. The current target letter must match a word's
	 * first character, and further letters may also match later characters of the same word. After
	 * each match the next word is tried first; if that fails, the scan continues in the current
	 * word. 'k' in the source is accepted for 'c' in the target.
	 */
	private boolean matchInitials(int sourceStart, int targetStart, int[] start, int[] end) {
		if (targetStart >= target.length()) {
			return true;
		}

		if (sourceStart >= source.length()) {
			return false;
		}

		int sourceFirstStart = sourceStart;
		assert findNextWordStart(source, sourceStart) == sourceStart;
		int sourceEnd = findNextWordEnd(source, sourceStart + 1);
		int sourceNextStart = findNextWordStart(source, sourceEnd + 1);
		char tc = Character.toLowerCase(target.charAt(targetStart));
		while (sourceStart < sourceEnd) {
			char sc = Character.toLowerCase(source.charAt(sourceStart));
			if (sc == tc || sc == 'k' && tc == 'c') {
				start[targetStart] = sourceStart;
				// A later letter matched inside the same word cuts the previous letter's piece
				// short at that position.
				if (targetStart > 0 && end[targetStart - 1] > sourceStart) {
					end[targetStart - 1] = sourceStart;
				}
				end[targetStart] = sourceEnd;
				++sourceStart;
				++targetStart;
				if (targetStart == target.length()) {
					// Succeeds only when no word follows the word of the last matched letter.
					return sourceNextStart >= source.length();
				}

				tc = Character.toLowerCase(target.charAt(targetStart));
				if (sourceStart < sourceEnd && matchInitials(sourceNextStart, targetStart, start, end)) {
					return true;
				}
				continue;
			}

			// If the word's first character does not match, this word fails outright.
			if (sourceStart == sourceFirstStart) {
				break;
			}

			++sourceStart;
		}
		return sourceStart > sourceFirstStart && matchInitials(sourceNextStart, targetStart, start, end);
	}

	private int findNextWordEnd(String text, int offset) {
		int en = text.length();
		while (offset < en) {
			char c = text.charAt(offset);
			if (Character.isSpaceChar(c)) {
				return offset;
			}
			if (c == '-') {
				return offset;
			}
			++offset;
		}
		return en;
	}

	private int findNextWordStart(String text, int offset) {
		int en = text.length();
		while (offset < en) {
			char c = text.charAt(offset);
			if (Character.isSpaceChar(c) || c == '-') {
				++offset;
				continue;
			}
			return offset;
		}
		return en;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public String getTarget() {
		return target;
	}

	@Override
	protected AtomicStringAlignment[] getSpanAlignments() {
		return spanAlignments;
	}
}

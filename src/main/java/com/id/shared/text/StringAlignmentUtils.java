package com.id.shared.text;

import com.id.shared.app.util.TextUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that build, align, simplify and query StringAlignment instances; they share the
 * scores below.
 */
public class StringAlignmentUtils {
   /**
    * By default - looking for exact match.
    */
   private static final int SCORE_MATCH = 1;

   /**
    * By default - not match is just terrible.
    */
   private static final int SCORE_MISMATCH = -2;

   /**
    * Default character deletion penalty when aligning spans.
    */
   private static final int SCORE_DELETION = -1;

   /**
    * Default character insertion penalty when aligning spans.
    */
   private static final int SCORE_INSERTION = -1;

   /**
    * This method returns a {@code CompoundStringAlignment} that is the result of replacing all
    * occurrences of the provided {@code toReplace} regex in the given {@code StringAlignment}
    * source with the provided {@code replaceBy} String.
    * The provided {@code StringAlignment} is used as the compounded base alignment.
    *
    * @param alignment
    * @param toReplace
    * @param replaceBy
    * @return
    */
   static protected final StringAlignment replaceAll(StringAlignment alignment, String toReplace, String replaceBy) {
      return replaceAll(alignment, Pattern.compile(toReplace), replaceBy);
   }

   /**
    * When the replacement changes nothing, the given alignment is returned itself rather than
    * wrapped. Otherwise the new replacement alignment goes first and the given alignment second.
    */
   static protected final StringAlignment replaceAll(StringAlignment alignment, Pattern toReplace, String replaceBy) {
      StringAlignment alignment1 = new MultiReplacementStringAlignment(alignment.getSource(), toReplace, replaceBy);
      if (alignment1.isIdentityAlignment())
         return alignment;
      return new CompoundStringAlignment(alignment1, alignment);
   }

   static protected final StringAlignment replaceAll(StringAlignment alignment, Pattern toReplace,
                                                     Function<Matcher, String> replacer) {
      StringAlignment alignment1 =
         new MultiReplacementStringAlignment(alignment.getSource(), toReplace, replacer, 0, -1);
      if (alignment1.isIdentityAlignment())
         return alignment;
      return new CompoundStringAlignment(alignment1, alignment);
   }

   static protected final StringAlignment replaceWith(StringAlignment alignment, String replacement) {
      // The cast picks the Pattern overload; a bare null would match more than one constructor.
      StringAlignment alignment1 = new MultiReplacementStringAlignment(alignment.getSource(), (Pattern) null,
                                                                       replacement);
      // An identity result is returned as the input only if its source span also equals the
      // input's span.
      if (alignment1.isIdentityAlignment() && alignment1.getSourceSpan().equals(alignment.getSourceSpan()))
         return alignment;
      return new CompoundStringAlignment(alignment1, alignment);
   }

   static protected final StringAlignment subst(StringAlignment alignment, Map<Character, String> replaceByMap) {
      StringAlignment alignment1 = new MultiReplacementStringAlignment(alignment.getSource(), replaceByMap);
      if (alignment1.isIdentityAlignment())
         return alignment;
      return new CompoundStringAlignment(alignment1, alignment);
   }

   /**
    * For each source character, logs its mapped position next to the first index of the same
    * character in the target. That hint is -1 when the character is absent and points at the first
    * copy when it repeats.
    */
   public static void reportMappings(StringAlignment alignment) {
      String source = alignment.getSource();
      String target = alignment.getTarget();
      Logger log = LoggerFactory.getLogger(StringAlignmentUtils.class);
      log.info("Mappings:");
      for (int i = 0; i < source.length(); i++) {
         char c = source.charAt(i);
         log.info(c + ": " + i + " -> " + alignment.map(i) + " = " + target.indexOf(c));
      }
      log.info("$: " + source.length() + " -> " + alignment.map(source.length()) + " = " + target.length());
   }

   /**
    * Returns a list of span mapping between <i>source</i> strings defined between <code>sourceStart</code> (included)
    * and <code>sourceEnd</code> (excluded) relatively to a string <i>target</i>, and the span of <i>target</i>
    * defined by <code>targetStart</code> (included) and <code>targetEnd</code> (excluded).
    *
    * @param source
    * @param sourceStart
    * @param sourceEnd
    * @param target
    * @param targetStart
    * @param targetEnd
    * @param parent         The parent alignment
    * @param maxCells       The maximum number of cells to allocate for the string alignment algorithm. May be negative to
    *                       indicate no limit.
    * @param trimCommonText If true, common text at the beginning and end of target and source span are
    *                       removed before search for the best alignment algorithm is executed.
    * @return A list of {@link SpanAlignment}.
    */
   public static List<SpanAlignment> alignStrings(CharSequence source, int sourceStart, int sourceEnd,
                                                  CharSequence target, int targetStart, int targetEnd,
                                                  StringAlignment parent, int maxCells, boolean trimCommonText) {
      // A LinkedList, because spans are prepended repeatedly with add(0, ...).
      List<SpanAlignment> result = new LinkedList<>();
      int startIndexOfCompare = sourceStart;
      int startIndexOfCompareTarget = targetStart;
      int endIndexOfCompare = sourceEnd;
      int endIndexOfCompareTarget = targetEnd;

      // An empty target span skips trimming and the matrix. The fallback below then yields one
      // non-identity span over the whole source.
      if (targetStart < targetEnd) {
         // Trim common text at beginning of alignment span
         if (trimCommonText) {
            while (startIndexOfCompare < sourceEnd && startIndexOfCompareTarget < targetEnd
                   && source.charAt(startIndexOfCompare) == target.charAt(startIndexOfCompareTarget)) {
               startIndexOfCompare++;
               startIndexOfCompareTarget++;
            }

            // Source and target spans are identical
            if (startIndexOfCompare == sourceEnd && startIndexOfCompareTarget == targetEnd) {
               assert(source.subSequence(sourceStart, sourceEnd).equals(target.subSequence(targetStart, targetEnd)));
               result.add(new SpanAlignment(parent, true, false, sourceStart, sourceEnd, targetStart, targetEnd));
               return result;
            }

            // Trim common text at end of alignment span
            while (endIndexOfCompare > startIndexOfCompare && endIndexOfCompare > 0
                   && endIndexOfCompareTarget > startIndexOfCompareTarget && endIndexOfCompareTarget > 0
                   && source.charAt(endIndexOfCompare - 1) == target.charAt(endIndexOfCompareTarget - 1)) {
               endIndexOfCompare--;
               endIndexOfCompareTarget--;
            }

            assert(source.subSequence(sourceStart, startIndexOfCompare)
                         .equals(target.subSequence(targetStart, startIndexOfCompareTarget)));
            assert(source.subSequence(endIndexOfCompare, sourceEnd)
                         .equals(target.subSequence(endIndexOfCompareTarget, targetEnd)));

            // Cannot do anything more: I need at least one char
            if (startIndexOfCompare == endIndexOfCompare || startIndexOfCompareTarget == endIndexOfCompareTarget) {

               // Prefix and suffix become identity spans and the rest a non-identity span. That
               // middle span exists only if source characters remain, so leftover target
               // characters alone get no span.
               if (sourceStart < startIndexOfCompare) {
                  result.add(new SpanAlignment(parent, true, false, sourceStart, startIndexOfCompare, targetStart,
                                               startIndexOfCompareTarget));
               }
               if (startIndexOfCompare < endIndexOfCompare) {
                  result.add(new SpanAlignment(parent, false, false, startIndexOfCompare, endIndexOfCompare,
                                               startIndexOfCompareTarget, endIndexOfCompareTarget));
               }
               if (endIndexOfCompare < sourceEnd) {
                  result.add(new SpanAlignment(parent, true, false, endIndexOfCompare, sourceEnd,
                                               endIndexOfCompareTarget, targetEnd));
               }

               return result;
            }
         }

         // The matrix needs (m+1)*(n+1) cells. For example, two 99-character spans need 10,000,
         // which must be strictly below maxCells. Over the budget, the result stays empty and the
         // fallback below applies; a negative maxCells means no limit.
         if (maxCells < 0 || (endIndexOfCompare - startIndexOfCompare + 1) * (endIndexOfCompareTarget - startIndexOfCompareTarget + 1) < maxCells) {
            alignStrings(source, startIndexOfCompare, endIndexOfCompare, target, startIndexOfCompareTarget,
                         endIndexOfCompareTarget, parent, result);
         }
      }

      // Used when the target span is empty or the cell budget was exceeded.
      if (result.isEmpty()) {
         result.add(new SpanAlignment(parent, false, false, startIndexOfCompare, endIndexOfCompare,
                                      startIndexOfCompareTarget, endIndexOfCompareTarget));
      }

      // The trimmed prefix goes in front and the suffix at the end, keeping spans in source order.
      if (startIndexOfCompare > sourceStart) {
         result.add(0, new SpanAlignment(parent, true, false, sourceStart, startIndexOfCompare, targetStart,
                                         startIndexOfCompareTarget));
      }

      if (endIndexOfCompare < sourceEnd) {
         result.add(new SpanAlignment(parent, true, false, endIndexOfCompare, sourceEnd, endIndexOfCompareTarget,
                                      targetEnd));
      }

      return result;
   }

   /**
    * Global alignment over a score matrix: rows are target characters (n) and columns are source
    * characters (m). Spans are prepended to result in source order, with absolute offsets.
    */
   private static List<SpanAlignment> alignStrings(CharSequence source,
                                                   int sourceStart, int sourceEnd,
                                                   CharSequence target,
                                                   int targetStart, int targetEnd,
                                                   StringAlignment parent,
                                                   List<SpanAlignment> result) {
      // Align a snippet into a target range.
      int n = targetEnd - targetStart;

      int m = sourceEnd - sourceStart;

      // Backtrack flags: source2Target consumes a source character and target2Source a target
      // character. Both together are a mismatched diagonal step, and neither marks an identity
      // (matching) diagonal step.
      int[][] score = new int[n + 1][m + 1];
      boolean[][] source2Target = new boolean[n + 1][m + 1];
      boolean[][] target2Source = new boolean[n + 1][m + 1];
      score[0][0] = 0;

      // First column: only target characters consumed, for example score[3][0] = -3. The flag
      // steers backtracking toward the origin, so a cell with i == 0 or j == 0 is never treated as
      // a match.
      for (int i = 1; i <= n; i++) {
         score[i][0] = SCORE_DELETION * i;
         target2Source[i][0] = true;
      }

      // First row: only source characters consumed, for example score[0][2] = -2.
      for (int j = 1; j <= m; j++) {
         score[0][j] = SCORE_INSERTION * j;
         source2Target[0][j] = true;
      }

      // Fill the alignment score matrix
      for (int i = 1; i <= n; i++) {
         for (int j = 1; j <= m; j++) {

            // Target first, matching sim's parameter order.
            int sim = sim(target.charAt(i - 1 + targetStart), source.charAt(j - 1 + sourceStart));

            // Match
            int s1 = score[i - 1][j - 1] + sim;

            // Deletion in source
            int s2 = score[i - 1][j] + SCORE_DELETION;

            // Insertion in source
            int s3 = score[i][j - 1] + SCORE_INSERTION;

            // A gap that scores strictly higher wins. On a tie with the diagonal, the gap wins
            // only if its predecessor cell scored higher. Otherwise the diagonal is kept, and a
            // mismatched diagonal sets both flags so it is not reported as identity.
            int s = Math.max(s1, Math.max(s2, s3));
            if (s2 > s1)
               if (s3 > s2
                   || s3 == s2 && score[i][j - 1] > score[i - 1][j])
                  source2Target[i][j] = true;
               else
                  target2Source[i][j] = true;
            else if (s3 > s1)
               source2Target[i][j] = true;
            else if (s2 == s1 && score[i - 1][j] > score[i - 1][j - 1])
               if (s3 == s2 && score[i][j - 1] > score[i - 1][j])
                  source2Target[i][j] = true;
               else
                  target2Source[i][j] = true;
            else if (s3 == s1 && score[i][j - 1] > score[i - 1][j - 1])
               if (s2 == s3 && score[i - 1][j] >= score[i][j - 1])
                  target2Source[i][j] = true;
               else
                  source2Target[i][j] = true;
            else if (sim == SCORE_MISMATCH) {
               // Always connect when totally different
               source2Target[i][j] = true;
               target2Source[i][j] = true;
            }
            // The best score is stored whichever move the flags chose.
            score[i][j] = s;
         }
      }

      // Backtrack best alignment
      int prevI = n;
      int prevJ = m;
      // Whether the run being walked backwards is an identity run. prevI and prevJ hold that run's
      // end.
      boolean mapping = true;
      int i, j;
      for (i = n, j = m; i >= 0 && j >= 0 && i + j > 0; ) {
         boolean t2s = target2Source[i][j];
         boolean s2t = source2Target[i][j];

         // A gap or a mismatched diagonal, so any pending identity run ends here.
         if (t2s || s2t) {
            // If end of a mapping sequence
            if (mapping) {
               // Runs that cover no source characters (pure target insertions) are dropped.
               if (j < prevJ) {
                  result.add(0, new SpanAlignment(parent, mapping, false, j + sourceStart, prevJ + sourceStart,
                                                  i + targetStart, prevI + targetStart));
               }
               prevI = i;
               prevJ = j;
               mapping = false;
            }

            // Map source to target or target to source
            if (s2t) {
               // Holds because only the first row sets source2Target with j > 0 on the border.
               assert(j > 0);
               j--;
            }

            if (t2s) {
               assert(i > 0);
               i--;
            }
         }
         else {
            // New mapping sequence

            // if beginning of a mapping sequence
            if (!mapping) {
               if (j < prevJ) {
                  result.add(0, new SpanAlignment(parent, mapping, false, j + sourceStart, prevJ + sourceStart,
                                                  i + targetStart, prevI + targetStart));
               }
               prevI = i;
               prevJ = j;
               mapping = true;
            }
            // Cells with neither flag are interior only, since every border cell has a flag.
            assert(i > 0);
            assert(j > 0);
            i--;
            j--;
         }
      }

      assert(i >= 0);
      assert(j >= 0);

      // The loop ends at (0, 0), so the last run still has to be flushed from position 0.
      if (prevJ > 0) {
         if (mapping) {
            if (j < prevJ) {
               result.add(0, new SpanAlignment(parent, mapping, false, j + sourceStart, prevJ + sourceStart,
                                               i + targetStart, prevI + targetStart));
            }
            prevI = i;
            prevJ = j;
         }
         // After an identity flush prevJ is 0, so this only emits a trailing non-identity run.
         if (prevJ > 0)
            result.add(0,
                       new SpanAlignment(parent, false, false, 0 + sourceStart, prevJ + sourceStart, 0 + targetStart,
                                         prevI + targetStart));
      }

      return result;
   }

   /**
    * Returns the similarity of the unprocessed target character (not always first arg) and the
    * source character
    *
    * @param target
    * @param source
    */
   private static int sim(char target, char source) {
      if (target == source)
         return SCORE_MATCH;

      char lc0 = Character.toLowerCase(target);
      char lc1 = Character.toLowerCase(source);

      if (lc0 == lc1)
         return SCORE_MATCH;

      lc0 = TextUtils.normalizeAccents(lc0);
      lc1 = TextUtils.normalizeAccents(lc1);

      if (lc0 == lc1)
         return SCORE_MATCH;

      return SCORE_MISMATCH;
   }

   /**
    * Null in, null out. Removes exactly one trailing '.' from the source span; an empty span or
    * one with no dot is logged and returned unchanged.
    */
   public static StringAlignment dropTrailingDot(StringAlignment alignment) {
      if (alignment == null)
         return null;

      int left = alignment.getSourceStart();
      int right = alignment.getSourceEnd();

      // Remove a single trailing dot.
      if (right > left && alignment.getSource().charAt(right - 1) == '.') {
         return alignment.subAlignment(left, right - 1);
      }

      LoggerFactory.getLogger(StringAlignmentUtils.class).warn("Expected trailing dot: " + alignment.printToString());

      return alignment;
   }

   /**
    * Simplify a weak alignment {@link SpanAlignment} by combining adjacent spans if they match the following criteria:
    * 1. They stand back-to-back on the source (sourceEnd and sourceBegin match), and on the target.
    * 2. Both have identity mapping, or one of them has identity mapping and is not longer than the threshold.
    *
    * @param parent
    * @param alignments
    * @param threshold
    */
   public static void simplify(StringAlignment parent, List<SpanAlignment> alignments, int threshold) {
      // With fewer than two spans there is nothing to merge.
      if (alignments.size() < 2)
         return;

      ListIterator<SpanAlignment> it = alignments.listIterator();
      AtomicStringAlignment previous = null;
      while (it.hasNext()) {
         AtomicStringAlignment current = it.next();
         if (previous != null && joinable(previous, current, threshold)) {
            // The merged span is identity only if both parts were, and fuzzy if either was.
            SpanAlignment merge = new SpanAlignment(parent,
                                                    previous.isIdentityAlignment() && current.isIdentityAlignment(),
                                                    previous.isFuzzy() || current.isFuzzy(),
                                                    previous.getSourceStart(), current.getSourceEnd(),
                                                    previous.getTargetStart(), current.getTargetEnd());
            try {
               // Removes current, steps back onto previous and replaces it with the merge. The
               // next call to next() then continues after the merge, so A, B, C chain into one
               // span.
               it.remove();
               it.previous();
               it.set(merge);
               current = merge;
            } catch (UnsupportedOperationException e) {
               return;
            }
         }
         previous = current;
      }
   }

   /**
    * Spans must touch on both source and target, and at least one must be identity; a non-identity
    * partner needs the identity one to be no longer than threshold.
    */
   private static boolean joinable(AtomicStringAlignment a, AtomicStringAlignment b, int threshold) {
      return (a.getSourceEnd() == b.getSourceStart())
             && a.getTargetEnd() == b.getTargetStart()
             && (a.isIdentityAlignment() && b.isIdentityAlignment() ||
                 a.isIdentityAlignment() && a.length() <= threshold ||
                 b.isIdentityAlignment() && b.length() <= threshold
                );
   }

   /**
    * Returns the clamped source substring [start, end) with the same length, where source
    * characters aligned to target text inside any of the spans are replaced by spaces.
    */
   public static String deleteTargetSpans(final StringAlignment alignment, int start, int end,
                                          Collection<Span> spans) {
      start = Math.max(0, start);
      int sourceLen = alignment.getSource().length();
      end = Math.min(sourceLen, end);

      String result = alignment.getSource().substring(start, end);

      if (spans == null || spans.isEmpty()) {
         return result;
      }

      List<AtomicStringAlignment> list = alignment.project(start, end);
      StringBuilder sb = new StringBuilder(result);
      for (AtomicStringAlignment a : list) {
         int aleft = a.getTargetStart();
         int aright = a.getTargetEnd();
         for (Span span : spans) {
            int cleft = Math.max(span.getLeft(), aleft);
            int cright = Math.min(span.getRight(), aright);
            if (cleft < cright) {
               // A span covering the whole target side blanks the entire source range of that
               // alignment. Partial coverage blanks characters only for identity alignments;
               // partially covered non-identity alignments are left as they are.
               if (cleft == aleft && cright == aright) {
                  int right = a.getSourceEnd();
                  for (int pos = a.getSourceStart(); pos < right; pos++) {
                     // Converts an absolute source position into an index in the substring.
                     sb.setCharAt(pos - start, ' ');
                  }
               }
               else if (a.isIdentityAlignment()) {
                  for (int pos = cleft; pos < cright; pos++) {
                     int spos = a.inverseMap(pos) - start;
                     if (0 <= spos && spos < sb.length()) {
                        sb.setCharAt(spos, ' ');
                     }
                  }
               }
            }
         }
      }

      return sb.toString();
   }
}

package com.id.shared.text;

import com.id.shared.visitors.Collector;

/**
 * Exposes source [left, right) of base as its own source starting at 0; the target is the base's.
 */
public class SubStringAlignment extends AbstractStringAlignment {
   final String source;
   private final StringAlignment base;
   private final int left;
   private final int right;

   public SubStringAlignment(StringAlignment base, int left, int right) {
      super();
      if (base == null)
         throw new IllegalArgumentException("base == null");
      if (left < 0)
         throw new IllegalArgumentException("left = " + left + " < 0");
      if (left > right)
         throw new IllegalArgumentException("left = " + left + " > " + right + " = right");
      String source = base.getSource();
      int sourceLength = source.length();
      if (right > sourceLength)
         throw new IllegalArgumentException(
            "right = " + right + " > " + sourceLength + " = base.getSource().length()");
      this.base = base;
      this.left = left;
      this.right = right;
      // The full range reuses the base string instance. isIdentityAlignment depends on that
      // reference equality, so only a full-range view of an identity base is identity.
      this.source = (left == 0 && right == sourceLength) ? source : source.substring(left, right);
   }

   /**
    * Return the encoded alignment source.
    *
    * @return
    */
   @Override
   public String getSource() {
      return source;
   }

   /**
    * Return The decoded source which the source was aligned with.
    *
    * @return
    */
   @Override
   public String getTarget() {
      return base.getTarget();
   }

   /**
    * Return the maximum left target position
    *
    * @return
    */
   @Override
   public int getTargetStart() {
      return base.getTargetStart();
   }

   /**
    * Return the maximum right target position.
    *
    * @return
    */
   @Override
   public int getTargetEnd() {
      return base.getTargetEnd();
   }


   /**
    * Return true if this alignment is but an identity alignment.
    *
    * @return
    */
   @Override
   public boolean isIdentityAlignment() {
      return getSource() == base.getSource() && base.isIdentityAlignment();
   }

   /**
    * Maps the position in source text to the position of the equivalent text in the decoded text, if any.
    * This method returns -1 when the specified index in the source string cannot be mapped.
    *
    * @param pos
    * @return
    */
   @Override
   public int map(int pos) {
      // pos is in this source's coordinates, and pos == right maps the end position. For example,
      // with left=5 and right=10, map(5) returns base.map(10) and map(6) returns -1.
      if (pos < 0)
         return -1;
      pos += left;
      if (pos > right)
         return -1;
      return base.map(pos);
   }

   /**
    * Project the source span relatively to the source alignment onto the target alignment.
    * Note that this operation may generate a loss of style.
    * <p>For instance:</p>
    *
    * <pre>
    * {@code
    *
    *       10        20        30       40        50
    * 0456789012345678901234567890123456789012345678901234567890
    * ----------------------------------------------------------
    *       no new Employee(

    *         #ne(
    * }
    *
    * Potential issue regarding the loss of style (#ne is not an inner alignment)
    *
    *
    * @param start      The start of the span in source coordinates
    * @param end        The end of the span in source coordinates
    * @param collector  The collector to add the results to
    * @return           The number of alignments added to the result
    */
   @Override
   public int project(int start, int end, Collector<AtomicStringAlignment> collector) {
      start = Math.max(start, getSourceStart());
      end = Math.min(end, getSourceEnd());

      // An empty span after clamping never reaches the base.
      if (start >= end) return 0;

      Collector filtered = new Collector<AtomicStringAlignment>() {
         @Override
         public boolean add(AtomicStringAlignment o) {

            // Shift the base alignment's source positions back into this sub-alignment's coordinates
            AtomicStringAlignment result =
               new SpanAlignment(SubStringAlignment.this,
                                  o.isIdentityAlignment(),
                                  o.isFuzzy(),
                                  o.getSourceStart() - left, o.getSourceEnd() - left,
                                  o.getTargetStart(), o.getTargetEnd());
            return collector.add(result);
         }

         @Override
         public boolean done() {
            return collector.done();
         }

         @Override
         public int size() {
            return collector.size();
         }
      };
      // Shifts into base coordinates; the wrapper above shifts results back. For example, with
      // left=5, [2,4) is asked of base as [7,9).
      return base.project(left + start, left + end, filtered);
   }

   @Override
   protected void appendParameters(StringBuilder appendable) {
      int l0 = appendable.length();
      super.appendParameters(appendable);
      // The separator is only written when the superclass wrote parameters.
      if (appendable.length() > l0)
         appendable.append(",");
      appendable.append(left).append(",").append(right);
   }

   @Override
   public void appendTo(int depth, StringBuilder appendable) {
      appendSummary(appendable);
      tab(depth + 1, appendable);
      base.appendTo(depth + 1, appendable);
   }
}

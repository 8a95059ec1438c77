package com.id.shared.text;

import com.id.shared.visitors.Collector;

/**
 * Restricts base to source [start, end) while keeping base's source string and coordinates, unlike
 * SubStringAlignment, which shifts to 0.
 */
public class WindowStringAlignment extends AbstractStringAlignment {
   private final StringAlignment base;
   private final int start;
   private final int end;

   public WindowStringAlignment(StringAlignment base, int start, int end) {
      super();
      if (base == null)
         throw new IllegalArgumentException("base == null");
      if (start < 0)
         throw new IllegalArgumentException("start = " + start + " < 0");
      if (start > end)
         throw new IllegalArgumentException("start = " + start + " > " + end + " = end");
      if (end > base.getSource().length())
         throw new IllegalArgumentException(
            "right = " + end + " > " + base.getSource().length() + " = base.getSource().length()");
      this.base = base;
      this.start = start;
      this.end = end;
   }

   /**
    * Return the encoded alignment source.
    *
    * @return
    */
   @Override
   public String getSource() {
      return base.getSource();
   }

   @Override
   public int getSourceStart() {
      return start;
   }

   @Override
   public int getSourceEnd() {
      return end;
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
      // Identity only when the window covers the entire base source.
      return start == 0 && end == base.getSource().length() && base.isIdentityAlignment();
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
      // No shift: positions outside the window give -1, and end itself is mapped.
      return (pos < start || pos > end) ? -1 : base.map(pos);
   }

   /**
    * Project the source span relatively to the source alignment onto the target alignment.
    * Note that this operation may generate a loss of style.
    * <p>For instance:</p>
    * <pre>
    * {@code
    * <p>    10        20        30       40        50</p>
    * <p>0456789012345678901234567890123456789012345678901234567890</p>
    * <p>----------------------------------------------------------</p>
    * <p>      no new Employee(</p>
    * <p>
    *      #ne(<p>}
    * Potential issue regarding the loss of style (#ne is not an inner alignment)
    *
    * @param start
    * @param end
    * @return
    */
   @Override
   public int project(int start, int end, Collector<AtomicStringAlignment> collector) {
      start = Math.max(start, getSourceStart());
      end = Math.min(end, getSourceEnd());
      // Delegates without shifting, so the collector receives base's alignments directly, clamped
      // to the window.
      return base.project(start, end, collector);
   }

   @Override
   protected void appendParameters(StringBuilder appendable) {
      int l0 = appendable.length();
      super.appendParameters(appendable);
      if (appendable.length() > l0)
         appendable.append(",");
      appendable.append(start).append(",").append(end);
   }

   @Override
   public void appendTo(int depth, StringBuilder appendable) {
      appendSummary(appendable);
      tab(depth + 1, appendable);
      base.appendTo(depth + 1, appendable);
   }
}

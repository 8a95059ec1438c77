/*
 * Builds one alignment out of pieces: each added sub-alignment is wrapped in an
 * OffsetStringAlignment at a given offset and kept in insertion order, while the overall target
 * range grows to span every piece. Offsets must not move backwards past the end of the previous
 * piece. The source string is not derived from the pieces; it must be supplied separately through
 * setSource.
 */
package com.id.shared.text;

import java.util.ArrayList;
import java.util.List;

public class UnionAlignment extends AbstractPartitionedAlignment {
   private final List<StringAlignment> alignments = new ArrayList<>();
   private String source;
   private final String target;
   private int targetStart;
   private int targetEnd;
   /**
    * End of the last added piece's source span at its offset; the next offset must be at least
    * this.
    */
   private int currentOffset;

   public UnionAlignment(String target) {
      super();
      this.target = target;
      this.targetStart = 0;
      this.targetEnd = 0;
      this.currentOffset = 0;
   }

   public void setSource(String source) {
      this.source = source;
   }

   public StringAlignment addSubAlignment(StringAlignment alignment, int offset) {
      // For example, a piece spanning source 2..7 added at offset 10 sets currentOffset to 15, so
      // a later offset of 14 is rejected.
      if (offset < currentOffset)
         throw new IllegalArgumentException(
            "Cannot add sub alignment at offset " + offset + " before " + currentOffset);
      OffsetStringAlignment subAlignment =
         new OffsetStringAlignment(alignment, offset, UnionAlignment.this);
      currentOffset = offset + alignment.getSourceEnd() - alignment.getSourceStart();
      // The first piece sets the range outright; otherwise min with the initial 0 would pin
      // targetStart at 0.
      if (alignments.isEmpty()) {
         targetStart = subAlignment.getTargetStart();
         targetEnd = subAlignment.getTargetEnd();
      }
      else {
         targetStart = Math.min(targetStart, subAlignment.getTargetStart());
         targetEnd = Math.max(targetEnd, subAlignment.getTargetEnd());
      }
      alignments.add(subAlignment);
      return subAlignment;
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
   public int getTargetStart() {
      return targetStart;
   }

   @Override
   public int getTargetEnd() {
      return targetEnd;
   }

   @Override
   public boolean isIdentityAlignment() {
      return false;
   }

   @Override
   public int size() {
      return alignments.size();
   }

   @Override
   public StringAlignment getSubAlignment(int index) {
      // An index out of range yields null instead of throwing.
      return (index < 0 || index >= alignments.size()) ? null : alignments.get(index);
   }

   @Override
   protected void appendParameters(StringBuilder appendable) {
      appendable.append(size());
   }
}

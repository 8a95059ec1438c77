package com.id.shared.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Keine vernünftige Abhandlung, falls ein Schreiben nicht gelingen sollte oder als fehlgeschlagen definiert
 * nach einer Exception.
 *
 */
public abstract class SequenceOutputStream extends OutputStream {
  /**
   * capacity is the number of bytes the block may still take; reaching 0 closes it and asks next()
   * for a successor.
   */
  protected static class Block {
    final OutputStream out;
    public long capacity;
    public int index;

    public Block(OutputStream out, int index, long capacity) {
      this.out = out;
      this.capacity = capacity;
      this.index = index;
    }
  }

  private Block block = null;

  protected SequenceOutputStream() {
    super();
  }

  public void write(byte[] b, int off, int len) throws IOException {
    if(block == null) block = next(block);
    // With no first block, the data is dropped without error.
    if(block == null) return;
    while(len > 0 && block != null) {
      // The minimum with an int length always fits in an int. A write of 10 bytes into a block
      // with capacity 4 puts 4 there and 6 into the next block.
      int l = (int) Math.min(len, block.capacity);
      block.out.write(b, off, l);
      block.capacity -= l;
      len -= l;
      off += l;
      swapIfNeeded();
    }
  }

  public void write(int b) throws IOException {
    if(block == null) block = next(block);
    if(block == null) return;
    block.out.write(b);
    block.capacity -= 1;
    swapIfNeeded();
  }

  private void swapIfNeeded() throws IOException {
    if(block == null) return;
    else if(block.capacity > 0) return;
    // The full block is closed before next() is asked, and next() gets it to derive the successor.
    block.out.close();
    block = next(block);
  }

  public void flush() throws IOException {
    if(block != null) block.out.flush();
  }

  public void close() throws IOException {
    if(block != null) {
      block.out.close();
      block = null;
    }
  }

  /**
   * Zum Erstellen eines nächster Stream für die Teilung der gesamten auszugebenden Daten.
   * null -> Es werden keine mehr Daten geschrieben oder solange Parent.next(null) nicht null liefert.
   * @param block
   * @return Wenn null, so wird dies durch Aufrufer so interpretiert, dass kein Nachfolger Daten mehr
   *         benötig werden.
   *
   * @throws java.io.IOException
   */
  protected abstract Block next(Block block) throws IOException;
}

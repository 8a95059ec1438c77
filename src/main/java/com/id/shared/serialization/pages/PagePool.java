/*
 * Keeps an in-memory pool of typed pages laid out back to back in one binary file, each page as a
 * 5-byte header (length, then a type byte) followed by its data. addPage places each page at the
 * running lastOffset, and two insertion-ordered maps find pages by offset and offsets by page. A
 * registry from type byte to class lets loadFromFile rebuild pages through newPage, so every page
 * class in a file must be registered before loading. Saving writes each page at its recorded
 * offset, either from one buffer holding the whole pool or page by page into a temporary file.
 * deserializePage reads a page's header through a per-thread RandomAccessFile on the loaded file,
 * and destroy closes every such reader.
 */
package com.id.shared.serialization.pages;

import com.id.shared.app.progress.ProgressListener;
import com.id.shared.serialization.exceptions.PageTypeAlreadyExistsException;
import com.id.shared.serialization.exceptions.PageTypeNotRegisteredException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PagePool
{
  private static final Logger logger = LoggerFactory.getLogger(PagePool.class);

  /**
   * Chunk length fillBuffer asks for in each read call, 16 KiB.
   */
  private static final int BUFFER_SIZE = 16 * 1024;

  /**
   * Set by loadPage to the last page of the version type met while loading; reset to null at the
   * start of each load.
   */
  private InfoPage versionPage;

  /**
   * Maps a page type byte to the class newPage instantiates; registerPageClass refuses a byte that
   * already has a class.
   */
  final private Map<Byte, Class> pageTypes;

  /**
   * Both maps get the same entries in the same order, and offsets only grow, so iterating either
   * visits pages in ascending offset order.
   */
  final private Map<Integer, Page> offsetToPages;
  final private Map<Page, Integer> pagesToOffset;
  /**
   * Next free header position, which is also the total byte size of the pool; each page advances
   * it by its size plus the 5 header bytes.
   */
  private       int                 lastOffset;
  /**
   * Listener per page class, handed only to pages created while loading.
   */
  private final Map<Class, ProgressListener> progressListeners = new HashMap<Class, ProgressListener>();

  /**
   * File the pool was last loaded from; getRandomAccessFile opens readers on it.
   */
  private File pageFile = null;

  /**
   * One reader per thread, so seeks made by one thread never move another thread's file position.
   */
  private final ThreadLocal<RandomAccessFile> randomAccessFile = new ThreadLocal<RandomAccessFile>();

  /**
   * Every reader opened by any thread, kept so destroy can close them all; created and changed
   * only while holding this pool's monitor.
   */
  private Set<RandomAccessFile> randomAccessFiles = null;

  public PagePool()
  {
    lastOffset = 0;
    offsetToPages = new LinkedHashMap<Integer, Page>();
    pagesToOffset = new LinkedHashMap<Page, Integer>();
    pageTypes = new HashMap<Byte, Class>();
    versionPage = null;
    try
    {
      // Registered at construction so info pages can always be created by newPage; failures are
      // only printed.
      registerPageClass(InfoPage.class);
    } catch (PageTypeAlreadyExistsException e)
    {
      e.printStackTrace();
    } catch (InstantiationException e)
    {
      e.printStackTrace();
    } catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Example: on an empty pool a page of size 100 lands at offset 0 and lastOffset becomes 105, so
   * the next header starts at 105. The size is taken once here, so the slot does not grow if the
   * page does later. Null is ignored.
   */
  public void addPage(final Page page)
  {
    if (page == null)
    {
      return;
    }
    page.setPool(this);
    final Integer offset = Integer.valueOf(lastOffset);
    offsetToPages.put(offset, page);
    pagesToOffset.put(page, offset);
    lastOffset += (page.getPageSize() + 5);
  }

  /**
   * Used while loading, with the size taken from the file header instead of getPageSize.
   */
  private void addPage(final Page page, final int size)
  {
    page.setPool(this);
    final Integer offset = Integer.valueOf(lastOffset);
    offsetToPages.put(offset, page);
    pagesToOffset.put(page, offset);
    lastOffset += (size + 5);
  }

  public int getPageCount()
  {
    return offsetToPages.size();
  }

  public int size()
  {
    return lastOffset;
  }

  /**
   * The argument is the byte offset of a page header, not an ordinal; any other value gives null.
   */
  public Page getPage(final int index)
  {
    return offsetToPages.get(index);
  }

  /**
   * Returns -1 both for null and for a page that was never added.
   */
  public int getOffset(final Page page)
  {
    if (page == null)
    {
      return -1;
    }
    final Integer offset = pagesToOffset.get(page);
    if (offset != null)
    {
      return offset;
    }
    return -1;
  }

  public void saveToFile(final String fileName)
  {

    logger.info("Allocating " + lastOffset + " bytes for saving page pool... ");

    // The whole file is built in memory at once, sized by lastOffset, so each page's serialized
    // bytes must fit the slot reserved for it by addPage.
    final byte[] buffer = new byte[lastOffset];
    int pageNum = 0;
    // each page is stored as: 4-byte size, 1-byte type, page data
    for (final Page page : pagesToOffset.keySet())
    {
      int offset = pagesToOffset.get(page);
      final byte[] data = page.serialize();
      SerializeUtils.putInteger(buffer, offset, page.getPageSize());
      buffer[offset + 4] = page.type();
      System.arraycopy(data, 0, buffer, offset + 5, data.length);
      ++pageNum;
    }
    final File target = new File(fileName);
    // A failed delete is only logged; writing then goes ahead on the existing file.
    if (target.exists() && !target.delete())
    {
      logger.error("PagePool: target file already exists and cannot be deleted: " + target);
    }
    try
    {
      final RandomAccessFile rwf = new RandomAccessFile(fileName, "rw");
      try
      {
        rwf.seek(0);
        rwf.write(buffer, 0, buffer.length);
      } finally
      {
        rwf.close();
      }

      LoggerFactory.getLogger(getClass()).info(buffer.length + " bytes in " + pageNum + " pages written to <" + fileName + ">");
    } catch (Exception e)
    {
      // The failure is logged and rethrown unchecked.
      logger.error("Failed to save " + buffer.length + " bytes in " + pageNum + " pages written to <" + fileName + ">", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Holds only one page's bytes at a time, seeking to each page's recorded offset in fileName plus
   * ".tmp". The target is replaced only after every page was written and the temporary file
   * closed.
   */
  public void saveToFileMemoryEfficiently(final String fileName) throws IOException
  {
    final String tmpName = fileName + ".tmp";
    final File tmpFile = new File(tmpName);
    // Reused for every page's header.
    final byte[] header = new byte[5];
    final RandomAccessFile rwf = new RandomAccessFile(tmpFile, "rw");
    int pageNum = 0;
    try
    {
      for (final Map.Entry<Page, Integer> entry : pagesToOffset.entrySet())
      {
        final Page page = entry.getKey();
        final int offset = entry.getValue();
        final byte[] data = page.serialize();
        SerializeUtils.putInteger(header, 0, page.getPageSize());
        header[4] = page.type();
        rwf.seek(offset);
        rwf.write(header, 0, header.length);
        rwf.seek(offset + 5);
        rwf.write(data, 0, data.length);
        ++pageNum;
      }
    } finally
    {
      rwf.close();
    }
    final File target = new File(fileName);
    if (target.exists() && !target.delete())
    {
      logger.error("PagePool: target file already exists and cannot be deleted: " + target);
    }
    // Renaming can fail, for example when the old target could not be deleted; the temporary file
    // is then left behind and an IOException thrown.
    if (!tmpFile.renameTo(target))
    {
      throw new IOException("PagePool: cannot rename <" + tmpFile + "> to <" + target + ">");
    }
    LoggerFactory.getLogger(getClass()).info(((float) target.length() / (1024 * 1024)) + " MB in " + pageNum + " pages written to <" + fileName + ">");
  }

  /**
   * Writes one info page as a standalone header and data block at the stream's current position,
   * with data.length as the size field.
   */
  public void writeInfoPage(final FileOutputStream fs, final InfoPage page)
  {
    final byte[] data = page.serialize();
    try
    {
      final byte[] buffer = new byte[data.length + 5];
      SerializeUtils.putInteger(buffer, 0, data.length);
      buffer[4] = page.type();
      System.arraycopy(data, 0, buffer, 5, data.length);
      fs.write(buffer);
    } catch (final IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Reads a block as written above; returns null when the type byte is not the version type or the
   * size is outside 1 to 319999. Exceptions are printed, not thrown.
   */
  public InfoPage readInfoPage(final FileInputStream fs)
  {
    InfoPage page = null;
    try
    {
      final byte[] sizeType = new byte[5];
      fs.read(sizeType, 0, 5);
      final int size = SerializeUtils.getInteger(sizeType, 0);
      final byte type = sizeType[4];
      if (type != Page.TYPE_VERSION || (size <= 0) || (size >= 320000))
      {
        return null;
      }
      final byte[] buffer = new byte[size];
      fs.read(buffer, 0, size);
      page = (InfoPage) newPage(type);
      page.deserialize(buffer);
    } catch (final Exception e)
    {
      e.printStackTrace();
    }
    return page;
  }

  /**
   * Parses only the first block of the file from its first 32 KiB, returning it when it has the
   * version type and fits that limit, otherwise null.
   */
  public InfoPage loadInfoPageFromFile(final String fileName)
  {
    try (RandomAccessFile raf = new RandomAccessFile(new File(fileName).getAbsoluteFile(), "r"))
    {
      final byte[] buffer = new byte[32 * 1024]; // 32 KByte ausreichend
      raf.seek(0);
      raf.read(buffer, 0, 32 * 1024);

      int offset = 0;
      final int length = SerializeUtils.getInteger(buffer, offset);

      final byte type = buffer[offset + 4];

      if (length > (32 * 1024))
      {
        System.out.println("INFOBLOCK: length exceeds maximum size (" + length + ")");
        return null;
      }

      if (type == Page.TYPE_VERSION)
      {
        final byte[] infoBlock = new byte[length];
        System.arraycopy(buffer, offset + 5, infoBlock, 0, length);
        final Page page = newPage(type);
        page.deserialize(infoBlock);
        return (InfoPage) page;
      } else
      {
        System.out.println("INFOBLOCK: first block is no info block.");
        return null;
      }
    } catch (final Exception e)
    {
      logger.error("Cannot load info page from <" + fileName + ">", e);
    }
    return null;
  }

  /**
   * Overwrites the start of an existing file with the info block; its length must equal that of
   * the block it replaces, or the following page headers no longer line up.
   */
  public void writeInfoPage(final String fileName, final InfoPage page)
  {
    try
    {
      final RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
      try
      {
        final byte[] data = page.serialize();
        final byte[] buffer = new byte[data.length + 5];
        SerializeUtils.putInteger(buffer, 0, data.length);
        buffer[4] = page.type();
        System.arraycopy(data, 0, buffer, 5, data.length);
        raf.seek(0);
        raf.write(buffer);
      } finally
      {
        raf.close();
      }
    } catch (final Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public void loadFromFile(final String fileName)
  {
    loadFromFile(fileName, null);
  }

  /**
   * Clears the pool first, so a missing or unreadable file leaves it empty or partly filled. If a
   * page type in the file is unregistered, newPage throws, loading stops, the error is printed and
   * pages read so far stay in the pool.
   */
  public void loadFromFile(final String fileName, final ProgressListener progressListener)
  {
    final File file = new File(fileName).getAbsoluteFile();
    pagesToOffset.clear();
    offsetToPages.clear();
    versionPage = null;
    lastOffset = 0;
    if (file.exists())
    {
      // The whole file is read into one array, so its length must fit an int.
      final byte[] buffer = new byte[(int) file.length()];
      try
      {
        if (progressListener != null)
        {
          progressListener.setMessage("initialising");
        }
        final RandomAccessFile raf = new RandomAccessFile(file, "r");
        try
        {
          fillBuffer(raf, buffer);
          if (progressListener != null)
          {
            progressListener.setProgressMin(0);
            progressListener.setProgressMax(buffer.length - 1);
            progressListener.setMessage("working");
          }
          // Set before parsing so pages created during the load can reach the file through
          // getPageFile or getRandomAccessFile.
          setPageFile(file);
          int offset = 0;
          // Each loadPage call returns the offset of the next header.
          while (offset < (buffer.length - 1))
          {
            offset = loadPage(offset, buffer, progressListener);
          }
        } finally
        {
          raf.close();
        }
        // Set to the file length so pages added afterwards are placed after the loaded ones.
        lastOffset = buffer.length;
        if (progressListener != null)
        {
          progressListener.setProgress(lastOffset);
          progressListener.setMessage("ready");
        }
      } catch (final Exception e)
      {
        if (progressListener != null)
        {
          progressListener.setMessage("error");
        }
        e.printStackTrace();
      }
    } else
    {
      System.out.println("File not exists (" + fileName + "->" + file.getAbsolutePath() + ")");
    }
  }

  /**
   * Example: a header at offset 0 with length 100 gives a page whose data offset is 5, holding
   * bytes 5 to 104, and returns 105 as the next header offset.
   */
  private int loadPage(final int offset, final byte[] buffer, final ProgressListener progressListener) throws PageTypeNotRegisteredException, InstantiationException, IllegalAccessException
  {
    int currentOffset = offset;
    // page header: 4-byte length followed by 1-byte page type
    final int blockLength = SerializeUtils.getInteger(buffer, currentOffset);
    final byte pageType = buffer[currentOffset + 4];

    if (logger.isDebugEnabled())
    {
      logger.debug("pageType: " + pageType + ", offset= " + currentOffset + ", size= " + blockLength + ", bufferSize= " + buffer.length);
    }

    final Page page = newPage(pageType);
    page.setPageOffset(currentOffset + 5);
    page.setPool(this);

    final ProgressListener pageListener = progressListeners.get(page.getClass());
    if (pageListener != null)
    {
      page.setProgressListener(pageListener);
    }

    // Pages using the page file get the shared buffer with start and end positions; others get a
    // copy of just their own bytes.
    if (page.isUsePageFile())
    {
      page.deserialize(buffer, currentOffset + 5, currentOffset + 5 + blockLength);
    } else
    {
      final byte[] data = new byte[blockLength];
      System.arraycopy(buffer, currentOffset + 5, data, 0, blockLength);
      page.deserialize(data);
    }

    // The size from the header, not getPageSize, keeps offsets in step with the file.
    addPage(page, blockLength);
    if (pageType == Page.TYPE_VERSION)
    {
      versionPage = (InfoPage) page;
    }

    currentOffset += blockLength + 5;

    if (progressListener != null)
    {
      progressListener.setProgress(currentOffset);
    }

    return currentOffset;
  }

  /**
   * Reads in 16 KiB chunks, shortening the last to what remains: for 40000 bytes the chunks are
   * 16384, 16384 and 7232. An empty file asks for zero bytes once. Throws IOException when the
   * summed read counts differ from the buffer length.
   */
  private void fillBuffer(final RandomAccessFile raf, final byte[] buffer) throws IOException
  {
    final int totalSize = buffer.length;
    int position = 0;
    int bufferSize = BUFFER_SIZE;
    int summaryReadBytes = 0;
    raf.seek(0);
    do
    {
      if (position + bufferSize >= totalSize)
      {
        bufferSize = totalSize - position;
      }
      final int readBytes = raf.read(buffer, position, bufferSize);
      position += bufferSize;
      summaryReadBytes += readBytes;
    }
    while (position < totalSize);
    if (summaryReadBytes != totalSize)
    {
      throw new IOException("incomplete: " + summaryReadBytes + " of " + totalSize + " bytes read from file<" + raf + ">!");
    }
  }

  private Logger getLogger()
  {
    return LoggerFactory.getLogger(getClass());
  }

  /**
   * Creates a throwaway instance through the no-argument constructor only to learn its type byte,
   * which is returned.
   */
  public byte registerPageClass(final Class pageClass) throws PageTypeAlreadyExistsException, InstantiationException, IllegalAccessException
  {
    final Page page = (Page) pageClass.newInstance();
    final byte pageType = page.type();
    if (pageTypes.get(pageType) != null)
    {
      throw new PageTypeAlreadyExistsException(pageType, pageClass);
    }
    pageTypes.put(pageType, pageClass);
    return pageType;
  }

  /**
   * Leaves a null mapping, so newPage then throws for that byte and the type may be registered
   * again.
   */
  public byte unregisterPageType(final Class pageClass) throws PageTypeNotRegisteredException, InstantiationException, IllegalAccessException
  {
    final Page page = (Page) pageClass.newInstance();
    final byte pageType = page.type();
    if (pageTypes.get(pageType) != null)
    {
      pageTypes.put(pageType, null);
      return pageType;
    }
    throw new PageTypeNotRegisteredException(pageType);
  }

  /**
   * Each call makes a new instance that is not placed in the pool; addPage does that.
   */
  public Page newPage(final byte pageType) throws PageTypeNotRegisteredException, InstantiationException, IllegalAccessException
  {
    final Class pageClass = pageTypes.get(pageType);
    if (pageClass != null)
    {
      final Page page = (Page) pageClass.newInstance();
      page.setPool(this); // pool never get the page (weak semantic)
      return page;
    }
    throw new PageTypeNotRegisteredException(pageType);
  }

  /**
   * Linear scan in offset order; the result is empty, never null, when nothing matches.
   */
  public Collection<Page> getPagesWithType(final byte pageType)
  {
    final Iterator<Page> i = pagesToOffset.keySet().iterator();
    final List<Page> result = new ArrayList<Page>();
    while (i.hasNext())
    {
      final Page page = i.next();
      if (page.type() == pageType)
      {
        result.add(page);
      }
    }
    return result;
  }

  /**
   * Sample page type with type byte 0x70 that must be registered before use. It writes the key and
   * then both strings, and reads back a length integer before each string's characters, printing
   * every value read.
   */
  public static class MyPage extends Page
  {
    private long key;
    private String message1;
    private String message2;

    public long getKey()
    {
      return key;
    }

    public void setKey(long key)
    {
      this.key = key;
    }

    public String getMessage1()
    {
      return message1;
    }

    public void setMessage1(String message1)
    {
      this.message1 = message1;
    }

    public String getMessage2()
    {
      return message2;
    }

    public void setMessage2(String message2)
    {
      this.message2 = message2;
    }

    @Override
    protected void serializeImpl()
    {
      putLong(getLastFreeOffset(), key);
      putString(getLastFreeOffset(), message1);
      putString(getLastFreeOffset(), message2);
    }

    @Override
    protected void deserializeImpl()
    {
      key = getLong(getLastReadOffset());
      System.out.println("Key: " + key);
      int tmpMessage1Length = getInteger(getLastReadOffset());
      System.out.println("Message1 Length: " + tmpMessage1Length);
      message1 = getString(getLastReadOffset(), tmpMessage1Length);
      System.out.println("Message1 " + message1);
      int tmpMessage2Length = getInteger(getLastReadOffset());
      System.out.println("Message2 Length: " + tmpMessage2Length);
      message2 = getString(getLastReadOffset(), tmpMessage2Length);
      System.out.println("Message2 " + message2);
    }

    @Override
    public int getPageSize()
    {
      // Counts 8 bytes for the key, 4 for each string's length field and one per character; both
      // messages must be non-null.
      return 8 + message1.length() + message2.length() + 4 + 4;
    }

    @Override
    public byte type()
    {
      return (byte) 0x70;
    }
  }

  public InfoPage getVersionPage()
  {
    return versionPage;
  }

  /**
   * Returns the match with the lowest offset, or null.
   */
  public Page getFirstPageOfType(final byte type)
  {
    for (final Page page : pagesToOffset.keySet())
    {
      if (page.type() == type)
      {
        return page;
      }
    }

    return null;
  }

  /**
   * Takes effect only for pages created by a later loadFromFile; a second call for the same class
   * replaces the listener.
   */
  public void registerProgressListenerForPageClass(final Class pageClass, final ProgressListener progressListener)
  {
    progressListeners.put(pageClass, progressListener);
  }

  public File getPageFile()
  {
    return pageFile;
  }

  public void setPageFile(final File pageFile)
  {
    this.pageFile = pageFile;
  }

  /**
   * Opens a new reader when the calling thread has none or its channel is closed, as after
   * destroy. Returns null when no page file is set or opening fails.
   */
  public RandomAccessFile getRandomAccessFile()
  {
    RandomAccessFile raf = randomAccessFile.get();
    if ((raf == null || !raf.getChannel().isOpen()) && pageFile != null)
    {
      try
      {
        raf = new RandomAccessFile(pageFile, "r");
        synchronized (this)
        {
          if (randomAccessFiles == null)
          {
            randomAccessFiles = new HashSet<RandomAccessFile>();
          }
          randomAccessFiles.add(raf);
        }
        randomAccessFile.set(raf);
      } catch (final IOException e)
      {
        getLogger().error("Cannot open random access file for <" + pageFile + ">", e);
        raf = null;
      }
    }
    return raf;
  }

  /**
   * Closes the readers of all threads. A close failure is rethrown unchecked, leaving the
   * remaining readers open and the set uncleared.
   */
  public synchronized void destroy()
  {
    if (randomAccessFiles != null && !randomAccessFiles.isEmpty())
    {
      int count = 0;
      for (final RandomAccessFile raf : randomAccessFiles)
      {
        try
        {
          raf.close();
          ++count;
        } catch (IOException e)
        {
          throw new RuntimeException("Unerwarteter Fehler beim Freigeben eines RandomAccessFile", e);
        }
      }
      randomAccessFiles.clear();
      getLogger().info(count + " random access files for <" + pageFile + "> closed.");
    }
  }

  /**
   * Checks that the class registered for the stored type byte is the page's class or a superclass
   * of it, points the page at its data in the page file with the block length as read limit, and
   * returns the next header offset: a header at 105 with length 40 gives data offset 110 and
   * returns 150.
   */
  public int deserializePage(final Page page, final int offset)
  {
    // offset points at the page header; the page data starts 5 bytes later
    final RandomAccessFile raf = getRandomAccessFile();
    final Integer blockLength = SerializeUtils.getInteger(raf, offset, 0);
    byte pageType;
    try
    {
      raf.seek(offset + 4);
      pageType = raf.readByte();
    } catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    final Class pageClass = pageTypes.get(pageType);
    if (pageClass != null && pageClass.isAssignableFrom(page.getClass()))
    {
      page.setPool(this);
      page.setUsePageFile(true);
      page.setPageOffset(offset + 5);
      page.setReadLimit(blockLength);
      page.deserializeImpl();
      return offset + blockLength + 5;
    } else
    {
      throw new RuntimeException("unregistered page class " + page.getClass().getName() + (pageClass == null ? "" : (", expected: " + pageClass.getName())));
    }
  }

  /**
   * Closes the readers when the pool is garbage collected without destroy having been called.
   */
  @Override
  protected void finalize() throws Throwable
  {
    destroy();
    super.finalize();
  }
}

/*
 * Checks the page serialization layer: UTF-8 strings stored at an odd buffer offset, an
 * IntegerSetPage read back from the middle of a larger buffer, and a PagePool saved to a file and
 * loaded into a second pool. The loading pool registers the same page classes as the saving one
 * before loadFromFile. Load progress is captured by a dynamic proxy of ProgressListener that
 * records only the setMessage texts.
 */
package com.id.shared.serialization.pages;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.id.shared.app.progress.ProgressListener;

class PagePoolTest
{
	@Test
	void utf8RoundTripAtAnUnalignedOffset()
	{
		// main is run with no arguments first, so it must not throw.
		SerializeUtils.main(new String[0]);
		String text = "Krasser unicode String \u00f6\u00e4\u00fc\u00b5 \u06b0sd";
		byte[] buffer = new byte[1024];
		// Offset 343 is odd and not word aligned; the string mixes one-, two- and multi-byte UTF-8
		// characters.
		SerializeUtils.putUnicodeString(buffer, 343, text);
		assertEquals(text, SerializeUtils.getUnicodeString(buffer, 343));
	}

	@Test
	void integerSetPageReadFromASliceCanBeWrittenAgain()
	{
		IntegerSetPage ints = new IntegerSetPage();
		ints.addIntegers(new int[] { 5, 6 });
		byte[] buffer = new byte[16];
		// The two integers serialize to the 8 bytes copied here, placed at offset 4 so deserialize
		// has to honour its offset and length.
		System.arraycopy(ints.serialize(), 0, buffer, 4, 8);

		IntegerSetPage back = new IntegerSetPage();
		// The preemptive timeout fails the test instead of hanging if deserialize never ends on a
		// slice.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> back.deserialize(buffer, 4, 8));
		assertArrayEquals(new int[] { 5, 6 }, back.getIntegersAsArray());
		assertArrayEquals(ints.serialize(), back.serialize());
	}

	@Test
	void pagesAreWrittenToAFileAndReadBack(@TempDir Path dir) throws Exception
	{
		PagePool pool = new PagePool();
		pool.registerPageClass(PagePool.MyPage.class);
		pool.registerPageClass(IntegerSetPage.class);
		PagePool.MyPage page = new PagePool.MyPage();
		page.setKey(4711L);
		page.setMessage1("ab");
		page.setMessage2("xyz");
		pool.addPage(page);
		IntegerSetPage ints = new IntegerSetPage();
		// The duplicate 7 is stored once, so 7, 3, 1000 is read back in first-insertion order.
		for (int i : new int[] { 7, 3, 7, 1000 })
			ints.addInteger(i);
		pool.addPage(ints);
		String file = dir.resolve("pages.bin").toString();
		pool.saveToFile(file);

		PagePool loaded = new PagePool();
		loaded.registerPageClass(PagePool.MyPage.class);
		loaded.registerPageClass(IntegerSetPage.class);
		List<String> messages = new ArrayList<>();
		loaded.loadFromFile(file, (ProgressListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ProgressListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("setMessage"))
						messages.add((String) args[0]);
					// null is enough here, since the listener methods the load calls return
					// nothing the test uses.
					return null;
				}));

		assertEquals(2, loaded.getPageCount());
		PagePool.MyPage back = (PagePool.MyPage) loaded.getFirstPageOfType(page.type());
		assertEquals(4711L, back.getKey());
		assertEquals("xyz", back.getMessage2());
		IntegerSetPage intsBack = (IntegerSetPage) loaded.getFirstPageOfType((byte) IntegerSetPage.TYPE_INTEGER_SET_PAGE);
		assertArrayEquals(new int[] { 7, 3, 1000 }, intsBack.getIntegersAsArray());
		assertEquals(List.of("initialising", "working", "ready"), messages);

		// a file with an info page, then one without: the pool forgets the first file's info page
		PagePool versioned = new PagePool();
		InfoPage info = new InfoPage();
		info.setInfo("v1");
		versioned.addPage(info);
		String infoFile = dir.resolve("info.bin").toString();
		versioned.saveToFile(infoFile);
		loaded.loadFromFile(infoFile);
		assertEquals("v1", loaded.getVersionPage().getInfo());
		loaded.loadFromFile(file);
		assertNull(loaded.getVersionPage());
	}
}

/*
 * Drives the Importer framework end to end through a small subclass that turns each Item element
 * into a persistent Item in an ItemManager database. The subclass starts a transaction in
 * import_Init and commits it in import_End, so everything imported between those two calls is
 * committed once. import_Node returns the new object's id string for an Item and hands the given
 * parent id back for any other node. The tests check the listener events of a full run, a stop
 * requested during the first of several passes, and console logging when no log file can be
 * written.
 */
package com.id.shared.app.db_import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.shared.app.ItemManager;
import com.id.shared.app.persist.Item;
import com.id.shared.xml.XMLAttributes;
import com.poet.odmg.Extent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A caller's importer, run by ImporterWrapProgressor over a small XML file.
 */
class ImporterTest {

	/** A caller's importer: each Item element becomes a persistent Item with its external links. */
	static class ItemImporter extends Importer {
		private final ItemManager manager;

		ItemImporter(ItemManager manager, String xmlFileName) {
			super(manager, xmlFileName);
			this.manager = manager;
		}

		@Override
		public String[] getImportTypes() {
			return new String[] { "Items" };
		}

		@Override
		public void import_Init() {
			// The base class's set-up runs first; the transaction is started after it and stays
			// open until import_End commits it.
			super.import_Init();
			manager.start();
		}

		@Override
		public void import_End() {
			manager.commit();
		}

		@Override
		public String import_Node(Node node, String parentOID) {
			// Any other node, such as the Items root or an ExternalLink, creates nothing and
			// returns the parent id unchanged.
			if (!"Item".equals(node.getNodeName())) {
				return parentOID;
			}
			Element element = (Element) node;
			// A missing or non-numeric size attribute makes Integer.parseInt throw
			// NumberFormatException.
			Item item = new Item(element.getAttribute("name"), Integer.parseInt(element.getAttribute("size")));
			// The external links are attached before bind, so they are already on the item when it
			// is bound to the database.
			addExternalLinks(item, element);
			manager.bind(item);
			return manager.getObjectIDtoString(item);
		}
	}

	@Test
	void wrapProgressorImportsTheFileIntoTheDatabase(@TempDir Path dir) throws Exception {
		Path xml = dir.resolve("items.xml");
		Files.writeString(xml, "<Items><Item name=\"a\" size=\"1\">"
				+ "<ExternalLink linkName=\"doc\" linkType=\"2\" link=\"http://127.0.0.1/doc\"/></Item>"
				+ "<Item name=\"b\" size=\"4\"/></Items>");
		ItemManager cm = new ItemManager("j36-import");
		ItemImporter importer = new ItemImporter(cm, xml.toString());
		List<String> events = new ArrayList<>();
		importer.set_ImportListener(new AbstractImportListener() {
			@Override
			public void start(int max) {
				events.add("start " + max);
			}

			@Override
			public void step() {
				events.add("step");
			}

			@Override
			public void stop() {
				events.add("stop");
			}
		});

		new ImporterWrapProgressor(importer).start();

		// The listener must see start with a maximum of 4, exactly as many steps as that maximum,
		// and then a single stop; for a file with two Items the count is 4, not 2.
		assertEquals(List.of("start 4", "step", "step", "step", "step", "stop"), events);
		assertEquals(0, importer.get_Errors().getCount());
		// The import has committed by now, so a new transaction is started to read the stored
		// objects, and abort then ends it without writing anything.
		cm.start();
		assertEquals(2, cm.getObjectCount());
		Extent byName = cm.getElements();
		// Switching the extent to the name index lets findKey("b") position current() on that
		// Item, which must carry size 4.
		byName.setIndex("nameIdx");
		assertTrue(byName.findKey("b"));
		assertEquals(4, ((Item) byName.current()).size);
		cm.abort();
		cm.close();
	}

	@Test
	void stopDuringTheFirstPassEndsTheRemainingPasses(@TempDir Path dir) throws Exception {
		Path xml = dir.resolve("items.xml");
		Files.writeString(xml, "<Items><Item name=\"a\" size=\"1\"/><Item name=\"b\" size=\"4\"/></Items>");
		ItemManager cm = new ItemManager("j36-import-stop");
		ItemImporter importer = new ItemImporter(cm, xml.toString());
		// the user stops the import while the first of three passes runs
		importer.set_ImportListener(new AbstractImportListener() {
			@Override
			public void start(int max) {
			}

			@Override
			public void step() {
				importer.stop();
			}

			@Override
			public void stop() {
			}
		});

		importer.execute(3);

		// Abort status together with a single stored Item shows that the first Item was kept in
		// the database, while the second Item and the later passes were skipped.
		assertEquals(Importer.STATUS_ABORT, importer.getStatus());
		cm.start();
		assertEquals(1, cm.getObjectCount());
		cm.abort();
		cm.close();
	}

	@Test
	void consoleLogLeavesStandardOutputOpen(@TempDir Path dir) throws Exception {
		Path xml = dir.resolve("items.xml");
		Files.writeString(xml, "<Items><Item name=\"a\" size=\"1\"/></Items>");
		// neither the log file nor the temp folder can be written, so the log goes to the console
		String tmp = System.getProperty("java.io.tmpdir");
		// System.out and java.io.tmpdir are process-wide, so both are saved here and restored in
		// finally for the tests that run after this one.
		PrintStream stdout = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setProperty("java.io.tmpdir", dir.resolve("missing").toString());
		System.setOut(new PrintStream(console, true));
		try {
			ItemImporter importer = new ItemImporter(new ItemManager("j36-import-console"), xml.toString());
			importer.setLogFileName(dir.resolve("missing").resolve("items.log").toString());
			ImporterWrapProgressor progressor = new ImporterWrapProgressor(importer);
			progressor.addPatchXMLAttributes("Item", new XMLAttributes("size", "2"));
			progressor.start();

			// The console log must not close System.out: a println after the import has to succeed
			// and reach the captured stream, and checkError would report true if the stream had
			// been closed or had failed.
			System.out.println("after the import");
			assertFalse(System.out.checkError());
			assertTrue(console.toString().contains("Summary"), console.toString());
			assertTrue(console.toString().contains("after the import"), console.toString());
		} finally {
			System.setOut(stdout);
			System.setProperty("java.io.tmpdir", tmp);
		}
	}
}

package com.id.shared.search;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QsInputSetTest
{
	static final Charset CP1252 = Charset.forName("windows-1252");

	@TempDir
	Path dir;

	@Test
	void readsAndExportsTabSeparatedCp1252() throws Exception
	{
		Path in = dir.resolve("qs.txt");
		Files.writeString(in, "2\tB\tMüller Blocker\t12\t3\n1\tA\tÄrztin\n3\tC\t\nunvollständig\n4\tA\tÄrztin 2 µg\t\t\tPRIO=1\n", CP1252);

		QsInputSet set = new QsInputSet(in.toFile(), false, true, true, 1, null);
		// incomplete lines and empty texts are skipped; the set is ordered by code, ident, text
		List<QsInputItem> items = List.copyOf(set.getAllInputs());
		assertEquals(List.of("1", "4", "2"), items.stream().map(QsInputItem::getIdent).collect(Collectors.toList()));
		assertEquals("Müller Blocker", items.get(2).getText());
		assertEquals(12, items.get(2).getInterval());
		assertEquals(3, items.get(2).getExclusionInterval());
		assertEquals("1", items.get(1).getMetadata().get("PRIO"));
		assertEquals(List.of("Müller Blocker", "Ärztin", "Ärztin 2 µg"),
				set.getSortedByText().stream().map(QsInputItem::getText).collect(Collectors.toList()));

		set.addInput("5", "D", "β ≤ 5 ☺");
		// export: Greek letters spelled out, µ as u, what cp1252 lacks as '?', CR LF
		File out = dir.resolve("export").resolve("qs.txt").toFile();
		set.export(out);
		assertEquals("1\tA\tÄrztin\r\n4\tA\tÄrztin 2 ug\r\n2\tB\tMüller Blocker\r\n5\tD\t beta  <= 5 ?\r\n", Files.readString(out.toPath(), CP1252));

		// merged into another set, the items keep their intervals and metadata
		QsInputSet merged = new QsInputSet();
		merged.addAll(set);
		List<QsInputItem> copies = List.copyOf(merged.getAllInputs());
		assertEquals(12, copies.get(2).getInterval());
		assertEquals(3, copies.get(2).getExclusionInterval());
		assertEquals("1", copies.get(1).getMetadata().get("PRIO"));

		// every second line only: lines 2 and 4, of which 4 is incomplete
		assertEquals(List.of("1"), new QsInputSet(in.toFile(), true, false, false, 2, null).getAllInputs().stream()
				.map(QsInputItem::getIdent).collect(Collectors.toList()));
	}
}

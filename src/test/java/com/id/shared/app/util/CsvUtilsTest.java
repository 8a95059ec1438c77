/*
 * Writes one CSV record with CsvUtils and parses it back, covering quoting, doubled quotes,
 * embedded line breaks, both record endings and the case without a quote character.
 */
package com.id.shared.app.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class CsvUtilsTest
{
	@Test
	void writtenRecordsParseBackToTheirValues()
	{
		List<String> values = List.of("plain", "with;separator", "\"quoted\" start", "in\"side", "two\nlines", "");
		String line = CsvUtils.write(values, ';', '"').toString();
		// A field is quoted when it holds the separator, a line break or a leading quote; an inner
		// quote is only doubled, and the empty last field leaves a trailing separator.
		assertEquals("plain;\"with;separator\";\"\"\"quoted\"\" start\";in\"\"side;\"two\nlines\";", line);

		// Both CRLF and a lone LF end a record, so the text holds exactly two records.
		List<List<String>> records = CsvUtils.parse(line + "\r\nsecond;record\n", ';', '"');
		assertEquals(List.of(values, List.of("second", "record")), records);
		assertEquals(2, CsvUtils.countRecordsOnly(line + "\r\nsecond;record\n", ';', '"'));

		// without a quote character nothing is quoted and quotes are plain text
		assertEquals("a;b", CsvUtils.write(List.of("a", "b"), ';', null).toString());
		// A NUL quote character makes parse keep the quotes as text and split at the separator
		// inside them.
		assertEquals(List.of(List.of("\"a", "b\"")), CsvUtils.parse("\"a;b\"", ';', '\0'));
	}
}

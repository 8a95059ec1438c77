/*
 * Checks the HTML helpers in both directions: escaping text with control letters, stripping tags,
 * converting to JasperReport style markup, the formatter's optional markup, text normalization and
 * boxed console lines.
 */
package com.id.shared.app.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HTMLUtilsTest
{
	@Test
	void textToHtmlAndBack()
	{
		String text = "a < b & \"c\" ä\nx";
		String html = HTMLUtils.text2Html(text);
		// Non-ASCII letters become numeric references by code point, here 228, and a line break
		// becomes <br/>.
		assertEquals("a &lt; b &amp; &quot;c&quot; &#228;<br/>x", html);
		// Entities come back as characters, but <br/> stays as a tag.
		assertEquals("a < b & \"c\" ä<br/>x", HTMLUtils.html2Text(html));
		// With these flags the umlaut takes its named entity instead.
		assertEquals("&auml;", HTMLUtils.text2Html("ä", false, true, false));

		// with pre, ~ starts a control letter: bold toggles, h raises exactly one character
		assertEquals("<b>fett</b> x<sup>2</sup>y&nbsp;z", HTMLUtils.text2Html("~ffett~f x~h2y~bz", true));
		// Without pre the control letters pass through unchanged.
		assertEquals("~ffett", HTMLUtils.text2Html("~ffett", false));
		assertEquals("a b", HTMLUtils.removeHtml("<p>a&nbsp;<b>b</b></p>"));
	}

	@Test
	void jasperReportKeepsTagsThatOnlyStartLikeBoldOrParagraph()
	{
		// blockquote starts with b yet is not taken as bold; it gets the plain style element.
		assertEquals("<style backcolor='white' forecolor='black' isBold='false' isItalic='false' pdfFontName='Sans'>Zitat</style>",
				HTMLUtils.html2JasperReport("<blockquote>Zitat</blockquote>"));
		assertTrue(HTMLUtils.html2JasperReport("<pre>a</pre><b>b</b>").endsWith("pdfFontName='Sans.Bold'>b</style>"));
	}

	@Test
	void abdamedMarkupBecomesBoldItalicAndLists()
	{
		// With markup on, $…$ becomes bold, !…! italic, and consecutive lines starting with - form
		// one list.
		HTMLDocumentFormatter formatter = new HTMLDocumentFormatter(true);
		formatter.addPlainText("$Hinweis$ !bitte!\n-eins\n-zwei\nEnde");
		assertEquals("<b>Hinweis</b> <i>bitte</i><ul><li>eins</li><li>zwei</li></ul>Ende", formatter.getBody());

		HTMLDocumentFormatter plain = new HTMLDocumentFormatter();
		plain.addPlainText("$kein$ -Format");
		assertEquals("$kein$ -Format", plain.getBody());
	}

	@Test
	void productTextNormalizationAndBoxes()
	{
		// A space goes between number and unit, except that 05mg, with its leading zero, stays as
		// it is.
		assertEquals("500 mg 1.5 mg 05mg 10 ml 3 cm", TextNormalizationUtils.normalizeText("500mg 1.5mg 05mg 10ml 3cm",
				TextNormalizationUtils.NORMALIZE_WEIGHTS | TextNormalizationUtils.NORMALIZE_VOLUMES | TextNormalizationUtils.NORMALIZE_LENGTHS));
		// Only the named unit groups are changed, so a volume is left alone under the weight flag.
		assertEquals("10ml", TextNormalizationUtils.normalizeText("10ml", TextNormalizationUtils.NORMALIZE_WEIGHTS));
		assertEquals("2 x 3 x 4 Dr. Kern 5 µg A. Vogel Organ-Potenzreihe E",
				TextNormalizationUtils.normalizeText("2x3x4 Dr.Kern 5?g A.Vogel Org.Potenzr.E", TextNormalizationUtils.NORMALIZE_ABDAMED));

		String boxed = BoxedOutput.boxed("Start");
		// Every boxed line has the length of CLINE, whether padded or cut.
		assertEquals(BoxedOutput.CLINE.length(), boxed.length());
		assertTrue(boxed.startsWith("| Start "));
		assertTrue(boxed.endsWith(" |"));
		String cut = BoxedOutput.boxed("x".repeat(200));
		assertEquals(BoxedOutput.CLINE.length(), cut.length());
		// Overlong text is cut to fit while keeping the closing bar.
		assertTrue(cut.endsWith("x |"));
	}
}

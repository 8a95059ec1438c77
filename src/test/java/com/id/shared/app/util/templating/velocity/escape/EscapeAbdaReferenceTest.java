/*
 * Runs Velocity templates with the ABDA escape handlers enabled through engine properties and
 * checks the escaped output for HTML, for plain text, and for plain text with word wrap.
 */
package com.id.shared.app.util.templating.velocity.escape;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.junit.jupiter.api.Test;

class EscapeAbdaReferenceTest
{
	/**
	 * A fresh engine each call, so changed properties take effect; the context holds one
	 * HTML-bound, one text-bound and one unmatched reference.
	 */
	private static String merge(Properties configuration, String template) throws Exception
	{
		VelocityEngine engine = new VelocityEngine(configuration);
		engine.init();
		VelocityContext context = new VelocityContext();
		context.put("htmlHinweis", "Dosis ~h2 < 5 mg & \"mehr\"");
		context.put("textHinweis", "Erste~nZweite~iZeile mit ~fvielen~f Worten dahinter");
		context.put("name", "A & B");
		StringWriter out = new StringWriter();
		engine.evaluate(context, out, "test", template);
		return out.toString();
	}

	@Test
	void handlersNamedInTheConfigurationEscapeTheReferencesTheirPatternsMatch() throws Exception
	{
		Properties configuration = new Properties();
		// Both handlers are listed, comma-separated, under one property.
		configuration.setProperty("eventhandler.referenceinsertion.class",
				EscapeAbdaHtmlReference.class.getName() + "," + EscapeAbdaTextReference.class.getName());
		// Each handler escapes only references whose name matches its pattern, written between
		// slashes.
		configuration.setProperty("eventhandler.escape.abdahtml.match", "/html.*/");
		configuration.setProperty("eventhandler.escape.abdatext.match", "/text.*/");

		// html: ABDA control codes become tags, special characters references; text: codes become
		// blanks and line breaks; a reference neither pattern matches stays as it is
		assertEquals("Dosis <sup>2</sup> &lt; 5 mg &amp; &quot;mehr&quot;|Erste\nZweite  Zeile mit vielen Worten dahinter|A & B",
				merge(configuration, "$htmlHinweis|$textHinweis|$name"));

		configuration.setProperty("eventhandler.escape.abdatext.usewordwrap", "true");
		configuration.setProperty("eventhandler.escape.abdatext.wordwrapmax", "12");
		// The breaks come after blanks, so every line but the last ends with a space and no word
		// is split.
		assertEquals("Erste\nZweite  Zeile \nmit vielen Worten \ndahinter", merge(configuration, "$textHinweis"));
	}
}

package com.id.shared.text;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.id.shared.visitors.ArrayListCollector;
import com.id.shared.xml.Markup;

class StringAlignmentTest
{
	@Test
	void normalizedTextMapsOffsetsBackToTheOriginal()
	{
		String original = "Dr.  Müller,\t5 mg";
		StringAlignment alignment = new IdentityStringAlignment(original)
				.replaceAll("\\s+", " ")
				.subst(Collections.singletonMap('ü', "ue"));

		String normalized = alignment.getSource();
		assertEquals("Dr. Mueller, 5 mg", normalized);
		assertEquals(original, alignment.getTarget());

		// unchanged characters keep their counterpart, behind a collapsed blank and an expansion
		assertEquals(original.indexOf('M'), alignment.map(normalized.indexOf('M')));
		assertEquals(original.indexOf('5'), alignment.map(normalized.indexOf('5')));
		assertEquals(original.length(), alignment.map(normalized.length()));
		// a range over the expansion gives the original spelling
		int start = normalized.indexOf("Mueller");
		assertEquals("Müller", alignment.map(start, start + "Mueller".length()));
		assertEquals("", alignment.map(5, 5));
	}

	@Test
	void expansionAlignsInitialsThenPrefixThenWholeSpan()
	{
		// initials: each target letter starts a source word, later letters may come from the same word
		ExpansionAlignment initials = new ExpansionAlignment("NaCl", "Natrium chlorid", true);
		assertEquals(2, initials.map("Natrium ".length()));
		assertEquals("C", initials.map(8, 9));

		// prefix: the source starts with the target, whose trailing dot need not match
		ExpansionAlignment prefix = new ExpansionAlignment("Tabl.", "Tablette", true);
		assertEquals("Tabl", prefix.map(0, 4));
		assertEquals(".", prefix.map(4, 8));

		// nothing matches: the whole source stands for the whole target
		ExpansionAlignment whole = new ExpansionAlignment("Amp.", "Injektionslösung", true);
		assertEquals("Amp.", whole.map(0, whole.getSource().length()));
		assertEquals("Amp.", whole.map(0, 3));
	}

	@Test
	void identityAlignmentWorksWithinTheGivenRange()
	{
		IdentityStringAlignment identity = new IdentityStringAlignment("abcdef");
		// a range behind the end projects to nothing
		assertEquals(0, identity.project(8, 9, new ArrayListCollector<>()));
		// blanking inside a substring that starts at 2 hits the covered characters only
		assertEquals("c ef", StringAlignmentUtils.deleteTargetSpans(identity, 2, 6, List.of(new Markup(3, 4, "x", null, null))));
	}
}

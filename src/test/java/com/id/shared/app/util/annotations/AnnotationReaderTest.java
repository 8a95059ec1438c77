/*
 * Checks that AnnotationReader reads annotations with CLASS retention straight from a compiled
 * class file and hands each one's values, as a map, to the builder registered for its type. The
 * builders here rebuild the annotation objects, or just record the map, so the tests can compare
 * the values read.
 */
package com.id.shared.app.util.annotations;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AnnotationReaderTest
{
	/**
	 * Covers a string, an int with a default, an enum value and an array.
	 */
	@Retention(RetentionPolicy.CLASS)
	@interface Info
	{
		String name();
		int level() default 1;
		ElementType kind() default ElementType.TYPE;
		String[] tags() default {};
	}

	/**
	 * Nests one annotation as the value of another.
	 */
	@Retention(RetentionPolicy.CLASS)
	@interface Outer
	{
		Info inner();
	}

	/**
	 * Covers class values: a plain class, a primitive, an array type and an array of classes.
	 */
	@Retention(RetentionPolicy.CLASS)
	@interface Types
	{
		Class<?> type();
		Class<?> primitive();
		Class<?> array();
		Class<?>[] types();
	}

	/**
	 * The class whose compiled file the tests read.
	 */
	@Outer(inner = @Info(name = "inner"))
	@Info(name = "reader", level = 3, kind = ElementType.FIELD, tags = { "a", "b" })
	@Types(type = Annotated.class, primitive = int.class, array = String[].class, types = { String.class, Integer.class })
	static class Annotated { }

	/** The annotation built from the values read; keeps them for the checks. */
	static Info info(Map<String, Object> values)
	{
		// The copy decouples the returned annotation from the map the reader passed in.
		Map<String, Object> copy = Map.copyOf(values);
		return new Info() {
			public Class<? extends Annotation> annotationType() { return Info.class; }
			public String name() { return (String) copy.get("name"); }
			// The class file stores only the values given explicitly, so a missing level falls
			// back to the declared default.
			public int level() { return (Integer) copy.getOrDefault("level", 1); }
			public ElementType kind() { return (ElementType) copy.getOrDefault("kind", ElementType.TYPE); }
			// Array values arrive as a List and are turned into the array the annotation type
			// declares.
			public String[] tags() { return ((List<?>) copy.getOrDefault("tags", List.of())).toArray(new String[0]); }
		};
	}

	@Test
	void readsClassRetainedAnnotationsFromTheClassFile() throws Exception
	{
		// The nested class has its own class file, named with $.
		URL classFile = getClass().getResource("AnnotationReaderTest$Annotated.class");
		// retention CLASS: reflection does not see them
		assertNull(Annotated.class.getAnnotation(Info.class));

		// One-slot array so the lambda can record the object it built.
		Outer[] outerBuilt = new Outer[1];
		AnnotationReader.ClassToObjectMap map = AnnotationReader.getClassAnnotations(classFile,
				AnnotationReader.createAnnotationBuilder(Info.class, AnnotationReaderTest::info),
				AnnotationReader.createAnnotationBuilder(Outer.class, v -> {
					Info inner = (Info) v.get("inner");
					return outerBuilt[0] = new Outer() {
						public Class<? extends Annotation> annotationType() { return Outer.class; }
						public Info inner() { return inner; }
					};
				}));

		Info info = map.getForClass(Info.class);
		assertEquals("reader", info.name());
		assertEquals(3, info.level());
		assertEquals(ElementType.FIELD, info.kind());
		assertArrayEquals(new String[] { "a", "b" }, info.tags());
		// a nested annotation is built by its own builder and handed to the outer one
		assertSame(outerBuilt[0], map.getForClass(Outer.class));
		assertEquals("inner", outerBuilt[0].inner().name());
		assertEquals(1, outerBuilt[0].inner().level());

		// without a builder for it an annotation is absent
		assertNull(AnnotationReader.getClassAnnotationOfType(Outer.class, classFile,
				AnnotationReader.createAnnotationBuilder(Info.class, AnnotationReaderTest::info)));
	}

	@Test
	void readsClassValuesAsClasses() throws Exception
	{
		URL classFile = getClass().getResource("AnnotationReaderTest$Annotated.class");
		Map<?, ?>[] values = new Map<?, ?>[1];
		AnnotationReader.getClassAnnotations(classFile, AnnotationReader.createAnnotationBuilder(Types.class, v -> {
			values[0] = Map.copyOf(v);
			return null;
		}));
		// Class values arrive as Class objects, primitives and array types included, and an array
		// of classes arrives as a List.
		assertEquals(Map.of("type", Annotated.class, "primitive", int.class, "array", String[].class,
				"types", List.of(String.class, Integer.class)), values[0]);
	}
}

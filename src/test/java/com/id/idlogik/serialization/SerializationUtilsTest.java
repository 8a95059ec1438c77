/*
 * Round-trip tests for SerializationUtils between flat string parameters and annotated beans. Task
 * or Properties parameters are read into a Patient or Visit. For Patient, the filled bean is
 * turned back into a ResultItem tree. The tests also check how missing and unreadable values are
 * reported, either as ParameterErrorDescriptors on the task or as an exception.
 */
package com.id.idlogik.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.idlogik.app.ParameterErrorDescriptor;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.ResultItemType;
import com.id.idlogik.app.Task;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SerializationUtilsTest {

	/**
	 * Entity under test: NAME must be present, BIRTH is read as a date only, AGE is converted to
	 * Integer, and CODES is handled as a collection rather than a single attribute.
	 */
	@IdLogikEntity(name = "PATIENT")
	public static class Patient {
		@IdLogikAttribute(name = "NAME", required = true)
		private String name;
		@IdLogikAttribute(name = "BIRTH", temporal = IdLogikTemporal.DATE)
		private Date birth;
		@IdLogikAttribute(name = "AGE")
		private Integer age;
		@IdLogikCollection(name = "CODES")
		private List<String> codes;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Date getBirth() { return birth; }
		public void setBirth(Date birth) { this.birth = birth; }
		public Integer getAge() { return age; }
		public void setAge(Integer age) { this.age = age; }
		public List<String> getCodes() { return codes; }
		public void setCodes(List<String> codes) { this.codes = codes; }
	}

	@IdLogikEntity(name = "VISIT")
	public static class Visit {
		@IdLogikAttribute(name = "UNIT")
		private String unit;
		/**
		 * AMOUNT declares a dependency on UNIT, so deserializing it involves looking up UNIT under
		 * the converted parameter name.
		 */
		@IdLogikAttribute(name = "AMOUNT", dependencies = "UNIT")
		private String amount;

		public String getUnit() { return unit; }
		public void setUnit(String unit) { this.unit = unit; }
		public String getAmount() { return amount; }
		public void setAmount(String amount) { this.amount = amount; }
	}

	/**
	 * Builds a task from alternating key and value arguments; an odd number of arguments would
	 * index past the end of the array.
	 */
	private static Task task(String... keyValues) {
		Task t = new Task("test.Patient");
		for (int i = 0; i < keyValues.length; i += 2) {
			t.getParameter().setProperty(keyValues[i], keyValues[i + 1]);
		}
		return t;
	}

	@Test
	void taskParametersIntoBeanAndBeanIntoResultItems() {
		Task t = task("NAME", "Smith", "BIRTH", "1970-05-31", "AGE", "55", "CODES", "A,B");

		Patient p = SerializationUtils.deserializeIdLogikEntity(t, null, Patient.class);

		assertEquals("Smith", p.getName());
		// GregorianCalendar months start at zero, so 4 is May and matches the "1970-05-31"
		// parameter.
		assertEquals(new GregorianCalendar(1970, 4, 31).getTime(), p.getBirth());
		assertEquals(55, p.getAge());
		// The single parameter "A,B" is split at the comma into a two-element list.
		assertEquals(Arrays.asList("A", "B"), p.getCodes());
		assertFalse(t.hasErrors());

		ResultItem ri = SerializationUtils.serializeIdLogikEntity(p);

		// The bean becomes one OBJECT named after the entity. Scalar attributes go into its
		// properties, and the collection becomes its only sub-element: an ARRAY named CODES whose
		// STRING children hold "A" and "B".
		assertEquals(ResultItemType.OBJECT, ri.getType());
		assertEquals("PATIENT", ri.getName());
		assertEquals("Smith", ri.getAttributes().getProperty("NAME"));
		assertEquals("1970-05-31", ri.getAttributes().getProperty("BIRTH"));
		assertEquals("55", ri.getAttributes().getProperty("AGE"));
		assertEquals(1, ri.getSubElements().size());
		ResultItem codes = ri.getSubElements().get(0);
		assertEquals(ResultItemType.ARRAY, codes.getType());
		assertEquals("CODES", codes.getName());
		assertEquals(2, codes.getSubElements().size());
		assertEquals(ResultItemType.STRING, codes.getSubElements().get(1).getType());
		assertEquals("B", codes.getSubElements().get(1).getValue());
	}

	@Test
	void dependenciesAreFoundUnderARenamingNameConverter() {
		SerializationContext context = new SerializationContext();
		// With this converter, the attribute UNIT is looked up as the parameter key "visit.UNIT",
		// so the dependency of AMOUNT must also be resolved through the converter.
		context.setNameConverter(n -> "visit." + n);
		Properties params = new Properties();
		params.setProperty("visit.UNIT", "mg");
		params.setProperty("visit.AMOUNT", "5");

		// The preemptive timeout makes a dependency resolution that never completes fail after 10
		// seconds instead of blocking the whole test run.
		Visit v = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> SerializationUtils.deserializeIdLogikEntity(params, null, Visit.class, null, context, null));

		assertEquals("mg", v.getUnit());
		assertEquals("5", v.getAmount());
	}

	@Test
	void missingRequiredAndIllegalValuesBecomeParameterErrors() {
		Task missing = task("AGE", "55");
		// NAME is required but absent, so the check returns false and records one error of type 2
		// naming the parameter.
		assertFalse(SerializationUtils.checkRequiredParameters(missing, Patient.class));
		ParameterErrorDescriptor d = missing.getErrors().get(0);
		assertEquals("NAME", d.getParameterName());
		assertEquals(2, d.getType());

		// A date in another format is reported as an illegal value (type 1) and aborts.
		Task illegal = task("NAME", "Smith", "BIRTH", "31.05.1970");
		// A date in day.month.year form does not parse as a DATE. The task receives exactly one
		// type 1 error carrying the parameter name and the rejected value, and deserializing stops
		// with an exception.
		assertThrows(IllegalArgumentException.class,
				() -> SerializationUtils.deserializeIdLogikEntity(illegal, null, Patient.class));
		assertEquals(1, illegal.getErrors().size());
		assertEquals("BIRTH", illegal.getErrors().get(0).getParameterName());
		assertEquals("31.05.1970", illegal.getErrors().get(0).getParameterValue());
		assertEquals(1, illegal.getErrors().get(0).getType());
		assertTrue(illegal.getErrors().get(0).getDescription().startsWith("Illegal"));

		// Without a task a new entity with NAME missing or an unreadable date is not returned half filled.
		Properties noName = new Properties();
		noName.setProperty("AGE", "55");
		// With only Properties and no task to collect errors, both a missing required value and an
		// unparsable date surface as IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> SerializationUtils.deserializeIdLogikEntity(noName, null, Patient.class));
		Properties otherDate = new Properties();
		otherDate.setProperty("NAME", "Smith");
		otherDate.setProperty("BIRTH", "31.05.1970");
		assertThrows(IllegalArgumentException.class, () -> SerializationUtils.deserializeIdLogikEntity(otherDate, null, Patient.class));
	}
}

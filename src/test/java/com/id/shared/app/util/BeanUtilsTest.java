/*
 * Checks that BeanUtils.cloneBean throws IllegalStateException when it meets a collection whose
 * class has no no-argument constructor, both when that collection is cloned directly and when it
 * is a property of a bean cloned with the flag set.
 */
package com.id.shared.app.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class BeanUtilsTest
{
	public static class Patient
	{
		private List<String> diagnoses;

		public List<String> getDiagnoses() { return diagnoses; }

		public void setDiagnoses(List<String> diagnoses) { this.diagnoses = diagnoses; }
	}

	@Test
	void aCollectionThatCannotBeMadeAgainIsNotClonedAsNull()
	{
		// Arrays.asList has no constructor without arguments
		assertThrows(IllegalStateException.class, () -> BeanUtils.cloneBean(Arrays.asList("E11", "I10")));
		Patient patient = new Patient();
		patient.setDiagnoses(Arrays.asList("E11", "I10"));
		// The same list as a property still fails the clone, instead of leaving the copy's
		// property null.
		assertThrows(IllegalStateException.class, () -> BeanUtils.cloneBean(patient, true));
	}
}

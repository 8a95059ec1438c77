/*
 * Checks ContainerSchema's command-line output and the schema information derived from the
 * combined epa.xsd. main writes the container schema as one file with every include inlined, and
 * the -e switch writes a variant with no required attributes. The second test maps section keys to
 * their element paths and reads the per-element sequence orders and sorting flags.
 */
package com.id.shared.app.epa;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContainerSchemaTest {

	@TempDir
	Path dir;

	@Test
	void mainWritesTheFlattenedSchemaAndWithEMakesIdsOptional() throws Exception {
		Path plain = dir.resolve("container.xsd");
		Path external = dir.resolve("external.xsd");

		// Two runs into the temp directory, one plain and one with -e, so the two outputs can be
		// compared for required attributes.
		ContainerSchema.main(new String[] { "-f", plain.toString() });
		ContainerSchema.main(new String[] { "-e", "-f", external.toString() });

		String flat = Files.readString(plain);
		assertFalse(flat.contains("xsd:include"));
		assertTrue(flat.contains("name=\"Container\""));
		assertTrue(flat.contains("name=\"DiagnosisType\""));
		// epa.xsd's own global EPA element is dropped when it is inlined
		assertFalse(flat.contains("<xsd:element name=\"EPA\""));
		assertTrue(flat.contains("use=\"required\""));
		assertFalse(Files.readString(external).contains("use=\"required\""));
	}

	@Test
	void sectionsAreKeyedWithTheirParentAndSequencesGiveTheOrder() {
		Map<String, List<String>> paths = EpaPerformanceUtils.getElementTypesAndPaths(
				ContainerSchema.getContainerSchemaInfo(ContainerSchema.getBigContainerSchema("epa.xsd")));
		// A key joins the section name and its parent with an underscore, so the Changes sections
		// under Prescription and Administration keep separate paths, and the bare name has no
		// entry.
		assertEquals(List.of("EPA/Patient/Case/Stay/Diagnoses"), paths.get("Diagnoses_Stay"));
		assertEquals(List.of("EPA/Patient/Case/Prescriptions/Prescription/Changes"), paths.get("Changes_Prescription"));
		assertEquals(List.of("EPA/Patient/Case/Administrations/Administration/Changes"), paths.get("Changes_Administration"));
		assertNull(paths.get("Diagnoses"));

		// Payer sits at position 1 and Stay at position 3 in Case's sequence, and Case is flagged
		// as needing its children sorted.
		ContainerSchema.SequenceInfo caseInfo = ContainerSchema.getSequenceInfos().get("Case");
		assertEquals(Integer.valueOf(1), caseInfo.getOrders().get("Payer"));
		assertEquals(Integer.valueOf(3), caseInfo.getOrders().get("Stay"));
		assertTrue(caseInfo.isSortingRequired());
		// Case holds Prescriptions, whose Prescription has more than one ordered child
		assertTrue(caseInfo.isDeeperSortingRequired());
	}
}

/*
 * Exercises EPA editing on a small patient container, and the read-only VirtualEPA view of the
 * same data. A test listener implements EpaListener and records each action name. For every added
 * node it stamps an ID on each element that EpaUtils.doForEachElement visits, taking the number
 * from the EPA's own counter, so IDs such as Stay_101 are predictable. The first test edits,
 * copies, deletes, validates, queries and checksums the container. The other two ask VirtualEPA
 * for age, gender, weight and the case that covers a date, in compact and in XML date formats.
 */
package com.id.shared.app.epa;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class EPATest {

	private static final String CONTAINER = "<Container ID=\"EPA_1\">"
			+ "<Patient ID=\"Patient_1\" NaturalID=\"P1\" Birthday=\"19600501\" Gender=\"1\">"
			+ "<Case ID=\"Case_1\" NaturalID=\"C1\" AdmissionDateHospital=\"20231001\" SeparationDateHospital=\"20231010\"/>"
			+ "<Case ID=\"Case_2\" NaturalID=\"C2\" AdmissionDateHospital=\"20240110\" Weight=\"3500\" WeightUnit=\"g\">"
			+ "<Stay ID=\"Stay_1\"><Diagnoses ID=\"Diagnoses_Stay_1\">"
			+ "<Diagnosis ID=\"Diagnosis_1\" Text=\"Hypertonie\"><Code ID=\"Code_1\" CodingSystem=\"1.2.276\" Value=\"I10\"/></Diagnosis>"
			+ "</Diagnoses></Stay></Case></Patient></Container>";

	/** The caller's part: gives every new element an ID "Tag_N", as a provider does. */
	private static class IdListener implements EpaListener {
		final List<String> actions = new ArrayList<>();

		@Override
		public Node epaActionPerformed(final EPA epa, String action, String path, Node node, String attribute, Node clipboard, boolean restricted) {
			actions.add(action);
			if (EpaListener.ACTION_ADD_NODE.equals(action)) {
				EpaUtils.doForEachElement((Element) node, new EpaUtils.Visitor() {
					@Override
					public boolean visitNode(Element e) {
						// The counter belongs to the EPA and starts at zero in a fresh one, so the
						// first added element gets 100 + 1 and becomes Stay_101.
						e.setAttributeNS(null, "ID", e.getTagName() + "_" + (100 + epa.getNodeIdCounter().incrementAndGet()));
						return true;
					}
				});
			}
			return node;
		}

		@Override
		public void epaActionPrepare(EPA epa, String action) {
		}

		/**
		 * None of these hooks takes part in the tests: no element is treated as a container
		 * element, and nothing needs sorting.
		 */
		@Override
		public boolean isContainerElement(String name) {
			return false;
		}

		@Override
		public boolean isElementForContainer(String name) {
			return false;
		}

		@Override
		public String getContainerElement(String name) {
			return null;
		}

		@Override
		public boolean needsSorting(String name) {
			return false;
		}
	}

	@Test
	void containerIsEditedQueriedValidatedAndSummed() {
		EPA epa = new EPA();
		epa.setRootElementName("Container");
		epa.setData(CONTAINER);
		IdListener listener = new IdListener();
		epa.setEpaListener(listener);

		// Although the data and the root element name are Container, the document the EPA builds
		// has EPA as its root element.
		assertEquals("EPA", epa.getXML().getDocumentElement().getTagName());
		assertTrue(epa.isValid());
		assertEquals("I10", epa.queryAttribute("//Diagnosis[@ID='Diagnosis_1']/Code/@Value"));

		// addNode parses the fragment below the element with the given ID and returns the inserted
		// element after the listener has stamped its ID.
		Element stay = (Element) epa.addNode("Case_2", "<Stay Hospital=\"260100023\"/>");
		assertEquals("Stay_101", stay.getAttribute("ID"));
		assertTrue(epa.setAttribute("Stay_101", "Department", "Innere"));
		assertEquals("Innere", epa.getAttribute("Stay_101", "Department"));
		// setAttribute returns false, rather than throwing, when no element has the ID.
		assertFalse(epa.setAttribute("Stay_999", "Department", "Innere"));
		// updateNode finds its target by the ID carried in the fragment itself; here it changes
		// the code value from I10 to I11.
		epa.updateNode("<Diagnosis ID=\"Diagnosis_1\" Text=\"Hypertonie\"><Code ID=\"Code_1\" CodingSystem=\"1.2.276\" Value=\"I11\"/></Diagnosis>");
		assertEquals("I11", epa.queryAttribute("//Code[@ID='Code_1']/@Value"));
		assertTrue(epa.isValid());

		// a copy without merge gets new IDs below the target
		epa.copy("Diagnoses_Stay_1", "Stay_101", true, false, false, false);
		NodeList diagnoses = epa.queryNodeList("//Diagnosis");
		assertEquals(2, diagnoses.getLength());
		// The copy is the second Diagnosis in document order, and its grandparent, reached through
		// the copied Diagnoses section, is the new stay.
		assertEquals("Stay_101", ((Element) diagnoses.item(1).getParentNode().getParentNode()).getAttribute("ID"));
		assertTrue(epa.isValid());

		// an element the schema does not know makes the container invalid until it is deleted
		String bogusId = ((Element) epa.addNode("Stay_101", "<Therapy/>")).getAttribute("ID");
		assertFalse(epa.isValid());
		assertTrue(epa.deleteNode(bogusId));
		assertNull(epa.getNode(bogusId));
		assertTrue(epa.isValid());
		// The copy is recorded as a single ADD_NODE, and the setAttribute call on a missing ID
		// recorded no action at all.
		assertEquals(List.of("ADD_NODE", "CHANGE_ATTRIBUTE", "UPDATE_NODE", "ADD_NODE", "ADD_NODE", "DELETE_NODE"), listener.actions);

		// COMPLETE gives one checksum over all matched nodes and no children; FOREACH gives one
		// child result per match, here two, and no overall checksum.
		Checksums.ChecksumResult complete = Checksums.checksum(epa, "//Diagnosis", Checksums.ChecksumMode.COMPLETE);
		Checksums.ChecksumResult each = Checksums.checksum(epa, "//Diagnosis", Checksums.ChecksumMode.FOREACH);
		assertNotNull(complete.getChecksum());
		assertNull(complete.getChildren());
		assertNull(each.getChecksum());
		assertEquals(2, each.getChildren().size());
		// a changed attribute changes the checksum
		epa.setAttribute("Diagnosis_1", "Text", "Hypotonie");
		assertNotEquals(complete.getChecksum(), Checksums.checksum(epa, "//Diagnosis", Checksums.ChecksumMode.COMPLETE).getChecksum());
		// query takes the XPathConstants return type; the union matches the two Code elements plus
		// Case_1, which makes three nodes.
		assertEquals(3, ((NodeList) epa.query("//Code|//Case[@ID='Case_1']", XPathConstants.NODESET)).getLength());
	}

	@Test
	void virtualEpaAnswersPatientAndCaseQuestions() {
		// VirtualEPA is built straight from the container string, with no listener and no root
		// name set.
		VirtualEPA v = new VirtualEPA(CONTAINER);

		// 64 years with the 16 leap days 1964..2024
		assertEquals(64 * 365 + 16, v.getAge("20240501", "C2"));
		assertEquals("1", v.getGender("C2"));
		// the patient has no weight, so the case's 3500 g count
		assertEquals(3.5, v.getWeightInKg("C2"));
		assertEquals("Case_1", v.getCaseID4Date("20231005"));
		assertEquals("Case_2", v.getCaseID4Date("20240201"));
		// no case covers the date: the last one stands in
		assertEquals("Case_2", v.getCaseID4Date("20230101"));
		assertArrayEquals(new String[] { "Case_1", "Case_2" }, v.caseIDs());
		// Cases are looked up by NaturalID, so C2 resolves to the element whose ID is Case_2.
		assertEquals("Case_2", v.getCaseElement("C2").getAttribute("ID"));
	}

	@Test
	void virtualEpaReadsXmlDates() {
		// Only the birthday and Case_1's dates are rewritten, into ISO date and date-time form;
		// the answers must match those of the compact-format test.
		VirtualEPA v = new VirtualEPA(CONTAINER.replace("19600501", "1960-05-01")
				.replace("\"20231001\"", "\"2023-10-01T08:00:00\"").replace("20231010", "2023-10-10T12:00:00"));
		assertEquals(64 * 365 + 16, v.getAge("20240501", "C2"));
		assertEquals("Case_1", v.getCaseID4Date("20231005"));
	}
}

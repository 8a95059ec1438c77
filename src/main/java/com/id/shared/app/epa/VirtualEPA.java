/*
 * Wraps a parsed XML patient record and reads patient, case, stay, diagnosis and procedure data
 * out of it. getPatientElement is the entry point: case lookups go from Patient to its Case
 * elements, then to Stay elements and the entries under their Diagnoses and Procedures containers.
 * If parsing fails, doc is null and the accessors fall back to null, empty or -1 results instead
 * of throwing. Which coded entries are returned depends on two mutable fields, defaultCodedStatus
 * and containerSource, so their setters must be called before the entry lookups. The query methods
 * wrap XPath evaluation, catch every exception and return null.
 */
package com.id.shared.app.epa;

import com.id.shared.app.Departments;
import com.id.shared.app.util.DateUtils;
import com.id.shared.app.util.SimpleUtils;
import com.id.shared.app.util.TextUtils;
import com.id.shared.app.util.XmlUtils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VirtualEPA {

	/**
	 * Epoch milliseconds of 1899-12-30. getAgeByBirthday and getFormattedDate treat a parsed date
	 * with this value, or with SimpleUtils.OPEN_DATE, as having no date.
	 */
	private static final long INVALID_DATE = DateUtils.parse("1899-12-30", "yyyy-MM-dd").getTime();
	/**
	 * Status an entry must carry for getCodedEntries to accept it. Entries without a Status
	 * attribute count as "CODED", so after this is changed those entries stop matching.
	 */
	private String defaultCodedStatus = "CODED";
	/**
	 * Null or empty means entries are not filtered by their Source attribute.
	 */
	private String containerSource = null;

	protected Document doc;
	protected XPath xpath;

	/**
	 * Any parse failure leaves doc null, and xpath null as well, because its assignment comes
	 * after the parse.
	 */
	public VirtualEPA(String epaContent) {
		try {
			DocumentBuilder builder = XmlUtils.getDocumentBuilder();
			doc = builder.parse(new InputSource(new StringReader(epaContent)));
			xpath = XPathFactory.newInstance().newXPath();
		} catch (Exception e) {
			doc = null;
		}
	}

	public VirtualEPA(Document document) {
		try {
			this.doc = document;
			xpath = XPathFactory.newInstance().newXPath();
		} catch (Exception e) {
			doc = null;
		}
	}

	/**
	 * getElementsByTagName searches all descendants in document order, so the first matching Code
	 * at any depth wins. Returns null when none matches. codingSystem must be non-null, because
	 * equalClassification calls replaceAll on it.
	 */
	protected String getCode(Element container, String codingSystem) {
		String res = null;
		NodeList codes = container.getElementsByTagName("Code");
		for (int codesIdx = 0; codesIdx < codes.getLength(); codesIdx++) {
			Element code = (Element) codes.item(codesIdx);

			String codeOid = code.getAttribute("CodingSystem");
			if (equalClassification(codingSystem, codeOid)) {
				res = code.getAttribute("Value");
				break;
			}
		}
		return res;
	}

	protected String getDepartment(Element department) {
		String result = department.getAttribute("Department");
		if (!TextUtils.isEmpty(result)) {
			return result;
		} else {
			return null;
		}
	}

	/**
	 * An explicit DepartmentKey attribute takes precedence. Otherwise the Department name is
	 * mapped through the Departments singleton, and its result is returned as is. Returns null
	 * when both attributes are empty.
	 */
	protected String getDepartmentKey(Element department) {
		String result = department.getAttribute("DepartmentKey");

		if (!TextUtils.isEmpty(result)) {
			return result;
		} else {
			String abt = getDepartment(department);
			if (!TextUtils.isEmpty(abt)) {
				result = Departments.getInstance().getDepartmentKey(abt);
				return result;
			}
		}
		return null;
	}

	/**
	 * IKZ takes precedence and Hospital is the fallback. The result is never null: it is "" when
	 * both attributes are empty.
	 */
	protected String getIKZ(Element stay) {
		String node = "";
		if (stay.getAttribute("IKZ") != null && stay.getAttribute("IKZ").length() > 0) {
			node = stay.getAttribute("IKZ");
		} else {
			node = stay.getAttribute("Hospital");
		}
		if (!TextUtils.isEmpty(node)) {
			return node;
		} else {
			return node != null ? node : "";
		}
	}

	/**
	 * Every hyphen and space is stripped before comparing, so "AB-1 2" and "AB12" are equal. Both
	 * arguments must be non-null.
	 */
	protected boolean equalClassification(String clf1, String clf2) {
		String clfExt1 = clf1.replaceAll("[- ]", "");
		String clfExt2 = clf2.replaceAll("[- ]", "");
		return clfExt1.equals(clfExt2);
	}

	/**
	 * Coded procedures are Procedure elements whose direct parent is Procedures, filtered by
	 * status, Check and source.
	 */
	protected List<Element> getProcedures(Element stay) {
		return getCodedEntries(stay, "Procedures", "Procedure");
	}

	protected List<Element> getDiagnoses(Element stay) {
		return getCodedEntries(stay, "Diagnoses", "Diagnosis");
	}

	/**
	 * Proposal lookups share the structural filter of the coded lookups but accept only
	 * Status="PROPOSAL".
	 */
	protected List<Element> getProposalDiagnoses(Element stay) {
		return getProposalEntries(stay, "Diagnoses", "Diagnosis");
	}

	protected List<Element> getProposalProcedures(Element stay) {
		return getProposalEntries(stay, "Procedures", "Procedure");
	}

	protected List<Element> getStays(Element caseElement) {
		List<Element> stays = new ArrayList<Element>();

		// The search is recursive, so Stay elements at any depth under the case are collected in
		// document order.
		NodeList nl = caseElement.getElementsByTagName("Stay");
		for (int i = 0; i < nl.getLength(); i++) {
			Node epaResult = nl.item(i);

			if (epaResult.getNodeType() == Node.ELEMENT_NODE) {
				stays.add((Element) epaResult);
			}
		}
		return stays;
	}

	/**
	 * An entry without a Source attribute yields "" and is rejected as soon as a non-empty
	 * containerSource is set.
	 */
	private boolean hasCodeOurTargetContainerSource(String codeContainerSource) {
		if (
			// if no container source defined - accept every code
				containerSource == null ||
				containerSource.isEmpty() ||
				// if container source defined - accept only defined target
				(containerSource != null && containerSource.equals(codeContainerSource))) {
			return true;
		}
		return false;
	}

	/**
	 * Collects codesName elements at any depth under the stay, but keeps only those whose direct
	 * parent is containerName. For example, a Diagnosis directly under Diagnoses counts, while a
	 * Diagnosis nested inside some other element is skipped.
	 */
	private List<Element> getCodedEntries(Element stay, String containerName, String codesName) {
		List<Element> codedElements = new ArrayList<Element>();
		NodeList nl = stay.getElementsByTagName(codesName);
		for (int i = 0; i < nl.getLength(); i++) {
			Node code = nl.item(i);

			if (code.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			Element codeElement = (Element) code;
			if (codeElement.getParentNode() == null) {
				continue;
			}

			if (!containerName.equals(codeElement.getParentNode().getNodeName())) {
				continue;
			}

			String check = codeElement.getAttribute("Check");
			// A missing Check attribute counts as "true", so only an explicit "false" excludes an
			// entry.
			if (check.isEmpty()) {
				check = "true";
			}

			String status = codeElement.getAttribute("Status");
			if (status.isEmpty()) {
				status = "CODED";
			}

			// All three conditions must hold. For example, an entry with no attributes is included
			// under the default status when no container source is set. An entry with
			// Status="PROPOSAL" is excluded.
			if (defaultCodedStatus.equals(status) && !"false".equals(check) &&
					(hasCodeOurTargetContainerSource(codeElement.getAttribute("Source")))) {
				codedElements.add(codeElement);
			}
		}
		return codedElements;
	}

	/**
	 * Ignores Check, containerSource and defaultCodedStatus. A missing Status becomes "CODED", so
	 * only entries that explicitly say "PROPOSAL" are returned.
	 */
	private List<Element> getProposalEntries(Element stay, String containerName, String codesName) {
		List<Element> codedElements = new ArrayList<Element>();
		NodeList nl = stay.getElementsByTagName(codesName);
		for (int i = 0; i < nl.getLength(); i++) {
			Node code = nl.item(i);

			if (code.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			Element codeElement = (Element) code;
			if (codeElement.getParentNode() == null) {
				continue;
			}

			if (!containerName.equals(codeElement.getParentNode().getNodeName())) {
				continue;
			}

			String status = codeElement.getAttribute("Status");
			if (status.isEmpty()) {
				status = "CODED";
			}

			if ("PROPOSAL".equals(status)) {
				codedElements.add(codeElement);
			}
		}
		return codedElements;
	}

	public Element getElementById(String id) {
		if (doc != null) {
			// Standard DOM lookup: it finds only attributes that are typed as IDs, for example by
			// a DTD or schema.
			return doc.getElementById(id);
		}
		return null;
	}

	public String getRootElementName() {
		if (doc != null) {
			if (doc.getDocumentElement() != null) {
				return doc.getDocumentElement().getTagName();
			}
		}
		// "Container" is returned when there is no document or no root element.
		return "Container";
	}

	/**
	 * Evaluated against the whole document. An invalid expression or a null doc/xpath gives null,
	 * not an empty list.
	 */
	public NodeList queryNodeList(String xpath) {
		NodeList nl = null;
		try {
			Object res = this.xpath.compile(xpath).evaluate(doc, XPathConstants.NODESET);
			if (res instanceof NodeList) {
				nl = (NodeList) res;
			}
		} catch (Exception e) {
			nl = null;
		}
		return nl;
	}

	public NodeList queryNodeList(Element epaRoot, String query) {
		NodeList nodeList = null;

		try {
			// A null result from the optimized lookup leads to the generic XPath evaluation
			// relative to epaRoot.
			nodeList = EpaPerformanceUtils.optimizedEpaQueryList(epaRoot, query);
			if (nodeList != null) {
				return nodeList;
			}
			
			// fallback to XPath query
			Object res = this.xpath.compile(query).evaluate(epaRoot, XPathConstants.NODESET);
			if (res instanceof NodeList) {
				nodeList = (NodeList) res;
			}
		} catch (Exception e) {
			nodeList = null;
		}

		return nodeList;
	}

	/**
	 * NODE evaluation yields the first matching node in document order, or null. The NodeList
	 * branch accepts a list only when it holds exactly one node.
	 */
	public Node queryNode(String xpath) {
		Node epaResult = null;
		try {
			Object res = this.xpath.compile(xpath).evaluate(doc, XPathConstants.NODE);
			if (res instanceof Node) {
				epaResult = (Node) res;
			} else if (res instanceof NodeList) {
				NodeList nl = (NodeList) res;
				if (nl.getLength() == 1) {
					epaResult = nl.item(0);
				}
			}
		} catch (Exception e) {
			epaResult = null;
		}
		return epaResult;
	}

	/**
	 * Returns the first Case whose NaturalID equals caseID exactly, or null when there is no
	 * patient or no match. caseID must be non-null, because equals is called on it.
	 */
	public Element getCaseElement(String caseID) {
		Element patient = getPatientElement();
		if (patient == null) {
			return null;
		}

		List<Element> cases = XmlUtils.getChildrenWithTagName(patient, "Case");

		for (Element aCase : cases) {
			String naturalID = aCase.getAttribute("NaturalID");
			if (naturalID.equals(caseID)) {
				return aCase;
			}
		}
		return null;
	}

	/**
	 * Standard XPath string evaluation gives "" when nothing matches. Null means the evaluation
	 * failed.
	 */
	public String queryString(String xpath) {
		String res = null;
		try {
			Object obj = this.xpath.compile(xpath).evaluate(doc, XPathConstants.STRING);
			if (obj instanceof String) {
				res = (String) obj;
			}
		} catch (Exception e) {
			res = null;
		}
		return res;
	}

	/**
	 * The patient's Birthday is tried first; only if that yields -1 is the matching case's
	 * Birthday used. The result is -1 when no patient exists or neither birthday is usable.
	 */
	public long getAge(String onYYYYMMDD, String caseID) {
		Element patient = getPatientElement();
		if (patient == null) {
			return -1;
		}

		String birthdayStr = patient.getAttribute("Birthday");
		long age = getAgeByBirthday(onYYYYMMDD, birthdayStr);
		if (age == -1) {
			Element caseElement = getCaseElement(caseID);
			if (caseElement != null) {
				birthdayStr = caseElement.getAttribute("Birthday");
				age = getAgeByBirthday(onYYYYMMDD, birthdayStr);
			}
		}
		return age;
	}

	/**
	 * Returns the SimpleUtils.differenzInTagen result, or -1 when either date is OPEN_DATE or the
	 * birthday equals INVALID_DATE.
	 */
	public long getAgeByBirthday(String onYYYYMMDD, String birthdayStr) {
		long birthday = SimpleUtils.String2Date(birthdayStr);
		long date = SimpleUtils.String2Date(onYYYYMMDD);
		if (birthday != SimpleUtils.OPEN_DATE && birthday != INVALID_DATE && date != SimpleUtils.OPEN_DATE) {
			return SimpleUtils.differenzInTagen(birthday, date);
		}
		return -1;
	}

	/**
	 * Returns null only when there is no patient. Otherwise the result may be "" when neither the
	 * patient nor the case has a Gender.
	 */
	public String getGender(String caseID) {
		String gender = null;
		Element patient = getPatientElement();
		if (patient == null) {
			return null;
		}
		gender = patient.getAttribute("Gender");
		if (TextUtils.isEmpty(gender)) {
			Element caseElement = getCaseElement(caseID);
			if (caseElement != null) {
				gender = caseElement.getAttribute("Gender");
			}
		}
		return gender;
	}

	/**
	 * Value and unit are taken together, from the patient or else from the case. Unparseable or
	 * negative values fall to -1 and give null. An empty unit or "kg" keeps the value, "g" divides
	 * it, so 3500 g gives 3.5, and any other unit gives null.
	 */
	public Double getWeightInKg(String caseID) {
		Double weight = null;
		Element patient = getPatientElement();
		if (patient == null) {
			return null;
		}
		String weightVal = patient.getAttribute("Weight");
		String weightUnit = patient.getAttribute("WeightUnit");
		if (TextUtils.isEmpty(weightVal)) {
			Element caseElement = getCaseElement(caseID);
			if (caseElement != null) {
				weightVal = caseElement.getAttribute("Weight");
				weightUnit = caseElement.getAttribute("WeightUnit");
			}
		}
		double value = TextUtils.getDoubleFromString(weightVal, -1.0);
		if (value >= 0) {
			if (TextUtils.isEmpty(weightUnit) || "kg".equalsIgnoreCase(weightUnit)) {
				weight = value;
			} else if ("g".equalsIgnoreCase(weightUnit)) {
				weight = value / 1000;
			}
		}
		return weight;
	}

	/**
	 * Same fallback as for weight. An empty unit or "cm" keeps the value, "m" multiplies it, so
	 * 1.75 m gives 175.0, and any other unit gives null.
	 */
	public Double getHeightInCm(String caseID) {
		Double height = null;
		Element patient = getPatientElement();
		if (patient == null) {
			return null;
		}
		String heightVal = patient.getAttribute("Height");
		String heightUnit = patient.getAttribute("HeightUnit");
		if (TextUtils.isEmpty(heightVal)) {
			Element caseElement = getCaseElement(caseID);
			if (caseElement != null) {
				heightVal = caseElement.getAttribute("Height");
				heightUnit = caseElement.getAttribute("HeightUnit");
			}
		}
		double value = TextUtils.getDoubleFromString(heightVal, -1.0);
		if (value >= 0) {
			if (TextUtils.isEmpty(heightUnit) || "cm".equalsIgnoreCase(heightUnit)) {
				height = value;
			} else if ("m".equalsIgnoreCase(heightUnit)) {
				height = value * 100;
			}
		}
		return height;
	}

	/**
	 * Returns "" when there is no patient, and also when the ID attribute is absent.
	 */
	public String getPatientID() {
		Element patient = getPatientElement();
		if (patient == null) {
			return "";
		}
		return patient.getAttribute("ID");
	}

	public String getPatientNaturalID() {
		Element patient = getPatientElement();
		if (patient == null) {
			return "";
		}
		return patient.getAttribute("NaturalID");
	}

	/**
	 * Returns the ID attributes of the patient's cases in list order, or an empty array when there
	 * is no patient.
	 */
	public String[] caseIDs() {
		Element patient = getPatientElement();
		if (patient == null) {
			return new String[0];
		}

		List<Element> cases = XmlUtils.getChildrenWithTagName(patient, "Case");
		String[] ids = new String[cases.size()];
		for (int i = 0; i < cases.size(); i++) {
			Element aCase = cases.get(i);
			ids[i] = aCase.getAttribute("ID");
		}
		return ids;
	}

	/**
	 * Returns the first case, in list order, that was admitted on or before the date and has no
	 * SeparationDateHospital or a separation on or after it. Cases without AdmissionDateHospital
	 * are skipped. For example, if case A was separated before the date and case B has no
	 * separation, B's ID is returned.
	 */
	public String getCaseID4Date(String onYYYYMMDD) {
		Element patient = getPatientElement();
		if (patient == null) {
			return null;
		}

		List<Element> cases = XmlUtils.getChildrenWithTagName(patient, "Case");

		long date = SimpleUtils.String2Date(onYYYYMMDD);
		long lastValidDate = -1;
		int lastCaseNum = -1;
		for (int i = 0; i < cases.size(); i++) {
			Element aCase = cases.get(i);
			if (aCase.hasAttribute("AdmissionDateHospital")) {
				long dateInLong = SimpleUtils.String2Date(aCase.getAttribute("AdmissionDateHospital"));
				long dateOutLong = -1;
				if (aCase.hasAttribute("SeparationDateHospital")) {
					dateOutLong = SimpleUtils.String2Date(aCase.getAttribute("SeparationDateHospital"));
				}

				if (dateInLong <= date && (dateOutLong >= date || dateOutLong == -1)) { // Not yet discharged on onYYYYMMDD
					return aCase.getAttributes().getNamedItem("ID").getNodeValue();
				}

				// here's no case found according to the criteria. Here we try to use the next best case instead.
				if (dateOutLong > lastValidDate) {
					lastValidDate = dateOutLong;
					lastCaseNum = i;
				}
			}
		}
		// When no case covers the date but cases exist, the last case's ID is returned, regardless
		// of its dates.
		if (cases.size() > 0) { // If no suitable case found and there are cases in the EPA they return the last case in the epa instead
			return cases.get(cases.size() - 1).getAttribute("ID");
		}

		String xpath = ".//Case[" + (lastCaseNum + 1) + "]/@ID";
		String caseID = queryString(xpath);

		return caseID;
	}

	/**
	 * Birthday is formatted as yyyyMMdd, and admission and separation as yyyyMMddHHmm. Each is
	 * null when the attribute is missing, unparseable or a no-date value.
	 */
	public String getBirthday(Element caseElement) {
		return getFormattedDate(caseElement, "Birthday", "yyyyMMdd");
	}

	public String getAdmissionDate(Element caseElement) {
		return getFormattedDateTime(caseElement, "AdmissionDateHospital", "yyyyMMddHHmm");
	}

	public String getSeparationDate(Element caseElement) {
		return getFormattedDateTime(caseElement, "SeparationDateHospital", "yyyyMMddHHmm");
	}

	/**
	 * The literal "1899-12-30T00:00:00" is rejected as text before parsing. SimpleDateFormat
	 * formats the result in the JVM's default time zone.
	 */
	protected String getFormattedDateTime(Element caseElement, String attributeName, String format) {
		String result = null;
		String dateString = caseElement.getAttribute(attributeName);
		if (!TextUtils.isEmpty(dateString) && !"1899-12-30T00:00:00".equals(dateString)) {
			Date date = EpaUtils.parseXmlDateTime(dateString);
			if (date != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				result = sdf.format(date);
			}
		}
		return result;
	}

	/**
	 * Unlike the date-time variant, this rejects no-date values after parsing, by comparing the
	 * millisecond value with OPEN_DATE and INVALID_DATE.
	 */
	protected String getFormattedDate(Element caseElement, String attributeName, String format) {
		String result = null;
		String dateString = caseElement.getAttribute(attributeName);
		if (!TextUtils.isEmpty(dateString)) {
			Date date = EpaUtils.parseXmlDate(dateString);
			if (date != null) {
				long time = date.getTime();
				if (time != SimpleUtils.OPEN_DATE && time != INVALID_DATE) {
					SimpleDateFormat sdf = new SimpleDateFormat(format);
					result = sdf.format(date);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the numeric Gender code, or 0 when it is missing. Non-numeric text makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public int getGender(Element caseElement) {
		String gender = caseElement.getAttribute("Gender");
		int result = 0;
		if (!TextUtils.isEmpty(gender)) {
			result = Integer.valueOf(gender);
		}
		return result;
	}

	/**
	 * Remaps the numeric Gender: 0→9, 1→2, 2→1 and any other number→3. A missing attribute gives
	 * 0, and non-numeric text throws.
	 */
	protected int getGender2Grouper(Element caseElement) {
		String gender = caseElement.getAttribute("Gender");
		int result = 0;
		if (!TextUtils.isEmpty(gender)) {
			int num = Integer.valueOf(gender);
			switch (num) {
				case 0:
					result = 9;
					break;
				case 1:
					result = 2;
					break;
				case 2:
					result = 1;
					break;
				default:
					result = 3;
			}
		}
		return result;
	}

	/**
	 * Reads Age only when AgeUnit is exactly "y", otherwise returns 0. Together with getAgeD, at
	 * most one of the two is non-zero for an element.
	 */
	public int getAgeY(Element caseElement) {
		String ageUnit = caseElement.getAttribute("AgeUnit");
		String age = "0";
		int result = 0;
		if ("y".equals(ageUnit)) {
			age = caseElement.getAttribute("Age");
			if (!TextUtils.isEmpty(age)) {
				result = Integer.valueOf(age);
			}
		}
		return result;
	}

	/**
	 * Reads Age only when AgeUnit is exactly "d", otherwise returns 0.
	 */
	public int getAgeD(Element caseElement) {
		String ageUnit = caseElement.getAttribute("AgeUnit");
		String age = "0";
		int result = 0;
		if ("d".equals(ageUnit)) {
			age = caseElement.getAttribute("Age");
			if (!TextUtils.isEmpty(age)) {
				result = Integer.valueOf(age);
			}
		}
		return result;
	}

	/**
	 * Affects only getCodedEntries, so it must be set before getDiagnoses or getProcedures is
	 * called.
	 */
	protected void setDefaultCodedStatusValue(String statusValue) {
		defaultCodedStatus = statusValue;
	}

	/**
	 * Looks up the Patient element through XmlUtils.getChildWithName on the root element. Returns
	 * null when there is no document or no root element.
	 */
	public Element getPatientElement() {
		if (doc != null) {
			if (doc.getDocumentElement() != null) {
				Element patient = XmlUtils.getChildWithName(doc.getDocumentElement(), "Patient");
				return patient;
			}
		}
		return null;
	}

	/**
	 * Sets the required container source as a filter parameter to search for codes in the EPA.
	 * Setting the required container source allows to only query the specific source and
	 * exclude the potential others.
	 *
	 * @param paramForContainerSource The target source name.
	 */
	public void setContainerSource(String paramForContainerSource) {
		// Null or empty turns the filter off. The filter applies to getDiagnoses and
		// getProcedures, but not to the proposal lookups.
		containerSource = paramForContainerSource;
	}

}

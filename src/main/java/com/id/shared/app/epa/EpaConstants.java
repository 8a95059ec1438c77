/*
 * Holds the node names, attribute names and a few fixed values used to read and build the nodes of
 * an ePa, as public static final String fields grouped by node kind. The class has no state, no
 * methods and only a private constructor, so it is used purely through its static fields. Every
 * initializer is a string literal or a concatenation of other constants, so each field is a
 * compile-time constant that the Java compiler copies into every class that references it; after
 * changing a value, recompile all callers or they keep the old text. Many fields in different
 * groups hold the same text, such as "ID", "Date" or "Signature", so a value alone does not show
 * which group a constant belongs to.
 */
package com.id.shared.app.epa;

/**
 * Constants needed for creating and manipulating an ePa.
 *
 *
 */
public final class EpaConstants {

	/**
	 * The delimiter to use in generated node ids.
	 *
	 */
	public static final String EPA_NODE_ID_DELIMITER = "_";

	/** epa node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_NODE_ID = "ID";

	/**
	 * Node names mostly come in singular and plural pairs like this one, where the two strings
	 * differ only by a trailing "s". Swapping one for the other still compiles, but it names a
	 * different element, so check which of the pair a caller needs.
	 */
	public static final String EPA_NODE_ADMINISTRATION = "Administration";
	public static final String EPA_NODE_ADMINISTRATIONS = "Administrations";

	/**
	 * The compiler folds this concatenation of two constants into the single constant
	 * "Administration_". Appending a suffix such as "12" gives "Administration_12". Changing
	 * EPA_NODE_ADMINISTRATION or EPA_NODE_ID_DELIMITER also changes this prefix, and the trailing
	 * comment would then no longer match the value.
	 */
	public static final String EPA_NODE_ID_PREFIX_ADMINISTRATION = EPA_NODE_ADMINISTRATION + EPA_NODE_ID_DELIMITER;//"Administration_";

	/** epa node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_ADMINISTRATION_AMOUNT = "Amount";

	public static final String EPA_ATTR_ADMINISTRATION_APPLICATION_STATE = "ApplicationState";

	public static final String EPA_ATTR_ADMINISTRATION_BOOKING_STATE = "BookingState";

	public static final String EPA_ATTR_ADMINISTRATION_CHECK_ELECTROLYTES = "CheckElectrolytes";

	public static final String EPA_ATTR_ADMINISTRATION_CREATION_DATE = "CreationDate";

	public static final String EPA_ATTR_ADMINISTRATION_DATE = "Date";

	public static final String EPA_ATTR_ADMINISTRATION_DISPENSED_AMOUNT = "DispensedAmount";

	public static final String EPA_ATTR_ADMINISTRATION_DISPENSED_DATE = "DispensedDate";

	public static final String EPA_ATTR_ADMINISTRATION_DISTRIBUTION_STATE = "DistributionState";

	public static final String EPA_ATTR_ADMINISTRATION_DOSE_SCHEMA = "DoseSchema";

	public static final String EPA_ATTR_ADMINISTRATION_DURATION = "Duration";

	public static final String EPA_ATTR_ADMINISTRATION_DURATION_UNIT = "DurationUnit";

	public static final String EPA_ATTR_ADMINISTRATION_EXTERNAL_DELIVERY = "ExternalDelivery";

	/**
	 * "GeneratedID" is a separate key from the "ID" held by EPA_ATTR_ADMINISTRATION_ID. A
	 * comparison against one of them never matches the other.
	 */
	public static final String EPA_ATTR_ADMINISTRATION_GENERATED_ID = "GeneratedID";

	/**
	 * The given amount is paired with "GivenUnit", and the ordered amount with "OrderedUnit", not
	 * with names of the form amount name plus "Unit". This differs from the total-amount pairs
	 * further down, so take the unit name from its constant rather than building it from the
	 * amount name.
	 */
	public static final String EPA_ATTR_ADMINISTRATION_GIVEN_AMOUNT = "GivenAmount";

	public static final String EPA_ATTR_ADMINISTRATION_GIVEN_DATE = "GivenDate";

	public static final String EPA_ATTR_ADMINISTRATION_GIVEN_UNIT = "GivenUnit";

	/**
	 * Holds the same text, "ID", as EPA_ATTR_NODE_ID and as most other *_ID constants in this
	 * class. String.equals treats them all as one key, so any of them compares equal to any other.
	 */
	public static final String EPA_ATTR_ADMINISTRATION_ID = "ID";
	/**
	 * Unlike its neighbours, this name carries no ADMINISTRATION part. The same "ExternalID" text
	 * is also held by the case, gene variant and prescription external-id constants.
	 */
	public static final String EPA_ATTR_EXTERNAL_ID = "ExternalID";

	/**
	 * "IdentNr" is shared with the allergy, laboratory value and prescription groups. The
	 * prescription group also has a separate "SourceIdentNr", which does not match this value.
	 */
	public static final String EPA_ATTR_ADMINISTRATION_IDENT_NR = "IdentNr";

	public static final String EPA_ATTR_ADMINISTRATION_LOCALIZATION = "Localization";

	public static final String EPA_ATTR_ADMINISTRATION_LOGISTIC_SOURCE = "LogisticSource";

	public static final String EPA_ATTR_ADMINISTRATION_LOT_NUMBER = "LotNumber";

	public static final String EPA_ATTR_ADMINISTRATION_ORDER_CONTROL = "OrderControl";

	public static final String EPA_ATTR_ADMINISTRATION_ORDERED_AMOUNT = "OrderedAmount";

	public static final String EPA_ATTR_ADMINISTRATION_ORDERED_UNIT = "OrderedUnit";

	/**
	 * Same text as EPA_NODE_PRESCRIPTION. The same string therefore serves both as a node name
	 * and, through this constant, as an administration attribute name.
	 */
	public static final String EPA_ATTR_ADMINISTRATION_PRESCRIPTION = "Prescription";

	public static final String EPA_ATTR_ADMINISTRATION_PREPARATION_STATE = "PreparationState";

	public static final String EPA_ATTR_ADMINISTRATION_SIGNATURE = "Signature";

	/**
	 * Total amounts come in three forms: plain, given and dispensed. Each has its own unit
	 * attribute named as the amount name plus "Unit", so "TotalAmount" pairs with
	 * "TotalAmountUnit".
	 */
	public static final String EPA_ATTR_ADMINISTRATION_TOTAL_AMOUNT = "TotalAmount";

	public static final String EPA_ATTR_ADMINISTRATION_TOTAL_AMOUNT_UNIT = "TotalAmountUnit";

	public static final String EPA_ATTR_ADMINISTRATION_GIVEN_TOTAL_AMOUNT = "GivenTotalAmount";

	public static final String EPA_ATTR_ADMINISTRATION_GIVEN_TOTAL_AMOUNT_UNIT = "GivenTotalAmountUnit";

	public static final String EPA_ATTR_ADMINISTRATION_DISPENSED_TOTAL_AMOUNT = "DispensedTotalAmount";

	public static final String EPA_ATTR_ADMINISTRATION_DISPENSED_TOTAL_AMOUNT_UNIT = "DispensedTotalAmountUnit";

	public static final String EPA_ATTR_ADMINISTRATION_UNIT = "Unit";

	/**
	 * The three witnessing attributes share the "Witnessing" prefix in their values: a date, a
	 * required flag and a signature. This is separate from the plain "Signature" attribute above.
	 */
	public static final String EPA_ATTR_ADMINISTRATION_WITNESSING_DATE = "WitnessingDate";

	public static final String EPA_ATTR_ADMINISTRATION_WITNESSING_REQUIRED = "WitnessingRequired";

	public static final String EPA_ATTR_ADMINISTRATION_WITNESSING_SIGNATURE = "WitnessingSignature";

	/**
	 * Unlike administration and dose schemas, allergies have no generated-id prefix constant in
	 * this class.
	 */
	public static final String EPA_NODE_ALLERGY = "Allergy";
	public static final String EPA_NODE_ALLERGIES = "Allergies";

	/**
	 * Each allergy attribute value here is kept exactly as written. "WNC" is uppercase and is also
	 * used by the laboratory value group.
	 */
	public static final String EPA_ATTR_ALLERGY_IDENT_NR = "IdentNr";
	public static final String EPA_ATTR_ALLERGY_ID = "ID";
	public static final String EPA_ATTR_ALLERGY_TEXT = "Text";
	public static final String EPA_ATTR_ALLERGY_WNC = "WNC";
	public static final String EPA_ATTR_ALLERGY_SIGNATURE = "Signature";

	public static final String EPA_NODE_GENE_VARIANT = "GeneVariant";
	public static final String EPA_NODE_GENE_VARIANTS = "GeneVariants";
	public static final String EPA_ATTR_GENE_VARIANT_ID = "ID";
	/**
	 * This constant's name has no suffix after GENE_VARIANT, yet its value is "Variant", not
	 * "GeneVariant". The node name is the separate EPA_NODE_GENE_VARIANT.
	 */
	public static final String EPA_ATTR_GENE_VARIANT  = "Variant";
	public static final String EPA_ATTR_GENE_VARIANT_TYPE  = "VariantType";
	public static final String EPA_ATTR_GENE_VARIANT_CREATION_DATE  = "CreationDate";
	public static final String EPA_ATTR_GENE_VARIANT_EXTERNAL_ID  = "ExternalID";
	
	/**
	 * Unlike most nodes above, the case node has no plural counterpart constant.
	 */
	public static final String EPA_NODE_CASE = "Case";

	/** epa node - attribute names - - - - - - - - - - - **/
	public static final String EPA_ATTR_CASE_ACCIDENT_TYPE = "AccidentType";

	public static final String EPA_ATTR_CASE_ACTIVE = "Active";

	public static final String EPA_ATTR_CASE_ADMISSION_DATE_HOSPITAL = "AdmissionDateHospital";

	public static final String EPA_ATTR_CASE_BED = "Bed";

	public static final String EPA_ATTR_CASE_BIRTHDAY = "Birthday";

	public static final String EPA_ATTR_CASE_CITY = "City";

	public static final String EPA_ATTR_CASE_COMPETITIVE_ATHLETE = "CompetitiveAthlete";

	public static final String EPA_ATTR_CASE_COUNTRY_CODE = "CountryCode";

	public static final String EPA_ATTR_CASE_DEPARTMENT = "Department";

	public static final String EPA_ATTR_CASE_DATE_OF_ACCIDENT = "DateOfAccident";

	public static final String EPA_ATTR_CASE_EXTERNAL_ID = "ExternalID";

	public static final String EPA_ATTR_CASE_FIRST_NAME = "FirstName";

	public static final String EPA_ATTR_CASE_GENDER = "Gender";

	public static final String EPA_ATTR_CASE_HOSPITAL = "Hospital";

	public static final String EPA_ATTR_CASE_ID = "ID";

	public static final String EPA_ATTR_CASE_LAST_NAME = "LastName";

	public static final String EPA_ATTR_CASE_NAME_AFFIX = "NameAffix";

	public static final String EPA_ATTR_CASE_NAME_PREFIX = "NamePrefix";

	/**
	 * "NaturalID" is also the value of EPA_ATTR_PATIENT_NATURAL_ID and EPA_ATTR_STAY_NATURAL_ID.
	 */
	public static final String EPA_ATTR_CASE_NATURAL_ID = "NaturalID";

	public static final String EPA_ATTR_CASE_NO_ANAMNESIS = "NoAnamnesis";

	public static final String EPA_ATTR_CASE_OUT_PATIENT = "OutPatient";

	/**
	 * There are three distinct country code keys on the case: "CountryCode",
	 * "PatientAddressCountryCode" and "PostOfficeBoxCountryCode". A match on one never matches the
	 * others.
	 */
	public static final String EPA_ATTR_CASE_PATIENT_ADDRESS_COUNTRY_CODE = "PatientAddressCountryCode";

	public static final String EPA_ATTR_CASE_PHONE_HOME = "PhoneHome";

	public static final String EPA_ATTR_CASE_PHONE_BUSINESS = "PhoneBusiness";

	public static final String EPA_ATTR_CASE_POST_OFFICE_BOX = "PostOfficeBox";

	public static final String EPA_ATTR_CASE_POST_OFFICE_BOX_CITY = "PostOfficeBoxCity";

	public static final String EPA_ATTR_CASE_POST_OFFICE_BOX_COUNTRY_CODE = "PostOfficeBoxCountryCode";

	public static final String EPA_ATTR_CASE_POST_OFFICE_BOX_ZIP_CODE = "PostOfficeBoxZipCode";

	public static final String EPA_ATTR_CASE_PREGNANCY = "Pregnancy";

	public static final String EPA_ATTR_CASE_ROOM = "Room";

	public static final String EPA_ATTR_CASE_DISTRIBUTION_LOCK = "DistributionLock";

	public static final String EPA_ATTR_CASE_SEPARATION_DATE_HOSPITAL = "SeparationDateHospital";

	public static final String EPA_ATTR_CASE_STREET_ADDRESS = "StreetAddress";

	public static final String EPA_ATTR_CASE_TITLE = "Title";

	public static final String EPA_ATTR_CASE_WARD = "Ward";

	public static final String EPA_ATTR_CASE_ZIP_CODE = "ZipCode";
	
	/**
	 * Height, weight and age each pair a value attribute with a unit attribute named as the value
	 * name plus "Unit", for example "Height" and "HeightUnit".
	 */
	public static final String EPA_ATTR_CASE_HEIGHT = "Height";
	
	public static final String EPA_ATTR_CASE_HEIGHT_UNIT = "HeightUnit";
	
	public static final String EPA_ATTR_CASE_DOCTOR_IN_CHARGE = "DoctorInCharge";
	
	public static final String EPA_ATTR_CASE_INSURANCE_COMPANY = "InsuranceCompany";
	
	public static final String EPA_ATTR_CASE_INSURANCE_POLICY_NUMBER = "InsurancePolicyNumber";
	
	public static final String EPA_ATTR_CASE_WEIGHT = "Weight";
	
	public static final String EPA_ATTR_CASE_WEIGHT_UNIT = "WeightUnit";
	
	public static final String EPA_ATTR_CASE_AGE = "Age";	
	public static final String EPA_ATTR_CASE_AGE_UNIT = "AgeUnit";	
	public static final String EPA_ATTR_CASE_OFFICIAL = "Official";
	public static final String EPA_ATTR_CASE_ID_OF_PHYSICAN = "IdOfPhysician";

	/**
	 * Here the plural name is declared before the singular, the reverse of the other pairs. The
	 * values themselves still follow the singular/plural pattern.
	 */
	public static final String EPA_NODE_COMMENTS = "Comments";
	public static final String EPA_NODE_COMMENT = "Comment";

	public static final String EPA_ATTR_COMMENT_ID = "ID";
	public static final String EPA_ATTR_COMMENT_TEXT  = "Text";
	public static final String EPA_ATTR_COMMENT_DATE  = "Date";
	public static final String EPA_ATTR_COMMENT_SIGNATURE = "Signature";
	public static final String EPA_ATTR_COMMENT_TYPE = "Type";
	public static final String EPA_ATTR_COMMENT_STATUS = "Status";
	public static final String EPA_ATTR_COMMENT_PRIORITY = "Priority";
	/**
	 * Same text as EPA_ATTR_NODE_STATE, which is declared further down. The two constants compare
	 * equal.
	 */
	public static final String EPA_ATTR_COMMENT_NODE_STATE = "NodeState";
	/**
	 * "Module" and "ModuleContext" are the same texts as the prescription module attributes. The
	 * module values declared with the prescription group are strings of the same kind.
	 */
	public static final String EPA_ATTR_COMMENT_MODULE = "Module";
	public static final String EPA_ATTR_COMMENT_MODULE_CONTEXT = "ModuleContext";

	public static final String EPA_NODE_CHANGE = "Change";
	public static final String EPA_NODE_CHANGES = "Changes";
	
	/**
	 * Change attributes describe one change as an attribute name, a from value, a to value, a date
	 * and a signature. No ID attribute constant is declared for this node.
	 */
	public static final String EPA_ATTR_CHANGE_ATTRIBUTE = "Attribute";
	public static final String EPA_ATTR_CHANGE_DATE = "Date";
	public static final String EPA_ATTR_CHANGE_FROM_VALUE = "FromValue";
	public static final String EPA_ATTR_CHANGE_SIGNATURE = "Signature";
	public static final String EPA_ATTR_CHANGE_TO_VALUE = "ToValue";

	/**
	 * "DoseSchema" is also the value of EPA_ATTR_ADMINISTRATION_DOSE_SCHEMA, so the same text
	 * names both this node and an administration attribute.
	 */
	public static final String EPA_NODE_DOSE_SCHEMA = "DoseSchema";
	public static final String EPA_NODE_DOSE_SCHEMAS = "DoseSchemas";

	/**
	 * This prefix is built from the plural EPA_NODE_DOSE_SCHEMAS, so it folds to "DoseSchemas_",
	 * not "DoseSchema_". A suffix such as "4" gives "DoseSchemas_4". It differs in form from the
	 * administration prefix, which is built from the singular.
	 */
	public static final String EPA_NODE_ID_PREFIX_DOSE_SCHEMAS = EPA_NODE_DOSE_SCHEMAS + EPA_NODE_ID_DELIMITER;//"DoseSchemas_";

	/** epa node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_DOSE_SCHEMA_ALLOW_OVERLAPPING = "AllowOverlapping";

	public static final String EPA_ATTR_DOSE_SCHEMA_CONDITION = "Condition";

	public static final String EPA_ATTR_DOSE_SCHEMA_DATE = "Date";

	public static final String EPA_ATTR_DOSE_SCHEMA_DUMMY_TIME = "DummyTime";

	public static final String EPA_ATTR_DOSE_SCHEMA_FIXED_UNTIL = "FixedUntil";

	public static final String EPA_ATTR_DOSE_SCHEMA_ID = "ID";

	public static final String EPA_ATTR_DOSE_SCHEMA_LABEL = "Label";

	public static final String EPA_ATTR_DOSE_SCHEMA_MEDICATION_STATE = "MedicationState";

	public static final String EPA_ATTR_DOSE_SCHEMA_SIGNATURE = "Signature";

	public static final String EPA_ATTR_DOSE_SCHEMA_USED_LABORATORY_VALUES = "UsedLaboratoryValues";

	public static final String EPA_ATTR_DOSE_SCHEMA_VALUE = "Value";
	
	public static final String EPA_ATTR_DOSE_SCHEMA_SINGLE_DOSE = "SingleDose";

	public static final String EPA_ATTR_DOSE_SCHEMA_BOLUS = "Bolus";

	public static final String EPA_ATTR_DOSE_SCHEMA_NOT_TO_BE_PRODUCED = "NotToBeProduced";
	
	public static final String EPA_ATTR_DOSE_SCHEMA_MODIFICATION_PERCENTAGE = "ModificationPercentage";
	
	public static final String EPA_ATTR_DOSE_SCHEMA_ACTIVITY_STATE = "ActivityState";

	public static final String EPA_ATTR_DOSE_SCHEMA_ZERO_AMOUNTS = "ZeroAmounts";
	
	/**
	 * Plural before singular again. The link attributes below reuse "Source", "Target" and "Type",
	 * the same texts as the prescription link attributes.
	 */
	public static final String EPA_NODE_DOSE_SCHEMA_LINKS = "DoseSchemaLinks";
	public static final String EPA_NODE_DOSE_SCHEMA_LINK = "DoseSchemaLink";

	public static final String EPA_ATTR_DOSE_SCHEMA_LINK_AMOUNT = "Amount";
	public static final String EPA_ATTR_DOSE_SCHEMA_LINK_DATE = "Date";
	public static final String EPA_ATTR_DOSE_SCHEMA_LINK_ID = "ID";
	public static final String EPA_ATTR_DOSE_SCHEMA_LINK_SOURCE = "Source";
	public static final String EPA_ATTR_DOSE_SCHEMA_LINK_TARGET = "Target";
	public static final String EPA_ATTR_DOSE_SCHEMA_LINK_TYPE = "Type";
	public static final String EPA_ATTR_DOSE_SCHEMA_LINK_UNIT = "Unit";

	/**
	 * The employer group declares no ID attribute. Its address attribute values ("City",
	 * "CountryCode", "StreetAddress", "ZipCode") are the same texts as those in the case and
	 * practitioner groups.
	 */
	public static final String EPA_NODE_EMPLOYER = "Employer";
	public static final String EPA_ATTR_EMPLOYER_CITY = "City";
	public static final String EPA_ATTR_EMPLOYER_COUNTRY_CODE = "CountryCode";
	public static final String EPA_ATTR_EMPLOYER_EMPLOYER_NUMBER = "EmployerNumber";
	public static final String EPA_ATTR_EMPLOYER_NAME = "Name";
	public static final String EPA_ATTR_EMPLOYER_STREET_ADDRESS = "StreetAddress";
	public static final String EPA_ATTR_EMPLOYER_ZIP_CODE = "ZipCode";


	// ePa node
	public static final String EPA_NODE_EPA = "EPA";

	/** ePa node - Attributes **/
	public static final String EPA_ATTR_EPA_ID = "ID";

	/** laboratory value node constants **/

	public static final String EPA_NODE_LABORATORY_VALUE = "LaboratoryValue";

	/** epa node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_LABORATORY_VALUE_DATE = "Date";

	/**
	 * Same "ID" text as every other id constant. Only the constant name ties it to laboratory
	 * values.
	 */
	public static final String EPA_ATTR_LABORATORY_VALUE_ID = "ID";

	public static final String EPA_ATTR_LABORATORY_VALUE_IDENT_NR = "IdentNr";

	public static final String EPA_ATTR_LABORATORY_VALUE_LIMIT_UNIT = "LimitUnit";

	public static final String EPA_ATTR_LABORATORY_VALUE_LOWER_LIMIT = "LowerLimit";

	public static final String EPA_ATTR_LABORATORY_VALUE_UNIT = "Unit";

	public static final String EPA_ATTR_LABORATORY_VALUE_UPPER_LIMIT = "UpperLimit";

	public static final String EPA_ATTR_LABORATORY_VALUE_VALUE = "Value";

	public static final String EPA_ATTR_LABORATORY_VALUE_WNC = "WNC";

	/**
	 * "MeasuredValue" is a separate key from "Value", so both can be compared independently. Note
	 * that the constant name lacks the _VALUE_ part its neighbours carry.
	 */
	public static final String EPA_ATTR_LABORATORY_MEASURED_VALUE = "MeasuredValue";

	/**
	 * The lot attribute "LotNumber" below holds the same text as
	 * EPA_ATTR_ADMINISTRATION_LOT_NUMBER.
	 */
	public static final String EPA_NODE_LOT = "Lot";

	/** epa node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_LOT_ID = "ID";

	public static final String EPA_ATTR_LOT_SIGNATURE = "Signature";

	public static final String EPA_ATTR_LOT_LOT_NUMBER = "LotNumber";

	public static final String EPA_ATTR_LOT_CREATION_DATE = "CreationDate";

	public static final String EPA_ATTR_LOT_AMOUNT = "Amount";

	// patient node
	public static final String EPA_NODE_PATIENT = "Patient";

	/** patient node - attribute names - - - - - - - - - - - **/
	public static final String EPA_ATTR_PATIENT_BIRTHDAY = "Birthday";

	public static final String EPA_ATTR_PATIENT_FIRST_NAME = "FirstName";

	public static final String EPA_ATTR_PATIENT_GENDER = "Gender";

	/**
	 * The patient group repeats five of the case group's texts: "Birthday", "FirstName", "Gender",
	 * "LastName" and "NaturalID".
	 */
	public static final String EPA_ATTR_PATIENT_ID = "ID";

	public static final String EPA_ATTR_PATIENT_LAST_NAME = "LastName";

	public static final String EPA_ATTR_PATIENT_NATURAL_ID = "NaturalID";

	// stay
	public static final String EPA_NODE_STAY = "Stay";

	/** stay node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_STAY_ID = "ID";


	/** stay - diagnosis node - attribute names - - - - - - - - - - - **/

	public static final String EPA_NODE_DIAGNOSES = "Diagnoses";

	/**
	 * The singular and plural differ here by more than a trailing "s" ("Diagnosis" and
	 * "Diagnoses"). Compare against the exact constant rather than deriving one name from the
	 * other.
	 */
	public static final String EPA_NODE_DIAGNOSIS = "Diagnosis";

	// node - attributes

	public static final String EPA_ATTR_DIAGNOSIS_CHECK = "Check";

	public static final String EPA_ATTR_DIAGNOSIS_DATE = "Date";

	public static final String EPA_ATTR_DIAGNOSIS_ID = "ID";

	public static final String EPA_ATTR_DIAGNOSIS_POSITION = "Position";

	public static final String EPA_ATTR_DIAGNOSIS_PRINCIPAL = "Principal";

	public static final String EPA_ATTR_DIAGNOSIS_STATUS = "Status";

	public static final String EPA_ATTR_DIAGNOSIS_TEXT = "Text";

	public static final String EPA_ATTR_DIAGNOSIS_USED_FOR_CODING = "UsedForCoding";
	
	/**
	 * "CreatedBy" and "ModifiedBy" are also the values of the procedure's created-by and
	 * modified-by constants.
	 */
	public static final String EPA_ATTR_DIAGNOSIS_CREATED_BY = "CreatedBy";
	
	public static final String EPA_ATTR_DIAGNOSIS_MODIFIED_BY = "ModifiedBy";
	
	
	/** stay - procedure node - attribute names - - - - - - - - - - - **/

	public static final String EPA_NODE_PROCEDURE = "Procedure";

	/**
	 * The procedure group declares only three attributes: the shared "ID", "CreatedBy" and
	 * "ModifiedBy".
	 */
	public static final String EPA_ATTR_PROCEDURE_ID = "ID";
	
	public static final String EPA_ATTR_PROCEDURE_CREATED_BY = "CreatedBy";
	
	public static final String EPA_ATTR_PROCEDURE_MODIFIED_BY = "ModifiedBy";

	
	/** payer node constants **/

	public static final String EPA_NODE_PAYER = "Payer";

	/** payer node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_PAYER_ASV = "ASV";

	public static final String EPA_ATTR_PAYER_CHARGEABLE = "Chargeable";

	public static final String EPA_ATTR_PAYER_DIRECT_PAYER = "DirectPayer";

	public static final String EPA_ATTR_PAYER_DMP = "DMP";

	public static final String EPA_ATTR_PAYER_FEDERAL_COMPENSATION_ACT = "FederalCompensationAct";

	public static final String EPA_ATTR_PAYER_FEDERAL_SUPPLY_ACT = "FederalSupplyAct";

	public static final String EPA_ATTR_PAYER_GROUP_OF_PEOPLE = "GroupOfPeople";

	public static final String EPA_ATTR_PAYER_HEALTH_CARD_AVAILABLE = "HealthCardAvailable";

	public static final String EPA_ATTR_PAYER_HEALTH_CARD_BIRTHDAY = "HealthCardBirthday";

	public static final String EPA_ATTR_PAYER_HEALTH_CARD_VALID_TO = "HealthCardValidTo";

	/**
	 * The payer group has two id-like keys, "ID" and "PayerID". They are different strings and
	 * never compare equal.
	 */
	public static final String EPA_ATTR_PAYER_ID = "ID";

	public static final String EPA_ATTR_PAYER_INSURANCE_KIND = "InsuranceKind";

	public static final String EPA_ATTR_PAYER_INSURANCE_LOCATION_ID = "InsuranceLocationId";

	/**
	 * Same text as EPA_ATTR_CASE_INSURANCE_POLICY_NUMBER.
	 */
	public static final String EPA_ATTR_PAYER_INSURANCE_POLICY_NUMBER = "InsurancePolicyNumber";

	public static final String EPA_ATTR_PAYER_PAYER_ID = "PayerID";

	public static final String EPA_ATTR_PAYER_PAYER_NAME = "PayerName";

	public static final String EPA_ATTR_PAYER_PRIVATE_INSURANCE = "PrivateInsurance";

	/** practitioner node constants **/

	public static final String EPA_NODE_PRACTITIONER = "Practitioner";

	/** practitioner node - attribute names - - - - - - - - - - - **/

	public static final String EPA_NODE_PRACTITIONER_STAMP = "Stamp";

	/**
	 * The practitioner attribute values are kept exactly as written, including the uppercase runs
	 * in "ASVTeamNumber" and "SHIApproval". String comparison in Java is case-sensitive.
	 */
	public static final String EPA_ATTR_PRACTITIONER_ACCIDENT_INSURANCE_CONSULTANT = "AccidentInsuranceConsultant";

	public static final String EPA_ATTR_PRACTITIONER_ASV_TEAM_NUMBER = "ASVTeamNumber";

	public static final String EPA_ATTR_PRACTITIONER_CITY = "City";

	public static final String EPA_ATTR_PRACTITIONER_COUNTRY_CODE = "CountryCode";

	public static final String EPA_ATTR_PRACTITIONER_DOCTOR_IDENTIFIER = "DoctorIdentifier";
	
	public static final String EPA_ATTR_PRACTITIONER_DEFAULTPRACTITIONER = "DefaultPractitioner";

	public static final String EPA_ATTR_PRACTITIONER_ESTABLISHMENT_NUMBER = "EstablishmentNumber";
	
	public static final String EPA_ATTR_PRACTITIONER_ESTABLISHMENT_NAME = "EstablishmentName";

	public static final String EPA_ATTR_PRACTITIONER_FIRST_NAME = "FirstName";

	public static final String EPA_ATTR_PRACTITIONER_FAX = "Fax";
	
	public static final String EPA_ATTR_PRACTITIONER_ID = "ID";

	public static final String EPA_ATTR_PRACTITIONER_JOB_TITLE = "JobTitle";

	public static final String EPA_ATTR_PRACTITIONER_LAST_NAME = "LastName";

	public static final String EPA_ATTR_PRACTITIONER_MAIL_ADDRESS = "MailAddress";

	public static final String EPA_ATTR_PRACTITIONER_MEDICAL_SPECIALITY = "MedicalSpeciality";

	public static final String EPA_ATTR_PRACTITIONER_NAME_AFFIX = "NameAffix";

	public static final String EPA_ATTR_PRACTITIONER_NAME_PREFIX = "NamePrefix";

	public static final String EPA_ATTR_PRACTITIONER_PHONE = "Phone";

	public static final String EPA_ATTR_PRACTITIONER_SHI_APPROVAL = "SHIApproval";

	public static final String EPA_ATTR_PRACTITIONER_SPECIALIST_TITLE = "SpecialistTitle";

	public static final String EPA_ATTR_PRACTITIONER_STREET_ADDRESS = "StreetAddress";

	public static final String EPA_ATTR_PRACTITIONER_TITLE = "Title";

	@Deprecated
	public static final String EPA_ATTR_PRACTITIONER_USERSTAMP = "UserStamp";

	public static final String EPA_ATTR_PRACTITIONER_ZIP_CODE = "ZipCode";

	/** practitioner - stamp node constants **/
	public static final String EPA_NODE_STAMP = "Stamp";
	/**
	 * The text "Stamp" is held by both EPA_NODE_STAMP and EPA_NODE_PRACTITIONER_STAMP, so the two
	 * constants compare equal.
	 */
	public static final String EPA_NODE_STAMPS = "Stamps";

	/** practitioner - stamp node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_USER_STAMP_CREATION_DATE = "CreationDate";

	public static final String EPA_ATTR_USER_STAMP_PRESCRIPTION_FORM_SCENARIO = "PrescriptionFormScenario";

	public static final String EPA_ATTR_USER_STAMP_VALUE = "Value";

	/** include prescriptions node constants **/

	public static final String EPA_NODE_PRESCRIPTIONS = "Prescriptions";

	/**
	 * These three node-state values are uppercase, unlike the attribute names. Because equals is
	 * case-sensitive, "Added" does not match NODE_STATE_ADDED. They carry no EPA_ prefix even
	 * though they sit among the prescription constants.
	 */
	public static final String NODE_STATE_ADDED = "ADDED";
	public static final String NODE_STATE_CHANGED = "CHANGED";
	public static final String NODE_STATE_DELETED = "DELETED";

	/** include prescriptions node constants - end **/

	/** prescriptions node constants**/

	public static final String EPA_NODE_PRESCRIPTION = "Prescription";
	/** prescriptions node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_PRESCRIPTIONS_ID = "ID";

	public static final String EPA_ATTR_PRESCRIPTION_ACTIVE_AGENT = "ActiveAgent";

	public static final String EPA_ATTR_PRESCRIPTION_CATALOG_NAME = "CatalogName";

	public static final String EPA_ATTR_PRESCRIPTION_CATALOG_ID = "CatalogID";

	public static final String EPA_ATTR_PRESCRIPTION_CARRIER = "Carrier";

	public static final String EPA_ATTR_PRESCRIPTION_CONTINUOUS_TYPE = "ContinuousType";

	public static final String EPA_ATTR_PRESCRIPTION_DATE = "Date";

	/**
	 * The abbreviation constant's value, "DOFO_ABBR", contains the same "_" character as
	 * EPA_NODE_ID_DELIMITER.
	 */
	public static final String EPA_ATTR_PRESCRIPTION_DOFO = "DOFO";
	
	public static final String EPA_ATTR_PRESCRIPTION_DOFO_ABBREVIATION = "DOFO_ABBR";

	public static final String EPA_ATTR_PRESCRIPTION_EXTERNAL_ID = "ExternalID";

	/**
	 * This holds the same "ID" text as EPA_ATTR_PRESCRIPTIONS_ID above. Either constant compares
	 * equal to the other.
	 */
	public static final String EPA_ATTR_PRESCRIPTION_ID = "ID";

	public static final String EPA_ATTR_PRESCRIPTION_IDENT_NR = "IdentNr";

	public static final String EPA_ATTR_PRESCRIPTION_GROUP = "Group";
	
	public static final String EPA_ATTR_PRESCRIPTION_INFUSION = "Infusion";

	public static final String EPA_ATTR_PRESCRIPTION_MEDICATION_TYPE = "MedicationType";

	public static final String EPA_ATTR_PRESCRIPTION_MED_ID = "MedID";

	public static final String EPA_ATTR_PRESCRIPTION_MODULE = "Module";

	public static final String EPA_ATTR_PRESCRIPTION_MODULE_CONTEXT = "ModuleContext";

	public static final String EPA_ATTR_PRESCRIPTION_NAME = "Name";

	public static final String EPA_ATTR_PRESCRIPTION_PACKAGE_COUNT = "PackageCount";

	public static final String EPA_ATTR_PRESCRIPTION_POSITION = "Position";

	public static final String EPA_ATTR_PRESCRIPTION_ROA = "ROA";

	public static final String EPA_ATTR_PRESCRIPTION_SIGNATURE = "Signature";

	public static final String EPA_ATTR_PRESCRIPTION_SOURCE_IDENT_NR = "SourceIdentNr";

	public static final String EPA_ATTR_PRESCRIPTION_TYPE = "Type";

	public static final String EPA_ATTR_PRESCRIPTION_TOTAL_AMOUNT = "TotalAmount";

	public static final String EPA_ATTR_PRESCRIPTION_TOTAL_AMOUNT_UNIT = "TotalAmountUnit";

	/**
	 * This and the two context constants below carry no EPA_NODE or EPA_ATTR prefix. They hold
	 * plain strings such as "Oncology", not node or attribute names.
	 */
	public static final String PRESCRIPTION_MODULE_ONCOLOGY = "Oncology";

	public static final String PRESCRIPTION_MODULE_CONTEXT_CYCLE = "Cycle";
	public static final String PRESCRIPTION_MODULE_CONTEXT_THERAPY = "Therapy";

	/** prescriptions links node constants**/

	public static final String EPA_NODE_PRESCRIPTION_LINKS = "PrescriptionLinks";
	/**
	 * The link attributes that follow hold the same texts as the dose schema link attributes of
	 * the same meaning.
	 */
	public static final String EPA_NODE_PRESCRIPTION_LINK = "PrescriptionLink";

	public static final String EPA_ATTR_PRESCRIPTION_LINK_ID = "ID";
	public static final String EPA_ATTR_PRESCRIPTION_LINK_SOURCE = "Source";
	public static final String EPA_ATTR_PRESCRIPTION_LINK_TARGET = "Target";
	public static final String EPA_ATTR_PRESCRIPTION_LINK_TYPE = "Type";

	// prescription prints node
	public static final String EPA_NODE_PRESCRIPTION_PRINTS = "PrescriptionPrints";
	/**
	 * No attribute constants are declared for prescription prints.
	 */
	public static final String EPA_NODE_PRESCRIPTION_PRINT = "PrescriptionPrint";

	/** reference node constants **/
	public static final String EPA_NODE_REFERENCE = "Reference";
	public static final String EPA_NODE_REFERENCES = "References";

	/** reference node - attribute names - - - - - - - - - - - **/
	public static final String EPA_ATTR_REFERENCE_TYPE = "Type";	//OID, REF, VALUE
	/**
	 * Of the three type values listed in the comment on the Type line, only "VALUE" has a constant
	 * here.
	 */
	public static final String EPA_ATTR_REFERENCE_TYPE_VALUE = "VALUE";
	public static final String EPA_ATTR_REFERENCE_REF_ID = "RefID";	//OID
	public static final String EPA_ATTR_REFERENCE_REF_ENTITIY = "RefEntity"; //REF

	/**
	 * "Name" and "CreationDate" are also used by other groups in this class, such as the
	 * prescription name and the lot and gene variant creation dates.
	 */
	public static final String EPA_ATTR_REFERENCE_NAME = "Name";
	public static final String EPA_ATTR_REFERENCE_CREATION_DATE = "CreationDate";

	/**
	 * Shares its text with EPA_ATTR_COMMENT_NODE_STATE. The NODE_STATE_* constants above are
	 * uppercase strings distinct from this attribute name.
	 */
	public static final String EPA_ATTR_NODE_STATE = "NodeState";

	/** stay node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_STAY_NATURAL_ID = "NaturalID";

	/**
	 * Same text as EPA_ATTR_CASE_HOSPITAL.
	 */
	public static final String EPA_ATTR_STAY_HOSPITAL = "Hospital";

	/** code node constants **/

	public static final String EPA_NODE_CODE = "Code";

	/** code node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_CODE_CODING_SYSTEM = "CodingSystem";

	/**
	 * The code node's "Value" and "Version" are generic texts that also appear in other groups,
	 * for example as the stamp and laboratory value "Value".
	 */
	public static final String EPA_ATTR_CODE_VALUE = "Value";

	public static final String EPA_ATTR_CODE_VERSION = "Version";

	/** label node constants **/

	public static final String EPA_NODE_LABEL = "Label";
	/**
	 * The label attributes follow the same ID, Date, Signature, Text and Type set used by other
	 * groups. Only the constant names tell them apart.
	 */
	public static final String EPA_NODE_LABELS = "Labels";

	/** label node - attribute names - - - - - - - - - - - **/

	public static final String EPA_ATTR_LABEL_ID = "ID";

	public static final String EPA_ATTR_LABEL_DATE = "Date";

	public static final String EPA_ATTR_LABEL_SIGNATURE = "Signature";

	public static final String EPA_ATTR_LABEL_TEXT = "Text";

	public static final String EPA_ATTR_LABEL_TYPE = "Type";
	
	
	/** web forms node constants **/
	public static final String EPA_NODE_WEBFORMS = "WebForms";
	/**
	 * Web form node names are kept exactly as listed, with their capitalisation, underscores and
	 * trailing digits. A comparison matches only the exact string, so a form name without its
	 * final "2" does not match.
	 */
	public static final String EPA_NODE_WEBFORMS_SOCIAL_ANAMNESIS = "SocialAnamnesis";
	public static final String EPA_NODE_WEBFORMS_DM_CHECK_LIST = "DM_DischargePlanChecklist";
	public static final String EPA_NODE_WEBFORMS_DM_ANNEX3B = "DM_Annex3b";
	public static final String EPA_NODE_WEBFORMS_DM_ANNEX3A = "DM_Annex3a";
	public static final String EPA_NODE_WEBFORMS_AMBADO_SHORT = "AmBADOKurzversion2";
	public static final String EPA_NODE_WEBFORMS_AMBADO_ENTRY = "AmBADOAufnahme2";
	public static final String EPA_NODE_WEBFORMS_AMBADO_OUT = "AmBADOBeendigung2";
	public static final String EPA_NODE_WEBFORMS_AMBADO_UPDATE = "AmBADOJahresaktualisierung2";
	public static final String EPA_NODE_WEBFORMS_REPORT_PAL = "AbschlussberichtPalliativ";
	public static final String EPA_NODE_WEBFORMS_REPORT_GERIATRIC = "Abschlussbericht2";
	public static final String EPA_NODE_WEBFORMS_MODUL_D = "PainQuestionnaireModuleD";
	
	/** web forms attributes **/
	public static final String EPA_ATTR_WEBFORMS_PHONE = "TelNrPat";
	public static final String EPA_ATTR_WEBFORMS_PHONE_MOBILE = "PhoneMobile";
	public static final String EPA_ATTR_WEBFORMS_PHONE_PERSONAL = "PhonePersonal";
	public static final String EPA_ATTR_WEBFORMS_FIRST_NAME = "FirstName";
	/**
	 * "FORNAME" and "NAME" are uppercase keys distinct from "FirstName" and "LastName". Because
	 * string comparison is case-sensitive, each of these four constants matches only its own
	 * spelling.
	 */
	public static final String EPA_ATTR_WEBFORMS_FOR_NAME = "FORNAME";
	public static final String EPA_ATTR_WEBFORMS_LAST_NAME = "LastName";
	public static final String EPA_ATTR_WEBFORMS_NAME = "NAME";
	public static final String EPA_ATTR_WEBFORMS_BIRTHNAME = "BirthName";
	public static final String EPA_ATTR_WEBFORMS_STREET = "Street";
	public static final String EPA_ATTR_WEBFORMS_STREET_HOUSE = "StreetAndHouse";
	/**
	 * "Zip" and "PostalCode" are two separate keys, as are "Street" and "StreetAndHouse". They
	 * never compare equal to each other.
	 */
	public static final String EPA_ATTR_WEBFORMS_ZIP = "Zip";
	public static final String EPA_ATTR_WEBFORMS_POSTAL_CODE = "PostalCode";
	public static final String EPA_ATTR_WEBFORMS_CITY = "City";
	public static final String EPA_ATTR_WEBFORMS_MAIL = "Email";
	

	/**
	 * The private constructor prevents instances from being created outside this class, and the
	 * final modifier on the class prevents subclasses. The super() call only invokes Object's
	 * constructor.
	 */
	private EpaConstants() {
		super();
	}


}

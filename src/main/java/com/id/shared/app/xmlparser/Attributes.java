package com.id.shared.app.xmlparser;

import com.id.shared.xml.XMLAttributes;

/**
 * Attribute eines vom XMLParser gelesenen Elements; die Arbeit macht XMLAttributes.
 */
public class Attributes extends XMLAttributes {
}

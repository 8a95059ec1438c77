package com.id.shared.domain.adapters;

import com.id.shared.app.epa.EpaUtils;

import java.time.LocalDateTime;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * A JAXB adapter for converting {@link LocalDateTime} objects to and from their String representation.
 * 
 */
public class LocalDateTimeAdapter extends XmlAdapter<String, LocalDateTime> {

	/**
	 * Both directions delegate to EpaUtils, so the XML text form and null handling are defined
	 * there.
	 */
	@Override
	public LocalDateTime unmarshal(String value) {
		return EpaUtils.parseXmlLocalDateTime(value);
	}

	@Override
	public String marshal(LocalDateTime value) {
		return EpaUtils.formatXmlDateTime(value);
	}
}

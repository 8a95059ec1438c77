/*
 * Presents a JAXB XmlAttribute, with optional JPA Column and Temporal annotations, as an
 * IdLogikAttribute. The name and required flag come from the XmlAttribute, and the temporal kind
 * is mapped from the JPA TemporalType once in the constructor. The other properties return fixed
 * values: no default value, null allowed, writable, no reference and no dependencies.
 */
package com.id.idlogik.serialization.jaxb;

import com.id.idlogik.serialization.IdLogikAttribute;
import com.id.idlogik.serialization.IdLogikTemporal;

import java.lang.annotation.Annotation;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Temporal;
import javax.xml.bind.annotation.XmlAttribute;

public class IdLogikAttributeAdapter implements IdLogikAttribute {

  private final XmlAttribute xmlAttribute;
  private final Column column;
  private final IdLogikTemporal temporal;

  public IdLogikAttributeAdapter(XmlAttribute xmlAttribute, Column column, Temporal temporal) {
    Objects.requireNonNull(xmlAttribute);
    this.xmlAttribute = xmlAttribute;
    this.column = column;
    // A missing Temporal and any unmatched TemporalType both map to IdLogikTemporal.NONE, so
    // temporal() never returns null.
    if (temporal != null) {
      switch (temporal.value()) {
        case DATE:
          this.temporal = IdLogikTemporal.DATE;
          break;
        case TIME:
          this.temporal = IdLogikTemporal.TIME;
          break;
        case TIMESTAMP:
          this.temporal = IdLogikTemporal.TIMESTAMP;
          break;
        default:
          this.temporal = IdLogikTemporal.NONE;
          break;
      }
    } else {
      this.temporal = IdLogikTemporal.NONE;
    }
  }

  @Override
  public String name() {
    return xmlAttribute.name();
  }

  @Override
  public String defaultValue() {
    return null;
  }

  @Override
  public boolean defaultNull() {
    return true;
  }

  @Override
  public boolean required() {
    return xmlAttribute.required();
  }

  @Override
  public boolean readOnly() {
    return false;
  }

  @Override
  public IdLogikTemporal temporal() {
    return temporal;
  }

  @Override
  public String reference() {
    return null;
  }

  @Override
  public String[] dependencies() {
    // A new empty array is returned on each call, so a caller changing it affects no other caller.
    return new String[0];
  }

  @Override
  public Class<? extends Annotation> annotationType() {
    // Reports IdLogikAttribute, not XmlAttribute, so code that checks annotation types treats this
    // adapter as that annotation.
    return IdLogikAttribute.class;
  }
}

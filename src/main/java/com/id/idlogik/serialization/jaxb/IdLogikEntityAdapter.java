/*
 * Presents a JAXB XmlRootElement as an IdLogikEntity: the entity name is the root element's name,
 * and every other property is empty, with no ignored attributes, no parent class, no attribute
 * order and no required creation attributes.
 */
package com.id.idlogik.serialization.jaxb;

import com.id.idlogik.serialization.IdLogikEntity;

import java.lang.annotation.Annotation;
import java.util.Objects;

import javax.xml.bind.annotation.XmlRootElement;

public class IdLogikEntityAdapter implements IdLogikEntity {

  private XmlRootElement xmlRootElement;

  public IdLogikEntityAdapter(XmlRootElement xmlRootElement) {
    Objects.requireNonNull(xmlRootElement);
    this.xmlRootElement = xmlRootElement;
  }

  @Override
  public String name() {
    return xmlRootElement.name();
  }

  @Override
  public String[] ignoreAttributes() {
    return new String[0];
  }

  @Override
  public Class<?> inheritFrom() {
    return null;
  }

  @Override
  public String[] attributeOrder() {
    return new String[0];
  }

  @Override
  public String[] requiredAttributesForCreation() {
    return new String[0];
  }

  @Override
  public Class<? extends Annotation> annotationType() {
    // Returns IdLogikEntity so the adapter answers lookups for that annotation type.
    return IdLogikEntity.class;
  }
}

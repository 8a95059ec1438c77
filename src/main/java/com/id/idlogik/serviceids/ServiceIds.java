/*
 * JPA entity for the SERVICE_IDS table, holding one row per service name with its generated ID,
 * access level, licence module numbers and the user and time of insertion. The module numbers sit
 * in the separate LICENCE_MODULES table and are joined on SERVICE_ID.
 */
package com.id.idlogik.serviceids;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.CollectionOfElements;

/**
 * Hibernate Entity Bean Klasse.
 * Mapping auf die Tabelle SERVICE_IDS.
 *
 */
@Entity
@Table(name = "SERVICE_IDS")
@TableGenerator(name = "idGenerator", table = "GENERATOR", pkColumnName = "TABLE_NAME", valueColumnName = "GEN_VALUE", allocationSize = 1)
public class ServiceIds {

	/**
	 * IDs come from the GENERATOR table through its TABLE_NAME and GEN_VALUE columns. With
	 * allocationSize 1, each new row advances the stored value by exactly one, and no blocks of
	 * IDs are reserved in advance.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = "idGenerator")
	@Column(name = "SERVICE_ID")
	private Integer serviceId;
	
	/**
	 * Unique and at most 100 characters, so a second row with the same name is rejected by the
	 * database.
	 */
	@Column(name = "SERVICE_NAME", nullable = false, length = 100, unique = true)
	private String serviceName;
	
	@Column(name = "ACCESS_LEVEL", nullable = false)
	private Integer accessLevel;
	
	/**
	 * The set is loaded lazily, so reading it needs an open Hibernate session.
	 */
	@CollectionOfElements(targetElement = Integer.class, fetch = FetchType.LAZY)
	@JoinTable(name = "LICENCE_MODULES", joinColumns = @JoinColumn(name = "SERVICE_ID"))
	@Column(name = "LICENCE_MODULE_NR", nullable = false)
	private Set<Integer> licenceModuleNrs = new HashSet<Integer>();
	
	@Column(name = "INSERT_USER")
	private String insertUser;
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "INSERT_TIMESTAMP")
	private Date inserTimestamp;
	

	/**
	 * Hibernate needs this no-argument constructor to create instances when loading rows.
	 */
	public ServiceIds() {
	}
	
	
	/**
	 * Stamps the insert user from the user.name system property, or "" if it is unset, along with
	 * the current time. serviceId stays null until the entity is persisted.
	 */
	public ServiceIds(final String serviceName, final Integer accessLevel) {
		this.serviceName = serviceName;
		this.accessLevel = accessLevel;
		this.insertUser = System.getProperty("user.name", "");
		this.inserTimestamp = new Date();
	}
	
	

	public Integer getServiceId() {
		return serviceId;
	}
	
	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Integer getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(Integer accessLevel) {
		this.accessLevel = accessLevel;
	}

	public Set<Integer> getLicenceModuleNrs() {
		return licenceModuleNrs;
	}

	public void setLicenceModuleNrs(Set<Integer> licenceModuleNrs) {
		this.licenceModuleNrs = licenceModuleNrs;
	}

	public String getInsertUser() {
		return insertUser;
	}

	public void setInsertUser(String insertUser) {
		this.insertUser = insertUser;
	}

	public Date getInserTimestamp() {
		return inserTimestamp;
	}

	public void setInserTimestamp(Date inserTimestamp) {
		this.inserTimestamp = inserTimestamp;
	}
	
	
}

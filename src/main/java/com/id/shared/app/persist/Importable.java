package com.id.shared.app.persist;

/**
 * A persistent object that records whether it went through an import (or a maintain pass).
 */
public interface Importable {

	public void setImported(boolean imported);
}

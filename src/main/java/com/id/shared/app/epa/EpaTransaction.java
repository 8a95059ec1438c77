package com.id.shared.app.epa;

/**
 * 
 * Interface eines EPA-Transaktionsmanagers. 
 */
public interface EpaTransaction {
	
	/**
	 * Eine Transaktion starten.
	 */
	public void begin();
	
	/**
	 * Bei laufender Transaktion, wird hiermit ein Commit durchgeführt.
	 */
	public void commit();
	
	/**
	 * Bei laufender Transaktion, wird ein Rollback ausgeführt.
	 */
	public void rollback();

	/**
	 * Fragt ab, ob die Transaktion aktiv ist.
	 */
	public boolean isActive();
}

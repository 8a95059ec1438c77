package com.id.shared.gui.dialect.event;

import com.id.shared.kernel.BCommandEvent;

/***************************************************************
 Remarks:  Command Event zum Umstellen der Dialekte

 ****************************************************************/
public class BDialectChangeCE extends BCommandEvent {
	
	// Constructor
	public BDialectChangeCE( Object source ) {
		// Passes the initiator through unchanged; the event carries no other data.
		super(source);
	}
	
}

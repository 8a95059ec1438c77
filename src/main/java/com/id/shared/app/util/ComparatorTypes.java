package com.id.shared.app.util;

/**
 * CT_ALPHABETICAL equals ALPHABETICAL's ordinal, 2, for use with
 * ComparatorFactory.getInstance(int).
 */
public interface ComparatorTypes {
	
	//ordinals are used as int type keys, so keep the order.
	public static enum TYPE {
		NULL,
		IDOBJECT4DATE,
		ALPHABETICAL,
		CHARSEQUENCE_LENGTH;
	}
	
	//<editor-fold defaultstate="collapsed" desc="Int TYPE comparator constants">
	public static final int CT_ALPHABETICAL = TYPE.ALPHABETICAL.ordinal();
	//</editor-fold>
	
}

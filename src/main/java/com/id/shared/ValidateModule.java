package com.id.shared;

/**
 * Module validation. The validation itself is not part of this code base; only the name lookup
 * that BPlugin refers to is here.
 */
public class ValidateModule
{
	/**
	 * @return the product name the modules were validated for; none is known here, so null.
	 */
	public String getDiacosName()
	{
		return null;
	}
}

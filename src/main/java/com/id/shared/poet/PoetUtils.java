package com.id.shared.poet;

import com.id.shared.Utils;
import com.poet.odmg.util.ArrayOfObject;

public class PoetUtils {

	/**
	 * Konvertiert einen {@link ArrayOfObject} mit {@link String}s in einen String.
	 * 
	 * @param aoo
	 *            Das zu konvertierende {@link ArrayOfObject}.
	 * @return Das entsprechende String Gebilde.
	 * @deprecated
	 */
	@Deprecated
	public static String arrayOfObject2String(ArrayOfObject aoo) {
		// Both overloads delegate to Utils.vector2String. The output format and any default
		// delimiter are decided there.
		return Utils.vector2String(aoo);
	}

	/**
	 * Joins over the given {@link ArrayOfObject} and uses the given <code>delimiter</code> between the joined entries.
	 * 
	 * @param aoo
	 *            The {@link ArrayOfObject} to be joined.
	 * @return The joined string.
	 * @deprecated
	 */
	@Deprecated
	public static String arrayOfObject2String(ArrayOfObject aoo, String delimiter) {
		// The delimiter is passed through unchanged.
		return Utils.vector2String(aoo, delimiter);
	}

}

/*
 * Reads named parameters from a Properties object and converts their text to a requested type:
 * numbers, boolean, char, Locale, String, Date or an enum. The Task overloads supply the task's
 * own parameters, optional=true and a null default, then go through readParamFromProperties. That
 * method looks up the name, trying its lower-case form second, and hands the raw string to
 * readValueFromString, which picks an extract helper by type. When conversion fails, the task
 * methods record a ParameterErrorDescriptor on the task and rethrow unchecked. Dates use
 * non-lenient, per-thread SimpleDateFormat instances chosen by input length.
 */
package com.id.idlogik.app;

import com.id.shared.MissingRequiredParameter;
import com.id.shared.Utils;
import com.id.shared.app.util.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Utilities class to facilitate the handling and access of {@link Task} parameters.
 */
public final class TaskUtils
{
	/**
	 * The pattern lengths, 8, 12 and 14 characters, are what parse uses to pick a formatter, so
	 * changing a pattern changes which inputs reach it.
	 */
	private static final String YYYY_MM_DD			= "yyyyMMdd";
	private static final String YYYY_MM__DD_HH_MM	= "yyyyMMddHHmm";
	private static final String YYYY_MM__DD_HH_MM_SS	= "yyyyMMddHHmmss";

	/**
	 * Each holder caches one formatter per thread and stays empty until its getter first runs on
	 * that thread.
	 */
	private static ThreadLocal<SimpleDateFormat> smallDateFormat			= new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> longDateFormatWithoutSeconds	= new ThreadLocal<SimpleDateFormat>();
	private static ThreadLocal<SimpleDateFormat> longDateFormatWithSeconds	= new ThreadLocal<SimpleDateFormat>();

	/**
	 * Creates a TaskUtils instance.
	 */
	private TaskUtils()
	{
		// nothing to do here.
	}

	/**
	 * Treated as optional with a null default, so a missing parameter yields null instead of an
	 * error.
	 */
	public static <T> T readParamFromTask(final Task ti, final String name, Class<T> klass)
	{
		return readParamFromTask(ti, name, klass, null);
	}

	public static <T> T readParamFromTask(final Task ti, final String name, Class<T> klass, T defaultValue)
	{
		// Reads from the task's own parameter set, and a missing value is optional.
		return readParamFromTask(ti, ti.getParameter(), name, klass, defaultValue, true);
	}

	public static <T> T readParamFromTask(final Task ti, final Properties prop, final String name, Class<T> klass, T defaultValue)
	{
		return readParamFromTask(ti, prop, name, klass, defaultValue, true);
	}


	/**
	 * Same as the Properties overload, but the source is the task's own parameters.
	 */
	public static <T> T readParamFromTask(final Task ti, final String name, Class<T> klass, T defaultValue, boolean optional)
	{
		return readParamFromTask(ti, ti.getParameter(), name, klass, defaultValue, optional);
	}

	/**
	 * A missing required value is recorded with an empty value and code 2. Any other failure is
	 * recorded with the raw text and code 1; for example "abc" read as Integer gives a
	 * NumberFormatException. In both cases the cause is wrapped in a RuntimeException, so callers
	 * only see an unchecked exception after the error is stored on the task.
	 */
	public static <T> T readParamFromTask(final Task ti, final Properties prop, final String name, Class<T> klass, T defaultValue, boolean optional)
	{
		try
		{
			return readParamFromProperties(prop, name, klass, defaultValue, optional);
		}
		catch(MissingRequiredParameter e)
		{
			ti.addParameterError(new ParameterErrorDescriptor(name, "", "Missing parameter", 2));
			throw new RuntimeException(e);
		}
		catch(Exception e)
		{
			// This re-reads by the exact name only, so a value found only under the lower-case
			// fallback is reported here as null.
			String value = prop.getProperty(name);
			ti.addParameterError(new ParameterErrorDescriptor(name, value, "Illegal value", 1));
			throw new RuntimeException(e);
		}
	}

	/**
	 * Null is handled here for every type, so the extract helpers only get non-null text. Empty
	 * text is judged by each helper.
	 */
	public static <T> T readValueFromString(String name, String value, Class<T> type, T defaultValue, boolean optional) throws MissingRequiredParameter, ParseException
	{
		if (value == null)
		{
			if (optional)
			{
				return defaultValue;
			}
			else
			{
				throw new MissingRequiredParameter(name);
			}
		}

		if (type == Integer.class || type == Integer.TYPE)
		{
			return extractInteger(name, value, defaultValue, optional);
		}
		else if(type == Long.class || type == Long.TYPE)
		{
			return extractLong(name, value, defaultValue, optional);
		}
		else if(type == Double.class || type == Double.TYPE)
		{
			return extractDouble(name, value, defaultValue, optional);
		}
		else if(type == Float.class || type == Float.TYPE)
		{
			return extractFloat(name, value, defaultValue, optional);
		}
		else if(type == Boolean.class || type == Boolean.TYPE)
		{
			return extractBoolean(name, value, defaultValue, optional);
		}
		else if(type == Locale.class)
		{
			return extractLocale(name, value, defaultValue, optional);
		}
		else if(type == String.class)
		{
			// Strings come back as they are, with no empty check, so "" is returned instead of the
			// default.
			return (T) value;
		}
		else if(type == Character.class || type == Character.TYPE)
		{
			return extractCharacter(name, value, defaultValue, optional);
		}
		else if(type == Date.class)
		{
			return extractDate(name, value, defaultValue, optional);
		}
		else if(Enum.class.isAssignableFrom(type))
		{
			return extractEnum(name, value, defaultValue, type, optional);
		}


		// An unsupported type gives null even when a value is present, and the default is ignored.
		return null;
	}


	//
	//--------------------------------------------------------------
	// Utility methods to convert the data in a {@link Properties}
	// to the right data type.
	//--------------------------------------------------------------
	//

	private static <T> T extractDate(String name, String value, T defaultValue, boolean optional) throws MissingRequiredParameter, ParseException
	{
		// The caller already checked for null.
		if (value.length() == 0)
		{
			if (optional)
			{
				return defaultValue;
			}
			else
			{
				throw new MissingRequiredParameter(name);
			}
		}

		// First tries the formatter that parse picks by length. If that fails, it retries with
		// yyyyMMdd, whose ParseException then reaches the caller. DateFormat.parse need not
		// consume the whole text, so the retry may succeed on the leading characters alone.
		try
		{
			return (T) parse(value);
		}
		catch(Exception e1)
		{
			return (T) getSmallDateFormat().parse(value);
		}
	}

	private static <T> T extractCharacter(String name, String value, T defaultValue, boolean optional) throws MissingRequiredParameter
	{
		// The caller already checked for null.
		if (value.length() == 0)
		{
			if (optional)
			{
				return defaultValue;
			}
			else
			{
				throw new MissingRequiredParameter(name);
			}
		}

		// Exactly one character is accepted. A longer value such as "ab" throws, and
		// readParamFromTask records that as an illegal value.
		if (value.length() == 1)
			return (T) Character.valueOf(value.charAt(0));

		throw new RuntimeException("Invalid character value: " + value);
	}

	private static <T> T extractLocale(String name, String value, T defaultValue, boolean optional) throws MissingRequiredParameter
	{
		if (value == null || value.length() == 0)
		{
			if (optional)
			{
				return defaultValue;
			}
			else
			{
				throw new MissingRequiredParameter(name);
			}
		}

		// Turning the text into a Locale is left entirely to Utils.toLocale.
		return (T) Utils.toLocale(value);
	}

	private static <T> T extractEnum(String name, String value, T defaultValue, Class<T> type, boolean optional) throws MissingRequiredParameter
	{
		if (value == null || value.length() == 0)
		{
			if (optional)
			{
				return defaultValue;
			}
			else
			{
				throw new MissingRequiredParameter(name);
			}
		}

		// Enum.valueOf needs the exact, case-sensitive constant name. Any other text throws
		// IllegalArgumentException.
		return (T) Enum.valueOf((Class<Enum>)type, value);
	}

	private static <T> T extractBoolean(String name, String value, T defaultValue, boolean optional) throws MissingRequiredParameter
	{
		if (value.length() == 0)
		{
			if (optional)
			{
				return defaultValue;
			}
			else
			{
				throw new MissingRequiredParameter(name);
			}
		}

		// Which strings count as true is decided by TextUtils.getBoolFromString.
		return (T) Boolean.valueOf(TextUtils.getBoolFromString(value));
	}

	private static <T> T extractFloat(String name, String value, T defaultValue, boolean optional) throws MissingRequiredParameter
	{
		if (value.length() == 0)
		{
			if (optional)
			{
				return defaultValue;
			}
			else
			{
				throw new MissingRequiredParameter(name);
			}
		}

		// Float.valueOf throws NumberFormatException on malformed text. An out-of-range value such
		// as "1e40" becomes Infinity instead of failing.
		return (T) Float.valueOf(value);
	}

	private static <T> T extractDouble(String name, String value, T defaultValue, boolean optional) throws MissingRequiredParameter
	{
		if (value.length() == 0)
		{
			if (optional)
			{
				return defaultValue;
			}
			else
			{
				throw new MissingRequiredParameter(name);
			}
		}

		// Malformed text throws NumberFormatException. Surrounding whitespace is trimmed by
		// Double.valueOf.
		return (T) Double.valueOf(value);
	}

	private static <T> T extractLong(String name, String value, T defaultValue, boolean optional) throws MissingRequiredParameter
	{
		if (value.length() == 0)
		{
			if (optional)
			{
				return defaultValue;
			}
			else
			{
				throw new MissingRequiredParameter(name);
			}
		}

		// Overflow such as "9223372036854775808" throws NumberFormatException, as do decimals like
		// "5.0".
		return (T) Long.valueOf(value);
	}

	private static <T> T extractInteger(String name, String value, T defaultValue, boolean optional) throws MissingRequiredParameter
	{
		if (value.length() == 0)
		{
			if (optional)
			{
				return defaultValue;
			}
			else
			{
				throw new MissingRequiredParameter(name);
			}
		}

		// Leading or trailing spaces and decimals such as "5.0" throw NumberFormatException, and
		// so do values outside the int range.
		return (T) Integer.valueOf(value);
	}

	/**
	 * Reads the parameter identified by the given name and converts it to the right data-type,
	 * based on the specified generic type.
	 *
	 * @param prop
	 * 		the properties to read the parameter from
	 * @param name
	 * 		the name of the parameter to return; the lower-case name is tried as a fallback
	 * @param type
	 * 		the type of the data associated with the required parameter
	 * @param defaultValue
	 * 		the default value to return in case the parameter identified by the <code>name</code>
	 * 		is missing or empty in the <code>prop</code> and <code>optional</code> is <code>true</code>
	 * @param optional
	 * 		if <code>false</code> and the parameter is missing or empty,
	 * 		then {@link MissingRequiredParameter} is thrown.
	 *
	 * @return the converted value, the default value, or <code>null</code> for unsupported types
	 */
	public static <T> T readParamFromProperties(final Properties prop, final String name, Class<T> type, T defaultValue, boolean optional) throws MissingRequiredParameter, ParseException
	{
		// The exact name wins. For example, "MaxRows" is looked up first as given and only then as
		// "maxrows".
		String value = prop.getProperty(name);

		if (value == null)
		{
			value = prop.getProperty(name.toLowerCase());
		}

		return readValueFromString(name, value, type, defaultValue, optional);
	}

	/***************************************************************************
	 * Conversion tools.
	 */

	public static Date parse(String date) throws ParseException
	{
		// Null passes through as null rather than failing.
		if (date == null)
		{
			return null;
		}

		// 14 characters selects yyyyMMddHHmmss and 12 selects yyyyMMddHHmm. Every other length, 8
		// included, falls to yyyyMMdd, so a 10-character value is parsed with the short pattern.
		if (date.length() == YYYY_MM__DD_HH_MM_SS.length())
		{
			return getLongDateFormatWithSeconds().parse(date);
		}
		else if (date.length() == YYYY_MM__DD_HH_MM.length())
		{
			return getLongDateFormatWithoutSeconds().parse(date);
		}
		else
		{
			// Small date format.
			return getSmallDateFormat().parse(date);
		}
	}

	public static DateFormat getSmallDateFormat()
	{
		// One instance per thread, as SimpleDateFormat is not thread-safe.
		if (smallDateFormat.get() == null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
			// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
			// rolling them into the next year.
			sdf.setLenient(false);

			smallDateFormat.set(sdf);
		}

		return smallDateFormat.get();
	}

	public static DateFormat getLongDateFormatWithoutSeconds()
	{
		if (longDateFormatWithoutSeconds.get() == null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM__DD_HH_MM);
			sdf.setLenient(false);

			longDateFormatWithoutSeconds.set(sdf);
		}

		return longDateFormatWithoutSeconds.get();
	}

	/**
	 * Alias for getLongDateFormatWithoutSeconds, returning the same per-thread instance.
	 */
	public static DateFormat getLdf()
	{
		return getLongDateFormatWithoutSeconds();
	}

	public static DateFormat getLongDateFormatWithSeconds()
	{
		if (longDateFormatWithSeconds.get() == null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM__DD_HH_MM_SS);
			// Non-lenient for the same reason as the other formatters: out-of-range fields fail
			// instead of rolling over.
			sdf.setLenient(false);

			longDateFormatWithSeconds.set(sdf);
		}

		return longDateFormatWithSeconds.get();
	}


}

/*
 * Static reporting of JVM and OS facts read from system properties and Runtime. The OS name and a
 * numeric OS type are fixed once at class load; the type is the name's index in OS_NAMES.
 * getSysInfos and getSysInfoArray list every system property, and main prints them together with
 * the other values.
 */
package com.id.shared;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

public class SysInfo{


	/**
	 * Positions matter: each name's index is its OS type code. The Windows names take 0 to 5, and
	 * linux sits at 10, matching LINUX, with the other public constants following it.
	 */
	private static final String[]
							OS_NAMES = new String []
							{"Windows 3.1", "Windows 95", "Windows NT", "Windows 98",
							"Windows 2000", "Windows Me", "", "", "", "", "linux",
							"solaris", "aix", "os/2", "netware", "os/390" };
	private static final int 	WIN_31 		= 0,
								WIN_95 		= 1,
								WIN_NT 		= 2,
								WIN_98 		= 3,
								WIN_2k 		= 4,
								WIN_Me 		= 5;
	public static final int		LINUX		= 10,
                  				SOLARIS	 	= 11,
                  				AIX			= 12,
                  				OS			= 13,
                  				NOVELL		= 14,
                  				OS_390		= 15;

	private static String osName = System.getProperty( "os.name" ),
		osVersion = System.getProperty( "os.version" );

	/**
	 * Windows 98 with an os.version starting "4.9" is reported as Windows Me; any other os.name
	 * passes through unchanged.
	 */
	private static final String OS_NAME = osName.equals( OS_NAMES[ WIN_98 ] ) &&
		osVersion.startsWith( "4.9" ) ? "Windows Me" : osName;

	/**
	 * indexOf gives -1 for any name not in OS_NAMES, for example "Mac OS X", and getOSType then
	 * returns -1. Matching is exact, case included.
	 */
	private static final int OS_LEVEL = Arrays.asList( OS_NAMES ).indexOf( OS_NAME );




	/**
	 * Builds one "name: value" string per system property, for example "os.arch: amd64".
	 */
	public static String[] getSysInfos(){
		Properties props = System.getProperties();
		Enumeration propnames = props.propertyNames();
		String[] t = new String[props.size()];
		int i = 0;
		while (propnames.hasMoreElements()){
			String s = (String) propnames.nextElement();
			t[i] = new String(s + ": " + props.getProperty(s));
			i++;
		}
		return t;
	}

	/**
	 * Walks the properties like getSysInfos, but row i holds {name, value} in separate columns.
	 */
	public static String[][] getSysInfoArray(){
		Properties props = System.getProperties();
		Enumeration propnames = props.propertyNames();
		String[][] t = new String[props.size()][2];
		int i = 0;
		while (propnames.hasMoreElements()){
			String s = (String) propnames.nextElement();
			t[i][0] = new String(s);
			t[i][1] = new String(props.getProperty(s));
			i++;
		}
		return t;
	}

	public static Long getFreeMemory(){
		return new Long(Runtime.getRuntime().freeMemory());
	}

	public static Long getTotalMemory(){
		return new Long(Runtime.getRuntime().totalMemory());
	}

	public static String getOSVersion(){
		return osVersion;

  	}

	public static String getOSArchitecture(){
		return System.getProperty("os.arch");
  	}

	public static String getOSName(){
		return OS_NAME;
  	}

	public static int getOSType(){
		return OS_LEVEL;
  	}

	public static String getJavaVersion(){
		return System.getProperty("java.version");
  	}

	public static String getJavaRuntimeName(){
		return System.getProperty("java.runtime.name");
  	}

	public static String getJavaHome(){
		return System.getProperty("java.home");
  	}

	public static String getUserName(){
		return System.getProperty("user.name");
  	}

	public static DateTime getSystemTime(){
		return new DateTime();
  	}


	/**
	 * Prints every system property, a blank line, then the OS, Java, user, time and memory values
	 * to standard output.
	 */
	public static void main(String[] args){

		String[] t = getSysInfos();
		for (int i = 0; i < t.length; i ++)
			System.out.println(t[i]);
		System.out.println("");
		System.out.println("OSName: " + getOSName());
		System.out.println("OSType: " + getOSType());
		System.out.println("OSVersion: " + getOSVersion());
		System.out.println("OSArchitecture: " + getOSArchitecture());
		System.out.println("JavaVersion: " + getJavaVersion());
		System.out.println("JavaHome: " + getJavaHome());
		System.out.println("JavaRuntimeName: " +getJavaRuntimeName());
		System.out.println("UserName: " + getUserName());
		System.out.println("SystemTimeDate: " + getSystemTime().dateTimeToStr());
		System.out.println("SystemDate: " + getSystemTime().dateToStr());
		System.out.println("SystemTime: " + getSystemTime().timeToStr());
		System.out.println("Date/Time: " + getSystemTime());
		System.out.println("TotalMemory: " + getTotalMemory().toString());
		System.out.println("FreeMemory: " + getFreeMemory().toString());

	}
}

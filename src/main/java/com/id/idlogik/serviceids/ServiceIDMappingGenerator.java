/*
 * Builds the encrypted service-ID mapping file from the central database and the service classes
 * found on the classpath. main reads positional arguments and calls generateServiceDescriptions,
 * which loads the name-to-ID mapping through ServiceIdsManager and pairs each entry with a
 * discovered Service instance of the same name under the com.id.idlogik.app package. If enabled,
 * it inserts new IDs for discovered services the database lacks, then passes the complete set to
 * updateMapping. The result is written once encrypted with the given private key and, optionally,
 * once in clear text, both through ServiceIDMappingUtil.writeDescriptions.
 */
package com.id.idlogik.serviceids;

import com.id.idlogik.app.Service;
import com.id.idlogik.serviceids.manager.ServiceIdsManager;
import com.id.shared.LogUtils;
import com.id.shared.encryption.RSADESOutputStream;
import com.id.shared.encryption.rsa.RSAKey;
import com.id.shared.idlogik.serviceids.IServiceDescriptions;
import com.id.shared.idlogik.serviceids.ServiceDescription;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.slf4j.event.Level;

/**
 * Hauptklasse, die eine Liste von Servicenamen und ServiceIDs liest,
 * diese um neue, nicht vergebene Servicenamen, die mit
 * "com.id.idlogik.app." beginnen, ergänzt und als verschlüsselte
 * Datei ablegt.
 * 
 */
public class ServiceIDMappingGenerator {

	/**
	 * Console logger used throughout this class: every level prints the bare message to standard
	 * output, and the overloads taking a Throwable also print its stack trace to standard error.
	 */
	private static SystemOutLogger logger = new SystemOutLogger();

	private static class SystemOutLogger {
		void info(String msg) {
			System.out.println(msg);
		}

		void warn(String msg) {
			System.out.println(msg);
		}

		void error(String msg) {
			System.out.println(msg);
		}

		void error(String msg, Throwable t) {
			System.out.println(msg);
			t.printStackTrace();
		}

		void fatal(String msg) {
			System.out.println(msg);
		}

		void fatal(String msg, Throwable t) {
			System.out.println(msg);
			t.printStackTrace();
		}
	}

	/**
	 * Describes the positional arguments that main reads by index from args[0] to args[8].
	 */
	private static void usage() {
		System.out
				.println("Es werden folgende Kommandozeilenparameter erwartet:");
		System.out.println();
		System.out
				.println("1. Der private RSA-Schlüssel, der zur Verschlüsselung verwendet wird.");
		System.out
				.println("2. Der Datenbank-Benutzername für die zentrale Datenbank mit den");
		System.out
				.println("   Zuordnungen von Servicename zu Service-ID.");
		System.out.println("3. Datenbank-Passwort.");
		System.out
				.println("4. Datenbank-Connection-URL, z.B. jdbc:oracle:thin:@dbhost.example:1521:ORCL");
		System.out
				.println("5. Datenbank-Treiber-Klasse, z.B. oracle.jdbc.OracleDriver");
		System.out
				.println("6. Hibernate-Dialekt, z.B. org.hibernate.dialect.Oracle10gDialect");
		System.out
				.println("7. Der Dateiname der zu erstellenden verschlüsselten Datei. Falls diese vorher");
		System.out.println("   schon existiert, wird sie überschrieben.");
		System.out
				.println("8. (createnewids|nocreatenewids): Entweder fehlende ID-Zuordnungen erzeugen oder nicht.");
		System.out
				.println("9. (optional) Der Dateiname der zu erstellenden unverschlüsselten Datei.");
		System.out
				.println("   Falls diese erstellt werden soll, stimmt deren Inhalt genau mit der verschlüsselten");
		System.out.println("   Datei überein.");
		System.out.println("   Struktur der Datei: ");
		System.out.println("   - CSV-Format");
		System.out.println("   - Zeichenkodierung: ISO-8859-1");
		System.out.println("   - Trennzeichen: Pipe-Symbol (\"|\")");
		System.out.println("   - Spalte 1: Servicename");
		System.out.println("   - Spalte 2: Service-ID");
		System.out.println("   - Spalte 3: Zugriffslevel");
		System.out.println("   - Spalte 4: Modul-IDs (bei mehreren durch Komma getrennt)");
	}

	@SuppressWarnings("boxing")
	public static void main(String[] args) {
		// Logging is reset and given a root console appender at INFO level so that log output from
		// the libraries called below reaches the console with timestamp and level.
		LogUtils.resetLoggers();
		LogUtils.addRootConsoleAppender(Level.INFO, "%d %5p - %m%n");
		// Eight or nine arguments are expected; the ninth, the clear-text file, is optional.
		if (args.length < 8 || args.length > 9) {
			usage();
		}

		try {
			String privRSAKey = args[0];
			String username = args[1];
			String password = args[2];
			String connectionUrl = args[3];
			String driverString = args[4];
			String dialect = args[5];
			File encryptedOutFile = new File(args[6]);
			// Any value other than "createnewids", compared ignoring case, turns creation off,
			// including a misspelled value.
			boolean createNewIds = "createnewids".equalsIgnoreCase(args[7]);
			File outFileUnencrypted = args.length > 8 ? new File(args[8])
					: null;

			// The descriptions and the database update come first, so if they throw, neither
			// output file is created or overwritten.
			final IServiceDescriptions sds = generateServiceDescriptions(
					createNewIds, username, password, connectionUrl,
					driverString, dialect);
			saveToEncryptedFile(privRSAKey, sds, encryptedOutFile);
			if (outFileUnencrypted != null)
				saveToClearFile(sds, outFileUnencrypted);
			// Exit codes report the outcome: 0 after both files are written, 1 for any Throwable,
			// including errors, caught below.
			System.exit(0);
		} catch (Throwable t) {
			logger.fatal("Error during creation of encripted service numbers file.", t);
			System.exit(1);
		}

	}

	/**
	 * Merges database IDs with the discovered service classes and returns the container that is
	 * written to the files; the manager is closed on every path.
	 */
	private static IServiceDescriptions generateServiceDescriptions(
			boolean createNewIds, String username, String password,
			String connectionUrl, String driverString, String dialect)
			throws Throwable {
		final ServiceIdsManager m = ServiceIdsManager.newInstance(username,
				password, connectionUrl, driverString, dialect);

		try {
			// 1. Erzeuge eine Service-Description für alle existierenden
			// ServiceNamen

			final Map<String, Integer> name2IdDb = m.loadMapping();

			final IDLOGIKServiceClassFinder serviceClassFinder = new IDLOGIKServiceClassFinder();

			logger.info("Looking up services...");
			final Collection<Service> iDLOGIKServices = serviceClassFinder.getAllIDLOGIKServiceInstances();
			logger.info("done.");

			// ClassName --> Service
			final Map<String, Service> iDLOGIKServiceClasses = new HashMap<String, Service>();
			for (Service s : iDLOGIKServices) {
				// Keyed by fully qualified class name, so each class contributes one Service
				// instance.
				iDLOGIKServiceClasses.put(s.getClass().getName(), s);
			}

			// Built through the protected constructor rather than current(), so it starts empty
			// and no encrypted resource is read.
			final ServiceDescriptions descriptions = new ServiceDescriptions();

			// für alle vorhandenen ServiceIDs in der DB
			for (String serviceName : name2IdDb.keySet()) {
				try {
					// The database stores names without the package prefix, e.g. "Foo" is looked
					// up as "com.id.idlogik.app.Foo".
					final String fullClassName = "com.id.idlogik.app."
							+ serviceName;
					final Service s = iDLOGIKServiceClasses.get(fullClassName);
					if (s == null) {
						// A class that exists but was missed by the finder is only logged; a name
						// with no loadable class fails Class.forName and is dropped silently.
						// Either way, the database entry gets no description.
						try {
							final Service s2 = (Service) Class.forName(
									fullClassName).newInstance();
							logger.error(String
									.format("Service '%s' (class '%s') implements interface Service, but was not found by IDLOGIKServiceClassFinder.",
											serviceName, s2.getClass()
													.getName()));
						} catch (Exception e) {
							// Eintrag in der DB ohne passende Klasse in
							// com.id.idlogik.app.* wird ignoriert.
						}
						continue; // andernfalls: ServiceName gibt es nicht.
					}

					// A null module set is only logged; the description is still added with it.
					if (s.getModuleIDs() == null)
						logger.error(String.format(
								"%s.getModuleIDs() returned a null vale!",
								serviceName));
					else if (s.getModuleIDs().cardinality() == 0
							&& s.getAccessLevel() != 0) {
						logger.warn(String
								.format("Non-public service '%s' has no mapped module ids.",
										serviceName));
					}

					// add throws IllegalArgumentException for a name or ID already present; the
					// catch below logs only its message and carries on with the next name.
					descriptions.add(new ServiceDescription(serviceName, name2IdDb
							.get(serviceName), s.getModuleIDs(), s
							.getAccessLevel()));
				} catch (Exception ex) {
					logger.error(ex.getMessage());
				}

			}

			// 2. füge für alle ServiceNamen, für die die ServiceDescriptions
			// fehlen, also noch nicht in der zentralen DB vorhanden sind, neue
			// ServiceIDs hinzu.

			// alle ServiceNamen FullClassNames (!), die in descriptions
			// enthalten sind
			final Set<String> namesInDb = new HashSet<String>();
			// The names come from the added descriptions, not from the database map, so a database
			// entry skipped above is treated as missing in the loop below.
			for (ServiceDescription d : descriptions.getAll()) {
				namesInDb.add("com.id.idlogik.app." + d.getServiceName());
			}

			for (String n : iDLOGIKServiceClasses.keySet()) {
				if (!namesInDb.contains(n)) {
					// The substring drops the 19-character prefix including the dot, e.g.
					// "com.id.idlogik.app.Foo" becomes "Foo", matching the database format.
					if (createNewIds && n.startsWith("com.id.idlogik.app.")) {
						String name = n.substring("com.id.idlogik.app"
								.length() + 1);
						Service s = iDLOGIKServiceClasses.get(n);
						try {
							// insertMapping supplies the new ID. A failure is logged and rethrown,
							// which ends generation, while the finally block still closes the
							// manager.
							final int newId = m.insertMapping(name, s
									.getAccessLevel());
							logger.info(String
									.format("Adding service '%s' for database with new identifier %d. ",
											name, newId));
							descriptions.add(new ServiceDescription(name, newId,
									s.getModuleIDs(), s.getAccessLevel()));
						} catch (Throwable t) {
							logger.error(String.format(
									"Update of database for service '%s' failed.",
									name), t);
							throw t;
						}
					} else {
						// This runs when creation is off or the class lies outside
						// com.id.idlogik.app.
						logger.error(String.format(
								"No entry in database for service '%s' in database.", n));
					}
				}
			}

			// updateMapping receives the final set, including the IDs just inserted.
			m.updateMapping(descriptions);
			return descriptions;
		} finally {
			try {
				// Errors from close are swallowed so they cannot replace the returned result or an
				// exception already in flight.
				m.close();
			} catch (Throwable t) {
			}
		}
	}

	private static Map<String, Integer> loadSimpleMapping(File file)
			throws IOException {
		Map<String, Integer> result = new HashMap<String, Integer>();

		int lineNumber = 0;
		int highestId = -1;
		@SuppressWarnings("deprecation")
		LineIterator li = FileUtils.lineIterator(file, "ISO-8859-1");
		try {
			while (li.hasNext()) {
				lineNumber++;
				String line = li.nextLine().trim();
				if (line.length() <= 0 || line.startsWith(";")
						|| line.startsWith("#"))
					continue;

				final int idx = line.indexOf('=');
				try {
					final String name = line.substring(0, idx);
					if (name.length() == 0) {
						logger.error("Zeile " + lineNumber
								+ ": Fehlender Service-Name: \"" + line + "\"");
						continue;
					}

					int id = Integer.parseInt(line.substring(idx + 1));
					if (id < 0) {
						logger.error("Zeile "
								+ lineNumber
								+ ": Negative Service-ID-Zuordnung: Service-ID muss >= 0 sein: \""
								+ line + "\"");
						continue;
					}

					if (result.containsKey(name)) {
						logger.error("Zeile " + lineNumber
								+ ": Doppeltes Vorkommen von Service-Name \""
								+ name + "\"");
					} else {
						result.put(name, id);
						if (id < highestId)
							logger.warn("Zeile "
									+ lineNumber
									+ ": ID ist nicht aufsteigend angegebenen, höchste bisher "
									+ highestId + ": \"" + line + "\"");
						else
							highestId = id;
					}
				} catch (Exception ex) {
					logger.error("Zeile " + lineNumber
							+ ": Keine Zuordnung möglich: \"" + line + "\"");
				}
			}
		} finally {
			LineIterator.closeQuietly(li);
		}

		List<Integer> ids = new ArrayList<Integer>(result.values());
		Collections.sort(ids);

		int expected = 0;
		for (Integer id : ids) {
			if (id == expected)
				expected++;
			else {
				logger.warn("Lücke bei ID-Vergabe: Service-ID " + expected
						+ " ist nicht vergeben!");
				expected = id + 1;
			}
		}

		return result;
	}

	@SuppressWarnings("deprecation")
	private static void saveToEncryptedFile(String privateRSAKey,
			IServiceDescriptions sds, File file)
			throws FileNotFoundException, ParseException,
			UnsupportedEncodingException {
		// FileOutputStream truncates an existing file, so the output is always rewritten.
		FileOutputStream fos = new FileOutputStream(file);
		// The key string from the command line is parsed into an RSAKey that encrypts everything
		// written through this stream.
		RSADESOutputStream rsaos = new RSADESOutputStream(
				new RSAKey(privateRSAKey), fos);
		// writeDescriptions closes the writer it is given when it finishes. It uses the same
		// MAPPING_FILE_ENCODING that ServiceIDMappingUtil uses when reading the file back.
		ServiceIDMappingUtil.writeDescriptions(sds, new OutputStreamWriter(
				rsaos, ServiceIDMappingUtil.MAPPING_FILE_ENCODING));
	}

	@SuppressWarnings("deprecation")
	private static void saveToClearFile(IServiceDescriptions sds, File file)
			throws UnsupportedEncodingException, FileNotFoundException {
		// Same content and format as the encrypted file, written without encryption.
		ServiceIDMappingUtil.writeDescriptions(sds, new OutputStreamWriter(
				new FileOutputStream(file),
				ServiceIDMappingUtil.MAPPING_FILE_ENCODING));
	}

}

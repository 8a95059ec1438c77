/*
 * Stand-in for org.regenstrief.ucum.UnitTab: not the vendor's code; written from the callers in
 * com.id.shared.ucum. The UCUM definitions come from the ucum-essence.xml served in org.fhir:ucum;
 * the unit table file read here only says whether codes are case sensitive and adds user units.
 */
package org.regenstrief.ucum;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.fhir.ucum.BaseUnit;
import org.fhir.ucum.Decimal;
import org.fhir.ucum.DefinedUnit;
import org.fhir.ucum.Prefix;
import org.fhir.ucum.UcumException;
import org.fhir.ucum.UcumModel;
import org.fhir.ucum.Value;
import org.fhir.ucum.definitions.XmlDefinitionsParser;

/**
 * Table file lines: "#" comments, "case-sensitive = true|false" (default true), and user units
 * "CODE = FACTOR UNIT" (UNIT a UCUM expression in the table's codes), e.g. "IE = 1 [IU]".
 */
public class UnitTab {

	/** The table file last read, null before. */
	public static String currentDefinitionFile = null;

	static boolean caseSensitive = true;

	/** codes as written in the UCUM case-sensitive form (Code/Unit attributes) */
	static UcumModel csModel;

	/** the same definitions with the case-insensitive codes (CODE/UNIT attributes) in their place */
	static UcumModel ciModel;

	static final Set<DefinedUnit> userUnits = new HashSet<>();

	public static synchronized void read(String file) throws IOException {
		boolean cs = true;
		UcumModel csm = essence(false);
		UcumModel cim = essence(true);
		Set<DefinedUnit> users = new HashSet<>();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				int eq = line.indexOf('=');
				if (eq <= 0) {
					throw new IOException(file + ": not a table line: " + line);
				}
				String key = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				if (key.equals("case-sensitive")) {
					cs = Boolean.parseBoolean(value);
					continue;
				}
				String[] v = value.split("\\s+", 2);
				try {
					Decimal factor = new Decimal(v[0]);
					String unit = v.length > 1 ? v[1] : "1";
					users.add(userUnit(csm, key, factor, unit));
					users.add(userUnit(cim, key.toUpperCase(), factor, unit.toUpperCase()));
				}
				catch (UcumException e) {
					throw new IOException(file + ": bad unit line: " + line, e);
				}
			}
		}
		caseSensitive = cs;
		csModel = csm;
		ciModel = cim;
		userUnits.clear();
		userUnits.addAll(users);
		currentDefinitionFile = file;
	}

	private static DefinedUnit userUnit(UcumModel model, String code, Decimal factor, String unit) {
		DefinedUnit u = new DefinedUnit(code, code.toUpperCase());
		u.setValue(new Value(unit, unit.toUpperCase(), factor));
		u.setClass_("user");
		model.getDefinedUnits().add(0, u);
		return u;
	}

	/** With caseInsensitive the upper-case codes take the place of the case-sensitive ones. */
	private static UcumModel essence(boolean caseInsensitive) throws IOException {
		try (InputStream in = UcumModel.class.getResourceAsStream("/ucum-essence.xml")) {
			if (in == null) {
				throw new FileNotFoundException("ucum-essence.xml of org.fhir:ucum");
			}
			UcumModel model = new XmlDefinitionsParser().parse(in);
			if (caseInsensitive) {
				for (Prefix p : model.getPrefixes()) {
					p.setCode(p.getCodeUC());
				}
				for (BaseUnit b : model.getBaseUnits()) {
					b.setCode(b.getCodeUC());
				}
				for (DefinedUnit d : model.getDefinedUnits()) {
					d.setCode(d.getCodeUC());
					if (d.getValue() != null && d.getValue().getUnitUC() != null) {
						d.getValue().setUnit(d.getValue().getUnitUC());
					}
				}
			}
			return model;
		}
		catch (UcumException e) {
			throw new IOException("ucum-essence.xml", e);
		}
	}
}

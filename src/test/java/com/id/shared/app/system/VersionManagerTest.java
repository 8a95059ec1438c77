/*
 * Runs VersionManager through one whole cycle on a single instance: open, add, update version and
 * date, look up, delete and close, in that order.
 */
package com.id.shared.app.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.id.shared.app.persist.ProgramVersion;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Program versions kept in the database named by the DiacosDB setting.
 */
class VersionManagerTest {

	@Test
	void addsFindsAndSetsVersionAndDate() {
		VersionManager vm = new VersionManager();
		vm.open();
		vm.add(new ProgramVersion("DiacosServer", "1.0"));
		// A second add under the same name does not make a second entry; getAll still counts one.
		vm.add(new ProgramVersion("DiacosServer", "0.9"));
		vm.setVersion("DiacosServer", "2.1");
		// GregorianCalendar counts months from zero, so month 11 shows as 12 in the formatted
		// version string.
		vm.setDate("DiacosServer", new GregorianCalendar(2026, 11, 17).getTime());

		ProgramVersion kept = vm.find("DiacosServer", true);
		assertEquals("2.1 (17.12.2026)", kept.getVersionAsString());
		// A plain find returns a different object from the one that find returned with the flag
		// true.
		assertNotSame(kept, vm.find("DiacosServer"));
		assertEquals(1, vm.getAll().size());
		// not found by the index, the name is matched case-insensitively
		assertEquals("DiacosServer", vm.find("diacosserver").getProgramName());
		vm.delete("DiacosServer");
		assertNull(vm.find("DiacosServer"));
		vm.close();
	}
}

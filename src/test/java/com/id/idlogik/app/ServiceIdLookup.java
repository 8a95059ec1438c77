package com.id.idlogik.app;

import com.id.idlogik.serviceids.ServiceIds;
import com.id.idlogik.serviceids.manager.ServiceIdsManager;
import com.id.persistence.TestDatabase;

import java.util.BitSet;
import java.util.Collections;
import java.util.Set;

/**
 * A small service of the tests, standing in for the product's services: found by the service-ID
 * mapping generator, and run on AbstractServiceWithJpaAndErrorHandling: looks up the id of
 * the service NAME in the service-ID list and locks its entity for the session.
 */
public class ServiceIdLookup extends AbstractServiceWithJpaAndErrorHandling {

	/** Set by the tests: no database (checkJpaConnection answers 1001), backup in progress. */
	public static volatile boolean databaseDown;
	public static volatile boolean backupInProgress;

	@Override
	public BitSet getModuleIDs() {
		BitSet modules = new BitSet();
		modules.set(1);
		modules.set(4);
		return modules;
	}

	@Override
	public int getAccessLevel() {
		return 3;
	}

	@Override
	public Set<String> getRequiredParameterNames() {
		return Collections.singleton("NAME");
	}

	@Override
	public int checkJpaConnection() {
		return databaseDown ? 1001 : 0;
	}

	@Override
	public boolean checkJpaBackupInProgress() {
		return backupInProgress;
	}

	@Override
	public int internCall(IDLOGIK rmi, Task task) {
		ServiceIdsManager m = ServiceIdsManager.newInstance(TestDatabase.USER, TestDatabase.PASSWORD, TestDatabase.URL,
				TestDatabase.DRIVER, TestDatabase.DIALECT);
		try {
			Integer id = m.getAll().stream().filter(s -> s.getServiceName().equals(task.getParameter().getProperty("NAME")))
					.map(ServiceIds::getServiceId).findFirst().orElse(null);
			ServiceIds entity = m.get(id);
			if (!acquireLockForJpaObject(task, entity, "test", true)) {
				return getAdequateReturnCodeByErrorDescriptors(task);
			}
			task.addResultItem(new ResultItem("SERVICE_ID", String.valueOf(entity.getServiceId())));
			return 0;
		} finally {
			m.close();
		}
	}
}

package com.id.idlogik.app;

import java.util.BitSet;
import java.util.Properties;
import java.util.Set;

/**
 * A server service: the host checks its parameters and licence, then calls it with a {@link Task}
 * and sends back the task's result items with the returned code (0 = success).
 */
public interface Service {

	/**
	 * @return the parameter names a request must carry, or null for none
	 */
	Set<String> getRequiredParameterNames();

	boolean checkRequiredParameters(Task task);

	boolean checkRequiredParameters(Task task, boolean rejectEmptyValues);

	boolean licenceParamCheck(ISession session, Properties task);

	/**
	 * @return the licence modules the service belongs to
	 */
	BitSet getModuleIDs();

	/**
	 * @return the access level; 0 is public
	 */
	int getAccessLevel();

	boolean disableParallelRunning(Task task);

	String getDisableParallelRunningGroup();

	int call(IDLOGIK rmi, Task task);
}

/*
 * The test acts as the host: it logs in two sessions on an IDLOGIK, builds one Task per request
 * with SESSION_ID and the given parameters, and calls ReadPatient, a small service on
 * AbstractService. The tests pin the return codes: 0 on success, 2002 for a missing required
 * parameter, 1002 for an exception inside, and 2004 when another session holds the patient's lock.
 * Error items read ERROR|message|parameter|value|type, for example "ERROR|Missing
 * parameter|PATIENT||2".
 */
package com.id.idlogik.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The test does the host's part (sessions in an IDLOGIK, a Task per request) and calls a
 * small service written on AbstractService.
 */
class AbstractServiceTest {

	/** Reads the patient's record: required PATIENT, optional COUNT; LOCK=true keeps the lock. */
	public static class ReadPatient extends AbstractService {

		@Override
		public Set<String> getRequiredParameterNames() {
			return Collections.singleton("PATIENT");
		}

		@Override
		public BitSet getModuleIDs() {
			return new BitSet();
		}

		@Override
		public int getAccessLevel() {
			return 0;
		}

		@Override
		public int call(IDLOGIK rmi, Task task) {
			// The missing-parameter errors are only recorded on the task here; finish turns them
			// into result items and the return code.
			if (!checkRequiredParameters(task)) {
				return finish(task);
			}
			try {
				String patient = TaskUtils.readParamFromTask(task, "PATIENT", String.class);
				// COUNT defaults to 1; a value such as "three" throws a RuntimeException and
				// records a type 1 error on COUNT.
				int count = TaskUtils.readParamFromTask(task, "COUNT", Integer.class, 1);
				// One lock key per patient, so two sessions reading the same patient compete for
				// it.
				String key = "PATIENT_" + patient;
				// On refusal the task already holds LOCK_INFO with LOCK_GRANTED false and the
				// holder's signature, and finish turns the recorded error into the return code
				// 2004.
				if (!acquireLockForCustomObjectKey(task, key, getSessionUserName(task, rmi, true), true)) {
					return finish(task);
				}
				task.addResultItem(new ResultItem("PATIENT", patient + "|" + count));
				task.addResultItem(new ResultItem("HOSPITAL", getHospitalForSession(rmi, task)));
				// Without LOCK=true the lock is dropped at once, so the next session can read the
				// patient.
				if (!lockAcquireRequest(task)) {
					releaseLockForCustomObjectKey(task, key);
				}
				return finish(task);
			} catch (RuntimeException e) {
				task.addResultItem(new ResultItem("EXCEPTION|" + e.getClass().getName()));
				return 1002;
			}
		}

		private int finish(Task task) {
			// The code is taken before the conversion, which, as the tests show, leaves the task's
			// error list empty.
			int rc = getAdequateReturnCodeByErrorDescriptors(task);
			convertErrorsToResultItems(task);
			return rc;
		}
	}

	private static class Session implements ISession {
		private final String user;
		private final String hospital;

		Session(String user, String hospital) {
			this.user = user;
			this.hospital = hospital;
		}

		@Override
		public Object getAttribute(String name) {
			return null;
		}

		@Override
		public String getUserName() {
			return user;
		}

		@Override
		public String getHospital() {
			return hospital;
		}
	}

	private final IDLOGIK rmi = new IDLOGIK();
	private final ReadPatient service = new ReadPatient();

	@BeforeEach
	void login() {
		rmi.getUsers().put("S1", new Session("anna", "North"));
		rmi.getUsers().put("S2", new Session("ben", "<NULL_HOSPITAL>"));
	}

	private Task request(String sessionId, String... keyValues) {
		Task t = new Task(service.getServiceName());
		t.getParameter().setProperty("SESSION_ID", sessionId);
		// Parameters come as key/value pairs; an odd count makes keyValues[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			t.getParameter().setProperty(keyValues[i], keyValues[i + 1]);
		}
		return t;
	}

	private static Map<String, Object> items(Task t) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (ResultItem ri : t.getResultItems()) {
			// Unnamed items, such as the ERROR strings, are keyed by their value text; a later
			// item with the same key replaces an earlier one.
			m.put(ri.getName() != null ? ri.getName() : String.valueOf(ri.getValue()), ri.getValue());
		}
		return m;
	}

	@Test
	void goodParametersReturnTheResultItems() {
		Task t = request("S1", "PATIENT", "4711", "COUNT", "3");

		assertEquals(0, service.call(rmi, t));

		Map<String, Object> items = items(t);
		assertEquals("4711|3", items.get("PATIENT"));
		assertEquals("North", items.get("HOSPITAL"));
		// LOCK_INFO comes first, ahead of PATIENT and HOSPITAL, because the lock step adds it.
		ResultItem lockInfo = t.getResultItems().get(0);
		assertEquals("LOCK_INFO", lockInfo.getName());
		assertEquals("true", lockInfo.getAttributes().getProperty("LOCK_GRANTED"));
		assertEquals("anna", lockInfo.getAttributes().getProperty("SIGNATURE"));
	}

	@Test
	void missingRequiredParameterReturns2002WithErrorItem() {
		Task t = request("S1", "COUNT", "3");

		assertEquals(2002, service.call(rmi, t));

		assertEquals(1, t.getResultItems().size());
		assertEquals("ERROR|Missing parameter|PATIENT||2", t.getResultItems().get(0).getValue());
		assertTrue(t.getErrors().isEmpty());
	}

	@Test
	void exceptionInsideReturns1002() {
		Task t = request("S1", "PATIENT", "4711", "COUNT", "three");

		assertEquals(1002, service.call(rmi, t));

		assertEquals("EXCEPTION|java.lang.RuntimeException", t.getResultItems().get(0).getValue());
		assertEquals("COUNT", t.getErrors().get(0).getParameterName());
		assertEquals(1, t.getErrors().get(0).getType());
	}

	@Test
	void lockHeldByAnotherSessionReturns2004() {
		// LOCK=true keeps the lock after the call, so the request from S2 then finds it held by
		// anna.
		Task first = request("S1", "PATIENT", "0815", "LOCK", "true");
		assertEquals(0, service.call(rmi, first));

		Task second = request("S2", "PATIENT", "0815");
		assertEquals(2004, service.call(rmi, second));

		ResultItem lockInfo = second.getResultItems().get(0);
		assertEquals("false", lockInfo.getAttributes().getProperty("LOCK_GRANTED"));
		assertEquals("anna", lockInfo.getAttributes().getProperty("SIGNATURE"));
		// Lock errors name LOCK_KEY as the parameter, with the key as the value and type 3.
		assertEquals("ERROR|Lock was not granted.|LOCK_KEY|PATIENT_0815|3", second.getResultItems().get(1).getValue());
		// The same session gets its own lock again.
		assertEquals(0, service.call(rmi, request("S1", "PATIENT", "0815")));
	}
}

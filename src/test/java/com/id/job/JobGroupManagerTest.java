/*
 * Tests JobGroupManager groups running JobWorkers in the background. TenantWorker blocks on its
 * gate latch until the test releases it, then reports the tenant its thread runs under.
 * StopListener hands out one latch per worker, so each test can wait for that worker's jobStopped
 * before checking results and job status.
 */
package com.id.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.id.idlogik.app.AbstractService;
import com.id.idlogik.app.IDLOGIK;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;
import com.id.persistence.TenantHolder;

import java.util.BitSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job groups of the JobGroupManager run JobWorkers on the LONGRUNNING pool.
 */
class JobGroupManagerTest {

	/** Waits for the gate, then answers the tenant it runs under. */
	static class TenantWorker extends JobWorker<String> {
		/**
		 * The test counts this latch down to let construct return. The bounded await ensures a
		 * forgotten release only delays the job by 10 seconds.
		 */
		final CountDownLatch gate = new CountDownLatch(1);

		@Override
		protected String construct() {
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return TenantHolder.getCurrentThreadTenant();
		}

		@Override
		protected void finished() {
		}
	}

	/** Counts the stopped jobs per worker. */
	static class StopListener implements JobListener {
		final ConcurrentHashMap<JobWorker<?>, CountDownLatch> stopped = new ConcurrentHashMap<>();

		CountDownLatch of(JobWorker<?> w) {
			// computeIfAbsent makes jobStopped and awaitStop share one latch, whichever of them
			// asks for it first.
			return stopped.computeIfAbsent(w, k -> new CountDownLatch(1));
		}

		@Override
		public void jobStarted(JobWorker<?> jobWorker) {
		}

		@Override
		public void jobStopped(JobWorker<?> jobWorker) {
			of(jobWorker).countDown();
		}
	}

	private final JobGroupManager manager = JobGroupManager.getInstance();
	private final StopListener listener = new StopListener();

	@BeforeEach
	void register() {
		// The listener is registered for each test and removed afterwards, so listeners from
		// earlier tests do not accumulate on the instance that getInstance returns.
		manager.registerJobListener(listener);
	}

	@AfterEach
	void unregister() {
		manager.unregisterJobListener(listener);
	}

	private void awaitStop(JobWorker<?> w) throws InterruptedException {
		assertTrue(listener.of(w).await(10, TimeUnit.SECONDS), "job did not stop");
	}

	@Test
	void singleGroupRunsUnderTheCreatorsTenantAndRefusesASecondJobMeanwhile() throws Exception {
		JobGroup group = manager.getJobGroup(JobGroupManager.JOB_GROUP_PERSISTENCE_MIGRATE);
		TenantWorker[] made = new TenantWorker[1];
		// The worker is created inside the "clinic-7" tenant and later reports that tenant while
		// running, even though it is started outside.
		TenantHolder.doWithTenant("clinic-7", () -> made[0] = new TenantWorker());
		TenantWorker worker = made[0];

		String uuid = group.startJob("migrate", worker);
		// The first job is still held at its gate, so this group rejects a second start with
		// JobException; the gate is released only after this check.
		assertThrows(JobException.class, () -> group.startJob("migrate again", new TenantWorker()));
		worker.gate.countDown();
		awaitStop(worker);

		assertEquals("clinic-7", worker.getValue());
		assertSame(worker, group.getJob(uuid));
		assertEquals(JobState.FINISHED, group.listJobs().get(0).getJobState());
		// A worker created outside any tenant reports NO_TENANT. The gate is opened before
		// starting, so this job runs straight through, and the group accepts it once the first job
		// has finished.
		TenantWorker next = new TenantWorker();
		next.gate.countDown();
		group.startJob("migrate again", next);
		awaitStop(next);
		assertEquals(TenantHolder.NO_TENANT, next.getValue());
	}

	@Test
	void queuedGroupRunsSeveralJobsAndClearsTheFinished() throws Exception {
		JobGroup group = manager.getJobGroup(JobGroupManager.JOB_GROUP_FORKED_TASKS);
		// This group is also used by another test in this class, so earlier jobs are cleared first
		// to make the count of 3 hold.
		group.clearJobs();
		TenantWorker[] workers = new TenantWorker[3];
		for (int i = 0; i < workers.length; i++) {
			workers[i] = new TenantWorker();
			group.startJob("fork " + i, workers[i]);
		}
		assertEquals(3, group.listJobs().size());
		for (TenantWorker w : workers) {
			w.gate.countDown();
			awaitStop(w);
		}
		assertTrue(group.listJobs().stream().allMatch(JobStatus::isFinished));
		group.clearJobs();
		assertTrue(group.listJobs().isEmpty());
	}

	/** A service that reports its progress through the task and answers one result item. */
	public static class CountingService extends AbstractService {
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
			// Progress is set to its maximum of 2, which later appears as the job status progress.
			task.getProgressListener().setProgressMax(2);
			task.getProgressListener().setProgress(2);
			task.addResultItem(new ResultItem("COUNT", task.getParameter().getProperty("N")));
			return 0;
		}
	}

	@Test
	void taskJobWorkerRunsTheServiceCallInTheBackground() throws Exception {
		Task request = new Task("CountingService");
		request.getParameter().setProperty("N", "42");
		// call is overridden to invoke the service directly with a new IDLOGIK.
		TaskJobWorker worker = new TaskJobWorker(new CountingService(), request) {
			@Override
			public int call(com.id.idlogik.app.Service service, Task task) {
				return service.call(new IDLOGIK(), task);
			}
		};
		JobGroup group = manager.getJobGroup(JobGroupManager.JOB_GROUP_FORKED_TASKS);

		String uuid = group.startJob("count", worker);
		awaitStop(worker);

		// The worker's result is a different Task from the request: the request stays without
		// result items, while the returned task holds status 0 and the COUNT item with value "42".
		Task done = worker.getValue();
		assertEquals(0, done.getStatus());
		assertEquals("42", done.getResultItems().get(0).getValue());
		assertTrue(request.getResultItems().isEmpty(), "the caller's task is left as it was");
		JobStatus status = group.listJobs().stream().filter(s -> s.getUuid().equals(uuid)).findFirst().get();
		assertEquals("ready", status.getMessage());
		assertEquals(2, status.getProgress());
		assertEquals(List.of(), group.listJobs().stream().filter(s -> !s.isFinished()).toList());
	}
}

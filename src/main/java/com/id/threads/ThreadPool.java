package com.id.threads;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One pool of daemon threads per {@link ThreadPoolType}: at most as many tasks run at once as the
 * machine has processors (at least two); further tasks wait in the pool's queue.
 */
public final class ThreadPool
{
	private static final Map<ThreadPoolType, ThreadPool> POOLS = new EnumMap<ThreadPoolType, ThreadPool>(ThreadPoolType.class);

	private final ExecutorService executor;

	private ThreadPool(final ThreadPoolType type)
	{
		final AtomicInteger count = new AtomicInteger();
		ThreadFactory factory = r -> {
			Thread t = new Thread(r, type + "-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		};
		this.executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()), factory);
	}

	public static synchronized ThreadPool getInstance(ThreadPoolType type)
	{
		return POOLS.computeIfAbsent(type, ThreadPool::new);
	}

	public void execute(Runnable task)
	{
		executor.execute(task);
	}
}

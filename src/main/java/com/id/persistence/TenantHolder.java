package com.id.persistence;

/**
 * Holds the tenant the current thread works for ({@link #NO_TENANT} when none is set).
 */
public final class TenantHolder
{
	public static final String NO_TENANT = "<NO_TENANT>";

	private static final ThreadLocal<String> TENANT = ThreadLocal.withInitial(() -> NO_TENANT);

	private TenantHolder()
	{
	}

	/**
	 * @return the tenant of the current thread, {@link #NO_TENANT} when none is set
	 */
	public static String getCurrentThreadTenant()
	{
		return TENANT.get();
	}

	/**
	 * Runs <code>action</code> on the current thread under <code>tenant</code> (null: no tenant),
	 * then restores the thread's former tenant.
	 */
	public static void doWithTenant(String tenant, Runnable action)
	{
		String former = TENANT.get();
		TENANT.set(tenant == null ? NO_TENANT : tenant);
		try
		{
			action.run();
		}
		finally
		{
			TENANT.set(former);
		}
	}
}

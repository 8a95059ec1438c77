/*
 * Read-only snapshot of a Locks.Lock for callers outside the lock tables: timestamps become Dates
 * and the key loses the current thread's tenant suffix.
 */
package com.id.shared.app.locks;

import java.util.Date;

public class LockInfo {

	private Date grantedAt;
	private Date lastRefresh;
	private String signature;
	/**
	 * Milliseconds; the expiry scan drops a lock once lastRefresh plus this value is earlier than
	 * now.
	 */
	private long threshold;
	private String lockKey;
	private String ip;
	private String computerName;
	private String userName;
	private String sessionId;

	public LockInfo(Locks.Lock lock) {
		sessionId = lock.getSessionId();
		grantedAt = new Date(lock.getGrantedAt());
		lastRefresh = new Date(lock.getLastRefresh());
		signature = lock.getSignature();
		threshold = lock.getExpireThreshold();
		// Stripping uses the calling thread's tenant, so with tenant "t1" the key "Order-7_t1"
		// becomes "Order-7"; under another tenant the suffix stays.
		lockKey = Locks.withoutTenant(lock.getLockedObjectKey());
		ip = lock.getIp();
		computerName = lock.getComputerName();
		userName = lock.getUserName();
	}

	public Date getGrantedAt() {
		return grantedAt;
	}

	public Date getLastRefresh() {
		return lastRefresh;
	}

	public String getSignature() {
		return signature;
	}

	public long getThreshold() {
		return threshold;
	}

	public String getLockKey() {
		return lockKey;
	}

	public String getIp() {
		return ip;
	}

	public String getComputerName() {
		return computerName;
	}

	public String getUserName() {
		return userName;
	}

	public String getSessionId() {
		return sessionId;
	}

}

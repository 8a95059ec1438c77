package com.id.shared.log.log4j;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;

/**
 * A special {@link Filter} that wraps another {@link Filter} and can be turned
 * on or off.
 * 
 */
public class SwitchFilter extends AbstractFilter {
	/**
	 * Starts enabled, so a newly wrapped filter behaves exactly like the filter it wraps.
	 */
	private boolean enabled = true;
	protected final Filter filter;

	/**
	 * Creates a new instance with the given {@link Filter} that is wrapped by
	 * this instance.
	 * 
	 * @param filter
	 *            The {@link Filter} that is wrapped by this instance.
	 * @throws NullPointerException
	 *             If the given {@link Filter} is <code>null</code>.
	 */
	public SwitchFilter(final Filter filter) throws NullPointerException {
		super();

		if (filter == null) {
			throw new NullPointerException("filter is null!");
		}

		this.filter = filter;
	}

	@Override
	public Filter.Result filter(final LogEvent event) {
		// When disabled, the wrapped filter is not consulted. NEUTRAL leaves the decision to the
		// rest of the filter chain, as if this filter were absent.
		if (!isEnabled()) {
			return Filter.Result.NEUTRAL;
		}
		return this.filter.filter(event);
	}

	/**
	 * @return <code>true</code> if this filter is enabled, or
	 *         <code>false</code> otherwise.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Enables or disables this filter.
	 * 
	 * @param enabled
	 *            <code>true</code> to enable this filter, or <code>false</code>
	 *            to disable it.
	 */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return <code>true</code> if both {@link SwitchFilter SwitchFilters} have
	 *         the same status (enabled or disabled) and if the equality check
	 *         of the wrapped {@link Filter Filters} via equals (value) returns
	 *         <code>true</code>.
	 */
	@Override
	public boolean equals(final Object o) {
		if ((o == null) || !(o instanceof SwitchFilter)) {
			return false;
		}
		final SwitchFilter filter = (SwitchFilter) o;
		// XOR is true exactly when one side is enabled and the other is disabled.
		if (this.isEnabled() ^ filter.isEnabled()) {
			return false;
		}
		if (this.filter == null ? filter.filter != null : !this.filter
				.equals(filter.filter)) {
			return false;
		}
		return true;
	}

	/**
	 * @return Returns the hash code of the wrapped {@link Filter},
	 *         shifted 2 bits left if enabled or shifted 4 bits left if
	 *         disabled.
	 */
	@Override
	public int hashCode() {
		// The enabled flag picks the shift width, so equal instances (same flag, equal wrapped
		// filter) get equal hashes. Toggling the flag changes the hash, so do not toggle an
		// instance held in a hash-based collection.
		return (this.filter == null ? -1 : this.filter.hashCode()) << (this
				.isEnabled() ? 2 : 4);
	}

}

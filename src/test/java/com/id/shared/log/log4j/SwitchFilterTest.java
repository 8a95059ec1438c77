/*
 * Checks that SwitchFilter returns its wrapped filter's result while enabled and NEUTRAL once
 * disabled, using a deny-all filter so the enabled result is DENY.
 */
package com.id.shared.log.log4j;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.DenyAllFilter;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.junit.jupiter.api.Test;

class SwitchFilterTest {

	@Test
	void switchedOffFilterStaysNeutral() {
		SwitchFilter filter = new SwitchFilter(DenyAllFilter.newBuilder().build());
		// Only the level is set; the deny-all filter does not look at the event's content.
		LogEvent event = Log4jLogEvent.newBuilder().setLevel(Level.ERROR).build();
		assertEquals(Filter.Result.DENY, filter.filter(event));
		filter.setEnabled(false);
		assertEquals(Filter.Result.NEUTRAL, filter.filter(event));
	}
}

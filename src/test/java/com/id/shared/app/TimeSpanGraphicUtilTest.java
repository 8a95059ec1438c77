/*
 * Checks that TimeSpan puts its bounds in order, includes both ends, may be open at either end and
 * can compare a time of day alone. Also checks GraphicUtil's point hit tests and its BGR colour
 * conversion.
 */
package com.id.shared.app;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

class TimeSpanGraphicUtilTest
{
	private static Date at(int day, int hour)
	{
		// Builds a Date from a local time in the default zone, so spans compare the same
		// wall-clock times.
		return Date.from(LocalDateTime.of(2024, 3, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant());
	}

	@Test
	void timeSpanBoundsAreInclusiveAndMayBeOpen()
	{
		// given in the wrong order: swapped
		TimeSpan span = new TimeSpan(at(5, 10), at(1, 2));
		assertEquals(at(1, 2), span.getStart());
		assertTrue(span.isBetween(at(5, 10)));
		assertFalse(span.isBetween(at(5, 11)));
		assertFalse(span.isBetween((Date) null));
		// A null start leaves no lower bound, so even the epoch lies inside.
		assertTrue(new TimeSpan(null, at(1, 2)).isBetween(new Date(0)));
		// the time of day only, on any day
		assertTrue(span.isBetween(LocalDateTime.of(1999, 1, 1, 6, 43)));
		// 06:43 lies between 02:00 and 10:00 whatever the day, while 11:00 does not.
		assertFalse(span.isBetween(LocalDateTime.of(2024, 3, 3, 11, 0)));
	}

	@Test
	void graphicUtilHitTests()
	{
		Point[] triangle = { new Point(0, 0), new Point(10, 0), new Point(0, 10) };
		assertTrue(GraphicUtil.PtInPolygon(triangle, 2, 2));
		assertFalse(GraphicUtil.PtInPolygon(triangle, 8, 8));
		// (3,4) is exactly 5 from the centre, on the radius, and counts as inside; (4,4) is about
		// 5.66 away.
		assertTrue(GraphicUtil.PtInCircle(new Point(0, 0), 5, 3, 4));
		assertFalse(GraphicUtil.PtInCircle(new Point(0, 0), 5, 4, 4));
		assertTrue(GraphicUtil.PtInRectangle(new Point(4, 4), new Point(0, 0), 4, 0));
		assertTrue(GraphicUtil.PtInElipse(new Point(0, 0), new Point(4, 2), 3, 1));
		assertFalse(GraphicUtil.PtInElipse(new Point(0, 0), new Point(4, 2), 4, 2));
		// 0x102030 is read as blue 0x10, green 0x20, red 0x30; the RGB form also sets alpha to
		// 0xFF.
		assertEquals(new Color(0x30, 0x20, 0x10), GraphicUtil.convertBGRtoColor(0x102030));
		assertEquals(0xFF302010, GraphicUtil.convertBGRtoRGB(0x102030));
	}
}

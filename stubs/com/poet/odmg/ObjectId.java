/*
 * Stand-in for the POET object database (com.poet.odmg): not the vendor's code; a small in-memory
 * replacement written from the callers in this project, with only the members they use.
 */
package com.poet.odmg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Identity of a persistent object: "(classId:page-slot#bits, number)", where number is the object's
 * serial number in its database, page and slot are its high and low 16 bits, and bits is 0. toLong packs
 * class id, page, slot and bits, so fromLong(toLong()) gives the same id.
 */
public final class ObjectId {

	private static final Pattern FORM = Pattern.compile("\\(\\s*(\\d+)\\s*:\\s*(\\d+)\\s*-\\s*(\\d+)\\s*#\\s*(\\d)\\s*,\\s*(\\d+)\\s*\\)");

	private final int classId;
	private final int page;
	private final int slot;
	private final int bits;

	ObjectId(int classId, long number) {
		this(classId, (int) (number >>> 16), (int) (number & 0xFFFF), 0);
	}

	private ObjectId(int classId, int page, int slot, int bits) {
		if (classId < 0 || classId > 0xFFFF || page < 0 || page > 0xFFFFFF || slot < 0 || slot > 0xFFFF || bits < 0 || bits > 7) {
			throw new IllegalArgumentException("object id out of range");
		}
		this.classId = classId;
		this.page = page;
		this.slot = slot;
		this.bits = bits;
	}

	/** Parses the form toString writes (white space allowed); the trailing number must match page and slot. */
	public static ObjectId make(String text) {
		Matcher m = FORM.matcher(text == null ? "" : text.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("not an object id: " + text);
		}
		ObjectId id = new ObjectId(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
				Integer.parseInt(m.group(4)));
		if (Long.parseLong(m.group(5)) != id.number()) {
			throw new IllegalArgumentException("not an object id: " + text);
		}
		return id;
	}

	public static ObjectId fromLong(long value) {
		return new ObjectId((int) (value >>> 43), (int) ((value >>> 19) & 0xFFFFFF), (int) ((value >>> 3) & 0xFFFF),
				(int) (value & 7));
	}

	public long toLong() {
		return ((long) classId << 43) | ((long) page << 19) | ((long) slot << 3) | bits;
	}

	long number() {
		return ((long) page << 16) | slot;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectId && ((ObjectId) o).toLong() == toLong();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(toLong());
	}

	@Override
	public String toString() {
		return "(" + classId + ":" + page + "-" + slot + "#" + bits + ", " + number() + ")";
	}
}

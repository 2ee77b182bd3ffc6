package net.taldatec.util;

/**
 * Small static helpers shared by the transactions and beans.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * Null-safe equality: two nulls are equal.
	 */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The first value unless it is null, else the second.
	 */
	public static <T> T coalesce(T value, T otherwise) {
		return value != null ? value : otherwise;
	}

	/**
	 * True for null and "".
	 */
	public static boolean isEmptyOrNull(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * True only for Boolean.TRUE; null counts as false.
	 */
	public static boolean isTrue(Boolean b) {
		return b != null && b.booleanValue();
	}
}

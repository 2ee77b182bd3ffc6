/*
 * Rounding arithmetic for money amounts. Each operation treats a null operand as 0.0, computes in
 * double and rounds the result to 1/precision, so with precision 100 results land on cents. For
 * example, add(0.1, 0.2, 100) starts from 0.30000000000000004, which times 100 rounds to 30,
 * giving 0.3.
 */
package de.mibetix.dsfinvk;

public class Utils {
	
	private static double nonull(Double d) {
		return d == null ? 0.0 : d.doubleValue();
	}
	
	/**
	 * Rundet auf 1/precision genau, z.B. auf Cent bei precision = 100
	 */
	public static Double round(Double a, long precision) {
		// Math.round rounds halves upward, so 0.125 gives 0.13 but -0.125 gives -0.12.
		return new Double((double) Math.round(nonull(a) * precision) / precision);
	}

	public static double round(double a, long precision) {
		return (double) Math.round(a * precision) / precision;
	}

	
	/**
	 * Addiert 2 Werte
	 */
	public static Double add(Double t, Double d, long precision) {
		return new Double(round(new Double(nonull(t) + nonull(d)), precision));
	}
	
	
	
	public static Double substract(Double t, Double d, long precision) {
		return round(new Double(nonull(t) - nonull(d)), precision);
	}
	
	
	public static Double multiply(Double a, Double b, long precision) {
		return new Double(round(nonull(a) * nonull(b), precision));
	}
	
	public static double divide(Double a, Double b, long precision) {
		return round(nonull(a) / b, precision);
	}

}

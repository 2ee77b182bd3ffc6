/*
 * Declares a main method whose body is empty, so running it does nothing.
 */
package de.mibetix.dsfinvk;

public class Tewst {

	public static void main(String[] args) {
	}

}

/*
 * Holds one public string constant whose value equals its name.
 */
package de.mibetix.dsfinvk.beans;

public class BonTyp {

    public static final String Beleg   = "Beleg";

}

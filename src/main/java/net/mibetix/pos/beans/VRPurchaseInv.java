/*
 * Holds a purchase delivery note and its positions. Both are set or filled by callers through the
 * accessors.
 */
package net.mibetix.pos.beans;

import de.mibetix.pos.beans.PurchaseDln;
import de.mibetix.pos.beans.PurchaseDlnPosition;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A purchase delivery note with its positions by position id.
 */
public class VRPurchaseInv implements Serializable {

    private static final long serialVersionUID = 1L;

    private PurchaseDln purchaseDln;
    /**
     * Keyed by position id and iterated in insertion order. The getter hands out this live map.
     */
    private LinkedHashMap<Integer, PurchaseDlnPosition> purchaseDlnPositions = new LinkedHashMap<Integer, PurchaseDlnPosition>();

    public PurchaseDln getPurchaseDln() {
        return this.purchaseDln;
    }

    public void setPurchaseDln(PurchaseDln purchaseDln) {
        this.purchaseDln = purchaseDln;
    }

    public LinkedHashMap<Integer, PurchaseDlnPosition> getPurchaseDlnPositions() {
        return this.purchaseDlnPositions;
    }
}

/*
 * Pairs one ecash transaction, fixed at construction, with its receipts. The receipts are kept in
 * a map that callers fill through the getter.
 */
package net.mibetix.pos.beans;

import de.mibetix.pos.beans.EcashTransaction;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * An ecash transaction with its receipts (notes) by note id.
 */
public class VREcashTransaction implements Serializable {

    private static final long serialVersionUID = 1L;

    private EcashTransaction ecashTransaction;
    /**
     * Keyed by note id and kept in insertion order. The getter returns this live map.
     */
    private LinkedHashMap<Integer, VREcashTransactionNote> vrEcashTransactionNotes = new LinkedHashMap<Integer, VREcashTransactionNote>();

    public VREcashTransaction(EcashTransaction ecashTransaction) {
        this.ecashTransaction = ecashTransaction;
    }

    public EcashTransaction getEcashTransaction() {
        return this.ecashTransaction;
    }

    public LinkedHashMap<Integer, VREcashTransactionNote> getVrEcashTransactionNotes() {
        return this.vrEcashTransactionNotes;
    }
}

/*
 * Carries one e-cash transaction row together with its property rows for replication. It has no
 * logic of its own.
 */
package de.mibetix.pos.db.replication.bean;

import de.mibetix.pos.beans.EcashTransaction;
import de.mibetix.pos.beans.EcashTransactionProperty;

import java.io.Serializable;
import java.util.Vector;

/** An e-cash transaction as the planet replicates it: the transaction row with all its property rows. */
public class RepEcashTransaction implements Serializable {

    private static final long serialVersionUID = 1L;

    private EcashTransaction ecashTransaction;
    /**
     * The list starts empty rather than null, so callers can add property rows without calling the
     * setter. The setter replaces the whole list, and null is accepted.
     */
    private Vector<EcashTransactionProperty> ecashTransactionProperties = new Vector<EcashTransactionProperty>();

    public EcashTransaction getEcashTransaction() {
        return this.ecashTransaction;
    }

    public void setEcashTransaction(EcashTransaction ecashTransaction) {
        this.ecashTransaction = ecashTransaction;
    }

    public Vector<EcashTransactionProperty> getEcashTransactionProperties() {
        return this.ecashTransactionProperties;
    }

    public void setEcashTransactionProperties(Vector<EcashTransactionProperty> ecashTransactionProperties) {
        this.ecashTransactionProperties = ecashTransactionProperties;
    }
}

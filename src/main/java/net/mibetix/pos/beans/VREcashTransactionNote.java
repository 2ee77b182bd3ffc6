package net.mibetix.pos.beans;

import de.mibetix.pos.beans.EcashTransactionNote;

import java.io.Serializable;

/**
 * A receipt (note) of an ecash transaction, as printed on a bon.
 */
public class VREcashTransactionNote implements Serializable {

    private static final long serialVersionUID = 1L;

    private EcashTransactionNote ecashTransactionNote;

    public VREcashTransactionNote(EcashTransactionNote ecashTransactionNote) {
        this.ecashTransactionNote = ecashTransactionNote;
    }

    public EcashTransactionNote getEcashTransactionNote() {
        return this.ecashTransactionNote;
    }
}

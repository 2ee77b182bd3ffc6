/*
 * Carries one e-cash terminal receipt header together with its lines for replication. It has no
 * logic of its own.
 */
package de.mibetix.pos.db.replication.bean;

import de.mibetix.pos.beans.EcashTransactionNote;
import de.mibetix.pos.beans.EcashTransactionNoteLine;

import java.io.Serializable;
import java.util.LinkedHashMap;

/** An e-cash transaction note (a terminal receipt) as the planet replicates it, with its lines by line id. */
public class RepEcashTransactionNote implements Serializable {

    private static final long serialVersionUID = 1L;

    private EcashTransactionNote ecashTransactionNote;
    /**
     * The map keeps lines in the order they were added. Adding a line whose id is already present
     * replaces the earlier line, and the map starts empty rather than null.
     */
    private LinkedHashMap<Integer, EcashTransactionNoteLine> ecashTransactionNoteLines = new LinkedHashMap<Integer, EcashTransactionNoteLine>();

    public EcashTransactionNote getEcashTransactionNote() {
        return this.ecashTransactionNote;
    }

    public void setEcashTransactionNote(EcashTransactionNote ecashTransactionNote) {
        this.ecashTransactionNote = ecashTransactionNote;
    }

    public LinkedHashMap<Integer, EcashTransactionNoteLine> getEcashTransactionNoteLines() {
        return this.ecashTransactionNoteLines;
    }

    public void setEcashTransactionNoteLines(LinkedHashMap<Integer, EcashTransactionNoteLine> ecashTransactionNoteLines) {
        this.ecashTransactionNoteLines = ecashTransactionNoteLines;
    }
}

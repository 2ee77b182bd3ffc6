/*
 * Holds a draft stock note and its positions, and turns the pair into a JSStockNote for the client
 * by converting the note first and then each position.
 */
package net.mibetix.pos.beans;

import de.mibetix.pos.beans.DStockDln;
import de.mibetix.pos.beans.DStockDlnPosition;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A draft stock note with its positions by position id.
 */
public class VRDStockDln implements Serializable {

    private static final long serialVersionUID = 1L;

    private DStockDln dStockDln;
    private LinkedHashMap<Integer, DStockDlnPosition> dStockDlnPositions = new LinkedHashMap<Integer, DStockDlnPosition>();

    public DStockDln getDStockDln() {
        return this.dStockDln;
    }

    public void setDStockDln(DStockDln dStockDln) {
        this.dStockDln = dStockDln;
    }

    public LinkedHashMap<Integer, DStockDlnPosition> getDStockDlnPositions() {
        return this.dStockDlnPositions;
    }

    /** The note and its positions in position order. */
    public JSStockNote getJSStockNote() {
        // Requires setDStockDln to have been called; with a null note, the factory's first getter
        // call throws a NullPointerException.
        JSStockNote note = JSStockNote.stockDlnToJSStockNote(this.dStockDln);
        // Iterates in the map's insertion order, so positions appear in the order they were put
        // into the map.
        for (DStockDlnPosition p : this.dStockDlnPositions.values()) {
            note.addPositions(JSStockNotePosition.stockDlnPositionToJSStockNotePosition(p));
        }
        return note;
    }
}

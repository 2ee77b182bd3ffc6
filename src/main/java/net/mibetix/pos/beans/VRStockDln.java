/*
 * Holds a posted stock note and its positions, and turns the pair into a JSStockNote for the
 * client by converting the note first and then each position.
 */
package net.mibetix.pos.beans;

import de.mibetix.pos.beans.StockDln;
import de.mibetix.pos.beans.StockDlnPosition;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A posted stock note with its positions by position id.
 */
public class VRStockDln implements Serializable {

    private static final long serialVersionUID = 1L;

    private StockDln stockDln;
    private LinkedHashMap<Integer, StockDlnPosition> stockDlnPositions = new LinkedHashMap<Integer, StockDlnPosition>();

    public StockDln getStockDln() {
        return this.stockDln;
    }

    public void setStockDln(StockDln stockDln) {
        this.stockDln = stockDln;
    }

    public LinkedHashMap<Integer, StockDlnPosition> getStockDlnPositions() {
        return this.stockDlnPositions;
    }

    /** The note and its positions in position order. */
    public JSStockNote getJSStockNote() {
        // Requires setStockDln to have been called; with a null note, the factory's first getter
        // call throws a NullPointerException.
        JSStockNote note = JSStockNote.stockDlnToJSStockNote(this.stockDln);
        // Iterates in the map's insertion order, so positions appear in the order they were put
        // into the map.
        for (StockDlnPosition p : this.stockDlnPositions.values()) {
            note.addPositions(JSStockNotePosition.stockDlnPositionToJSStockNotePosition(p));
        }
        return note;
    }
}

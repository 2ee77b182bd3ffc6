/*
 * Builds a note from a VRSalesInv: the head fields come from its SalesInv, and there is one
 * Position for each SalesInvPosition. The text prices stay null until doubleValuesToString fills
 * them, for the head and for every position.
 */
package net.mibetix.pos.beans;

import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.beans.SalesInvPosition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ixvavel.tools.DoubleUtils;

/**
 * A sales invoice as a note for the client: its head and its positions, prices also as text.
 */
public class JSNote implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer salesInvId;
    private Integer salesInvType;
    private Date salesInvTs;
    private String employeeNm;
    private Double totalGrossPrice;
    private String totalGrossPriceDesc;
    /**
     * Starts as an empty list so the constructor can append to it.
     */
    private List<Position> positions = new ArrayList<Position>();

    public JSNote(VRSalesInv vr) {
        SalesInv si = vr.getSalesInv();
        this.salesInvId = si.getSalesInvId();
        this.salesInvType = si.getSalesInvType();
        this.salesInvTs = si.getSalesInvTs();
        this.employeeNm = si.getEmployeeNm();
        this.totalGrossPrice = si.getTotalGrossPrice();
        // Positions follow the iteration order of the map that getSalesInvPositions returns.
        for (SalesInvPosition p : vr.getSalesInvPositions().values()) {
            this.positions.add(new Position(p));
        }
    }

    /** Fills the text prices from the numeric ones. */
    public void doubleValuesToString() {
        // The outer class can write the private field of Position directly. This method covers
        // only the positions present at the time of the call.
        this.totalGrossPriceDesc = DoubleUtils.defaultIfNull(this.totalGrossPrice, "");
        for (Position p : this.positions) {
            p.positionGrossPriceDesc = DoubleUtils.defaultIfNull(p.positionGrossPrice, "");
        }
    }

    /** A position of the note. */
    public static class Position implements Serializable {

        private static final long serialVersionUID = 1L;

        private String itemCd;
        private String itemNm;
        private Double amount;
        private Boolean stockable;
        private Double positionGrossPrice;
        private String positionGrossPriceDesc;

        /**
         * Package-private, so positions are made only by JSNote and other code of this package.
         */
        Position(SalesInvPosition p) {
            this.itemCd = p.getItemCd();
            this.itemNm = p.getItemNm();
            this.amount = p.getAmount();
            this.stockable = p.getStockable();
            this.positionGrossPrice = p.getPositionGrossPrice();
        }
    }
}

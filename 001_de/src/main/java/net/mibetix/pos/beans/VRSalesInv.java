package net.mibetix.pos.beans;

import de.mibetix.pos.beans.PosPayment;
import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.beans.SalesInvPayment;
import de.mibetix.pos.beans.SalesInvPosition;
import de.mibetix.pos.beans.SalesDln;
import de.mibetix.pos.beans.SalesDlnPosition;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A sales invoice with its rows: positions by position id, invoice payments by payment id,
 * and the till payments by their row key.
 */
public class VRSalesInv implements Serializable {

    private static final long serialVersionUID = 1L;

    private SalesInv salesInv;
    private LinkedHashMap<Integer, SalesInvPosition> salesInvPositions = new LinkedHashMap<Integer, SalesInvPosition>();
    private LinkedHashMap<Integer, SalesInvPayment> salesInvPayments = new LinkedHashMap<Integer, SalesInvPayment>();
    private LinkedHashMap<String, PosPayment> posPayments = new LinkedHashMap<String, PosPayment>();
    private SalesDln salesDln;
    private LinkedHashMap<Integer, SalesDlnPosition> salesDlnPositions = new LinkedHashMap<Integer, SalesDlnPosition>();

    public SalesInv getSalesInv() {
        return this.salesInv;
    }

    public void setSalesInv(SalesInv salesInv) {
        this.salesInv = salesInv;
    }

    public LinkedHashMap<Integer, SalesInvPosition> getSalesInvPositions() {
        return this.salesInvPositions;
    }

    public LinkedHashMap<Integer, SalesInvPayment> getSalesInvPayments() {
        return this.salesInvPayments;
    }

    public LinkedHashMap<String, PosPayment> getPosPayments() {
        return this.posPayments;
    }

    /** The invoice with its positions as a note for the client. */
    public JSNote getJSNote() {
        return new JSNote(this);
    }

    /** The sales delivery note, when this aggregate was read as one (ReadVRSalesDln). */
    public SalesDln getSalesDln() {
        return this.salesDln;
    }

    public void setSalesDln(SalesDln salesDln) {
        this.salesDln = salesDln;
    }

    public LinkedHashMap<Integer, SalesDlnPosition> getSalesDlnPositions() {
        return this.salesDlnPositions;
    }
}

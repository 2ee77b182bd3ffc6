/*
 * Converts posted or draft delivery and stock notes into one flat, serializable note for the
 * client, with a list of positions that can then be filtered and turned into text prices. Each of
 * the four stockDlnToJSStockNote overloads starts from note(), which sets the type, id, timestamp
 * and stock name. It then fills only the fields its source has, so the fields of the other kinds
 * stay null. Callers such as VRStockDln and VRDStockDln build the note first and then append
 * positions one by one through addPositions.
 */
package net.mibetix.pos.beans;

import de.mibetix.pos.beans.DStockDln;
import de.mibetix.pos.beans.PurchaseDln;
import de.mibetix.pos.beans.SalesDln;
import de.mibetix.pos.beans.StockDln;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A stock note as the till shows it: a sales (type 1) or purchase (2) delivery note or a stock
 * note (3 correction, 4 own use, 5 transfer, 6 inventory), with its positions.
 */
public class JSStockNote implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer stockDlnType;
    private Integer stockDlnId;
    private Date stockDlnTs;
    private String stockNm;
    private String customerNm;
    private String purchaseDlnCd;
    private String supplierNm;
    private String employeeNm;
    private String stockDlnComment;
    private String sinkStockNm;
    private String stockDlnUsage;
    private Integer stockRevisionTypeNo;
    private String inventoryProcessNm;
    private Integer inventoryProcessState;
    /**
     * Starts empty rather than null, so addPositions, the filter and the conversion work on a note
     * with no positions, and getPositions never returns null.
     */
    private List<JSStockNotePosition> positions = new ArrayList<JSStockNotePosition>();

    /**
     * Shared by all four factories, so id, timestamp and stock name are set the same way for every
     * kind of note; the other fields are left to each factory.
     */
    private static JSStockNote note(Integer type, Integer id, Date ts, String stockNm) {
        JSStockNote n = new JSStockNote();
        n.stockDlnType = type;
        n.stockDlnId = id;
        n.stockDlnTs = ts;
        n.stockNm = stockNm;
        return n;
    }

    public static JSStockNote stockDlnToJSStockNote(SalesDln d) {
        // The type is fixed at 1 for every sales delivery note; only the customer name is added,
        // so the supplier and stock-note fields stay null.
        JSStockNote n = note(1, d.getSalesDlnId(), d.getSalesDlnTs(), d.getStockNm());
        n.customerNm = d.getCustomerNm();
        return n;
    }

    public static JSStockNote stockDlnToJSStockNote(PurchaseDln d) {
        // The type is fixed at 2; the note code and supplier name are the only extra fields.
        JSStockNote n = note(2, d.getPurchaseDlnId(), d.getPurchaseDlnTs(), d.getStockNm());
        n.purchaseDlnCd = d.getPurchaseDlnCd();
        n.supplierNm = d.getSupplierNm();
        return n;
    }

    public static JSStockNote stockDlnToJSStockNote(StockDln d) {
        // Unlike the two overloads above, the type is read from the note itself, so the number
        // decides which kind of stock note the client sees. This overload and the DStockDln one
        // copy the same fields.
        JSStockNote n = note(d.getStockDlnType(), d.getStockDlnId(), d.getStockDlnTs(), d.getStockNm());
        n.stockNote(d.getEmployeeNm(), d.getStockDlnComment(), d.getSinkStockNm(), d.getStockDlnUsage(), d.getStockRevisionTypeNo(), d.getInventoryProcessNm());
        n.inventoryProcessState = d.getInventoryProcessState();
        return n;
    }

    public static JSStockNote stockDlnToJSStockNote(DStockDln d) {
        JSStockNote n = note(d.getStockDlnType(), d.getStockDlnId(), d.getStockDlnTs(), d.getStockNm());
        n.stockNote(d.getEmployeeNm(), d.getStockDlnComment(), d.getSinkStockNm(), d.getStockDlnUsage(), d.getStockRevisionTypeNo(), d.getInventoryProcessNm());
        n.inventoryProcessState = d.getInventoryProcessState();
        return n;
    }

    /**
     * Holds the fields that only stock notes carry, shared by the StockDln and DStockDln factories
     * so both fill them alike; the inventory process state is set by each caller afterwards.
     */
    private void stockNote(String employeeNm, String comment, String sinkStockNm, String usage, Integer revisionTypeNo, String inventoryProcessNm) {
        this.employeeNm = employeeNm;
        this.stockDlnComment = comment;
        this.sinkStockNm = sinkStockNm;
        this.stockDlnUsage = usage;
        this.stockRevisionTypeNo = revisionTypeNo;
        this.inventoryProcessNm = inventoryProcessNm;
    }

    public void addPositions(JSStockNotePosition p) {
        this.positions.add(p);
    }

    /** Keeps only the positions whose item code, name or EAN contains the filter. */
    public void applyPositionFilter(String positionFilter) {
        // Removes in place from the same list getPositions returns, so removed positions are gone
        // for good and a second filter only narrows what is left.
        this.positions.removeIf(p -> !p.matchesPosition(positionFilter));
    }

    /** Fills the text prices of every position. */
    public void convertAllDoubleToString() {
        for (JSStockNotePosition p : this.positions) {
            // Changes each position in place and adds nothing to the note; positions added later
            // are not converted.
            p.doubleValuesToString();
        }
    }

    public Integer getStockDlnType() {
        return this.stockDlnType;
    }

    public Integer getStockDlnId() {
        return this.stockDlnId;
    }

    public Date getStockDlnTs() {
        return this.stockDlnTs;
    }

    public String getStockNm() {
        return this.stockNm;
    }

    public String getCustomerNm() {
        return this.customerNm;
    }

    public String getPurchaseDlnCd() {
        return this.purchaseDlnCd;
    }

    public String getSupplierNm() {
        return this.supplierNm;
    }

    public String getEmployeeNm() {
        return this.employeeNm;
    }

    public String getStockDlnComment() {
        return this.stockDlnComment;
    }

    public String getSinkStockNm() {
        return this.sinkStockNm;
    }

    public String getStockDlnUsage() {
        return this.stockDlnUsage;
    }

    public Integer getStockRevisionTypeNo() {
        return this.stockRevisionTypeNo;
    }

    public String getInventoryProcessNm() {
        return this.inventoryProcessNm;
    }

    public Integer getInventoryProcessState() {
        return this.inventoryProcessState;
    }

    /**
     * Returns the live list, so changes made through it change this note.
     */
    public List<JSStockNotePosition> getPositions() {
        return this.positions;
    }
}

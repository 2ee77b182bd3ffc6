package net.mibetix.pos.beans;

import de.mibetix.pos.beans.PosPayment;
import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.beans.SalesInvPayment;
import de.mibetix.pos.beans.SalesInvPosition;
import de.mibetix.pos.beans.SalesDln;
import de.mibetix.pos.beans.SalesDlnPosition;
import de.mibetix.pos.beans.SalesVoucher;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

import net.taldatec.transaction.TRow;
import net.taldatec.transaction.XMLPrintWriter;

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
    // print extras of the bon (DrawerPrintNote)
    private Integer atBmfRules;
    private String aesKey;
    private String qrUrl;
    private String departmentCurrencySymbol;
    private VREcashTransactionNote eCashTransactionNote;
    private ArrayList<SalesVoucher> vouchersForBonPrint = new ArrayList<SalesVoucher>();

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

    public void setAtBmfRules(Integer atBmfRules) {
        this.atBmfRules = atBmfRules;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public void setDepartmentCurrencySymbol(String departmentCurrencySymbol) {
        this.departmentCurrencySymbol = departmentCurrencySymbol;
    }

    public void setECashTransactionNote(VREcashTransactionNote eCashTransactionNote) {
        this.eCashTransactionNote = eCashTransactionNote;
    }

    public void addVoucherForBonPrint(SalesVoucher salesVoucher) {
        this.vouchersForBonPrint.add(salesVoucher);
    }

    /** The business unit's address in one line: street, postal code and city of the invoice. */
    public String getBusinessunitAdr1() {
        return this.salesInv.getBuStreet() + ", " + this.salesInv.getBuPostalCd() + " " + this.salesInv.getBuCity();
    }

    /**
     * The invoice as XML for the bon forms: salesInv with the invoice's columns, the print settings
     * (the AES key stays out) and the address as attributes, and a child element with the columns
     * of each position, payment, till payment, voucher and the ecash receipt.
     */
    public Object toXML() {
        StringWriter s = new StringWriter();
        XMLPrintWriter w = new XMLPrintWriter(s);
        element(w, "salesInv", this.salesInv);
        w.printAttribute("atBmfRules", this.atBmfRules);
        w.printAttribute("qrUrl", this.qrUrl);
        w.printAttribute("currencySymbol", this.departmentCurrencySymbol);
        w.printAttribute("businessunitAdr1", getBusinessunitAdr1());
        w.print(">");
        elements(w, "position", this.salesInvPositions.values());
        elements(w, "payment", this.salesInvPayments.values());
        elements(w, "posPayment", this.posPayments.values());
        elements(w, "voucher", this.vouchersForBonPrint);
        if (this.eCashTransactionNote != null) {
            elements(w, "ecashNote", Collections.singleton(this.eCashTransactionNote.getEcashTransactionNote()));
        }
        w.print("</salesInv>");
        w.flush();
        return s;
    }

    private static void elements(XMLPrintWriter w, String name, Collection<? extends TRow> rows) {
        for (TRow row : rows) {
            element(w, name, row);
            w.print("/>");
        }
    }

    /** opens the element with the row's properties as attributes, dates as dd.MM.yyyy HH:mm */
    private static void element(XMLPrintWriter w, String name, TRow row) {
        w.print("<" + name);
        try {
            for (PropertyDescriptor p : Introspector.getBeanInfo(row.getClass(), TRow.class).getPropertyDescriptors()) {
                Object v = p.getReadMethod() == null || p.getName().equals("key") ? null : p.getReadMethod().invoke(row);
                w.printAttribute(p.getName(), v instanceof Date ? new SimpleDateFormat("dd.MM.yyyy HH:mm").format(v) : v);
            }
        }
        catch (ReflectiveOperationException | IntrospectionException ex) {
            throw new IllegalStateException(ex);
        }
    }
}

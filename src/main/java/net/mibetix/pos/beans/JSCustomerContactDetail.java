/*
 * Carries the figures shown for one customer. The setters fill the number, the last visit, the
 * numeric revenue and four independent JSNote slots, and any slot may stay null. The text revenue
 * is derived only in doubleToString, so that call must follow setTotalRevenue.
 */
package net.mibetix.pos.beans;

import java.io.Serializable;
import java.util.Date;

import net.ixvavel.tools.DoubleUtils;

/**
 * A customer's summary: last visit and revenue, and the last invoice, credit note, invoice with
 * services and invoice with products.
 */
public class JSCustomerContactDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer customerNo;
    private Date lastVisitTs;
    private Double totalRevenue;
    /**
     * Written only by doubleToString, never by setTotalRevenue.
     */
    private String totalRevenueDesc;
    private JSNote lastNote;
    private JSNote lastCreditNote;
    private JSNote lastService;
    private JSNote lastProduct;

    /** Fills the text revenue from the numeric one. */
    public void doubleToString() {
        // Reads totalRevenue as it stands now; setting the revenue again afterwards leaves this
        // text as it was until the next call.
        this.totalRevenueDesc = DoubleUtils.defaultIfNull(this.totalRevenue, "");
    }

    public void setCustomerNo(Integer customerNo) {
        this.customerNo = customerNo;
    }

    public void setLastVisitTs(Date lastVisitTs) {
        this.lastVisitTs = lastVisitTs;
    }

    /**
     * Changes only the number; totalRevenueDesc keeps its old value until doubleToString runs.
     */
    public void setTotalRevenue(Double totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public JSNote getLastNote() {
        return this.lastNote;
    }

    public void setLastNote(JSNote lastNote) {
        this.lastNote = lastNote;
    }

    public JSNote getLastCreditNote() {
        return this.lastCreditNote;
    }

    public void setLastCreditNote(JSNote lastCreditNote) {
        this.lastCreditNote = lastCreditNote;
    }

    public JSNote getLastService() {
        return this.lastService;
    }

    public void setLastService(JSNote lastService) {
        this.lastService = lastService;
    }

    public JSNote getLastProduct() {
        return this.lastProduct;
    }

    public void setLastProduct(JSNote lastProduct) {
        this.lastProduct = lastProduct;
    }
}

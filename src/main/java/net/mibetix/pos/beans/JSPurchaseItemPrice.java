/*
 * Copies seven fields of a PurchaseItemPrice row through the static factory toJSPurchaseItemPrice.
 * The class declares no setters and no getters, so the factory is the only code that gives its
 * fields values.
 */
package net.mibetix.pos.beans;

import de.mibetix.pos.beans.PurchaseItemPrice;

import java.io.Serializable;
import java.util.Date;

/**
 * The latest purchase price of an item in the business unit's stock, shown beside its sales
 * prices.
 */
public class JSPurchaseItemPrice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemCd;
    private Integer supplierNo;
    private Date priceTs;
    private String currencyCd;
    private Double itemNetPrice;
    private Double grossPrice;
    private Double itemGrossPrice;

    public static JSPurchaseItemPrice toJSPurchaseItemPrice(PurchaseItemPrice p) {
        // Copies each value as it is, nulls included; a null row throws NullPointerException.
        JSPurchaseItemPrice js = new JSPurchaseItemPrice();
        js.itemCd = p.getItemCd();
        js.supplierNo = p.getSupplierNo();
        js.priceTs = p.getPriceTs();
        js.currencyCd = p.getCurrencyCd();
        js.itemNetPrice = p.getItemNetPrice();
        js.grossPrice = p.getGrossPrice();
        js.itemGrossPrice = p.getItemGrossPrice();
        return js;
    }
}

/*
 * A loader builds this result through repeated calls. addHeader, addItem and addPurchaseItemPrices
 * append to their vectors in call order. addPriceToColumn sorts prices first by instance key, then
 * by item code, into a vector per cell. The ids and the paging are set through setters. The
 * getters return the live collections, not copies.
 */
package net.mibetix.pos.beans;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import net.ixvavel.common.beans.Paging;
import net.ixvavel.pos.beans.GJSSalesItemPrice;
import net.ixvavel.pos.beans.GJSSalesPricelistInstance;

/**
 * A sales price list for editing: a page of items, their purchase prices, the headers of the
 * previous and current instance and a price column per instance id.
 */
public class JSPricelistResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer currentPricelistInstanceId;
    /**
     * A plain int, so it reads 0 until set, while the Integer ids start as null.
     */
    private int lastPricelistInstanceId;
    private Integer editableInstanceId;
    private Paging paging;
    private Vector<GJSSalesPricelistInstance> header = new Vector<GJSSalesPricelistInstance>();
    private Vector<JSItem> items = new Vector<JSItem>();
    private Vector<JSPurchaseItemPrice> purchaseItemPrices = new Vector<JSPurchaseItemPrice>();
    /**
     * One column for each instance key. Within a column, each item code has a vector of its
     * prices.
     */
    private HashMap<String, JSTableColumn> instance = new HashMap<String, JSTableColumn>();

    public void addHeader(GJSSalesPricelistInstance h) {
        this.header.add(h);
    }

    public void addItem(JSItem item) {
        this.items.add(item);
    }

    public void addPurchaseItemPrices(JSPurchaseItemPrice p) {
        this.purchaseItemPrices.add(p);
    }

    /** Appends the price to the item's row of the instance's column, making both as needed. */
    public void addPriceToColumn(String instanceKey, GJSSalesItemPrice price) {
        // Starting empty, adding a price for item "A" under key "7" creates column "7", creates a
        // vector for "A" in the map that getColumnRows returns, and adds the price. A second price
        // for "A" under "7" goes into the same vector, which then holds 2 prices.
        this.instance.computeIfAbsent(instanceKey, k -> new JSTableColumn()).getColumnRows()
                .computeIfAbsent(price.getItemCd(), k -> new Vector<Object>()).add(price);
    }

    public Integer getCurrentPricelistInstanceId() {
        return this.currentPricelistInstanceId;
    }

    public void setCurrentPricelistInstanceId(Integer currentPricelistInstanceId) {
        this.currentPricelistInstanceId = currentPricelistInstanceId;
    }

    public void setLastPricelistInstanceId(int lastPricelistInstanceId) {
        this.lastPricelistInstanceId = lastPricelistInstanceId;
    }

    public void setEditableInstanceId(Integer editableInstanceId) {
        this.editableInstanceId = editableInstanceId;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    /**
     * Returns the vector itself, so changes made by the caller show up in this result.
     */
    public Vector<GJSSalesPricelistInstance> getHeader() {
        return this.header;
    }

    public Vector<JSItem> getItems() {
        return this.items;
    }

    public HashMap<String, JSTableColumn> getInstance() {
        return this.instance;
    }
}

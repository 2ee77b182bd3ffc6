/*
 * Builds a read-only copy of six fields of an Item row through toJsItem. The class has no setters,
 * so that factory is the only place its fields get values.
 */
package net.mibetix.pos.beans;

import de.mibetix.pos.beans.Item;

import java.io.Serializable;

/**
 * An item as the price list editor shows it.
 */
public class JSItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemCd;
    private String itemNm;
    private String itemEan;
    private String taxCd;
    private String itemGroupCd;
    private Boolean stockable;

    /**
     * Copies each value as it is, nulls included; a null item throws NullPointerException at the
     * first getter call.
     */
    public static JSItem toJsItem(Item item) {
        JSItem jsItem = new JSItem();
        jsItem.itemCd = item.getItemCd();
        jsItem.itemNm = item.getItemNm();
        jsItem.itemEan = item.getItemEan();
        jsItem.taxCd = item.getTaxCd();
        jsItem.itemGroupCd = item.getItemGroupCd();
        jsItem.stockable = item.getStockable();
        return jsItem;
    }

    public String getItemCd() {
        return this.itemCd;
    }

    public String getItemNm() {
        return this.itemNm;
    }

    public String getTaxCd() {
        return this.taxCd;
    }

    public String getItemGroupCd() {
        return this.itemGroupCd;
    }

    public Boolean getStockable() {
        return this.stockable;
    }
}

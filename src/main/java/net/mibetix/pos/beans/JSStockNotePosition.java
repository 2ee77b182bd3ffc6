/*
 * Holds one stock movement line as a flat serializable bean, built by static factories from stock,
 * sales or purchase line objects, which copy their identifiers, amount and item data. Callers can
 * then run calcInventoryPositionStatus, which compares the inventory and calculated amounts plus
 * this line's signed amount to set a status of 0 or 1. The methods doubleValuesToString and
 * stringValuesToDouble convert the two prices to and from their Desc string fields. The method
 * matchesPosition tests a text filter against the item code, item name and EAN, and stores the
 * result on the bean.
 */
package net.mibetix.pos.beans;

import de.mibetix.pos.beans.DStockDlnPosition;
import de.mibetix.pos.beans.PurchaseDlnPosition;
import de.mibetix.pos.beans.SalesDlnPosition;
import de.mibetix.pos.beans.StockDlnPosition;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import net.taldatec.util.Utils;
import net.ixvavel.tools.DoubleUtils;

public class JSStockNotePosition implements Serializable {

    private static final long  serialVersionUID                     = 1L;

    private Integer            stockDlnId;
    private Integer            stockDlnPositionId;
    private String             itemCd;
    private String             itemNm;
    /**
     * Unsigned quantity; directionType decides whether calcInventoryPositionStatus adds or
     * subtracts it.
     */
    private Double             amount;
    /**
     * The factories set 1 for purchase lines and 2 for sales lines; calcInventoryPositionStatus
     * treats 1 as adding and any other value as subtracting.
     */
    private Integer            directionType;
    private Double             positionNetPrice;
    private String             positionNetPriceDesc;
    private Double             positionGrossPrice;
    private String             positionGrossPriceDesc;
    private Date               stockDlnTs;
    private Integer            stockDlnType;
    private Integer            stockRevisionTypeNo;
    private String             stockRevisionTypeNm;
    /**
     * Together with currentCalcAmount and amount, this is an input to calcInventoryPositionStatus;
     * the status stays 1 while any of the three is null.
     */
    private Double             inventoryProcessAmount;
    private Double             currentCalcAmount;
    private Double             diffAmount;
    private Integer            inventoryPositionStatus;
    private String             ean;
    private String             unitCd;
    /**
     * Result of the latest matchesPosition call; it stays null until that method runs.
     */
    private Boolean            matchesPositionFilter;

    public Integer getStockDlnId() {
        return stockDlnId;
    }

    public void setStockDlnId(Integer stockDlnId) {
        this.stockDlnId = stockDlnId;
    }

    public Integer getStockDlnPositionId() {
        return stockDlnPositionId;
    }

    public void setStockDlnPositionId(Integer stockDlnPositionId) {
        this.stockDlnPositionId = stockDlnPositionId;
    }

    public String getItemCd() {
        return itemCd;
    }

    public void setItemCd(String itemCd) {
        this.itemCd = itemCd;
    }

    public String getItemNm() {
        return itemNm;
    }

    public void setItemNm(String itemNm) {
        this.itemNm = itemNm;
    }

    public String getUnitCd() {
        return unitCd;
    }

    public void setUnitCd(String unitCd) {
        this.unitCd = unitCd;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Status 1 is set first and is changed to 0 only when every check passes. So a bean built by
     * the sales or purchase factories, which never set inventoryProcessAmount, always ends with
     * status 1.
     */
    public void calcInventoryPositionStatus() {
        setInventoryPositionStatus(1);
        System.err.println("InventoryPositionStatus 1 ");
        if (this.inventoryProcessAmount != null && this.currentCalcAmount != null && this.amount != null) {
            System.err.println("InventoryPositionStatus data available ");
                System.err.println("InventoryPositionStatus amount != 0.0 ");
                double amount = Utils.coalesce(getAmount(), new Double(0));
                // Direction 1 keeps the sign and any other direction negates it; a null direction
                // falls back to 1. Example: amount 3 with direction 2 gives -3.
                amount = Utils.coalesce(getDirectionType(), new Integer(1)).intValue() == 1 ? amount : -amount;
                // Example: inventoryProcessAmount 10, currentCalcAmount 7 and signed amount 3 give
                // 10 - (7 + 3) = 0. With signed amount -3 the result is 10 - 4 = 6, and the status
                // stays 1.
                double diff = this.inventoryProcessAmount.doubleValue() - (this.currentCalcAmount.doubleValue() + amount);
                System.err.println(this.inventoryProcessAmount + " " + this.currentCalcAmount + " " + amount);
                // Only an exact floating-point zero counts; even a tiny rounding remainder keeps
                // status 1.
                if (diff == 0.00000) {
                    System.err.println("InventoryPositionStatus diff == 0.0 ");
                    // A zero difference alone is not enough: the line must also have a zero amount
                    // or a revision type number. In the example above, amount 3 with no revision
                    // type keeps status 1.
                    if (amount == 0 || getStockRevisionTypeNo() != null) {
                        System.err.println("InventoryPositionStatus 0 ");
                        setInventoryPositionStatus(0);
                    }
                }
        }
    }

    /**
     * Copies the identifiers, amount, item data, direction, prices, revision type and inventory
     * amount from the stock line. It leaves the timestamp, stock type, EAN and unit unset, and a
     * null argument throws NullPointerException.
     */
    public static JSStockNotePosition stockDlnPositionToJSStockNotePosition(StockDlnPosition sip) {
        JSStockNotePosition jsNotePosition = new JSStockNotePosition();
        jsNotePosition.setStockDlnId(sip.getStockDlnId());
        jsNotePosition.setStockDlnPositionId(sip.getStockDlnPositionId());
        jsNotePosition.setAmount(sip.getAmount());
        jsNotePosition.setItemCd(sip.getItemCd());
        jsNotePosition.setItemNm(sip.getItemNm());
        jsNotePosition.setDirectionType(sip.getDirectionType());
        jsNotePosition.setPositionGrossPrice(sip.getPositionGrossPrice());
        jsNotePosition.setPositionNetPrice(sip.getPositionNetPrice());
        jsNotePosition.setStockRevisionTypeNm(sip.getStockRevisionTypeNm());
        jsNotePosition.setStockRevisionTypeNo(sip.getStockRevisionTypeNo());
        jsNotePosition.setInventoryProcessAmount(sip.getInventoryProcessAmount());
        return jsNotePosition;
    }

    /**
     * Copies the same fields as the StockDlnPosition overload, with the same fields left unset.
     */
    public static JSStockNotePosition stockDlnPositionToJSStockNotePosition(DStockDlnPosition sip) {
        JSStockNotePosition jsNotePosition = new JSStockNotePosition();
        jsNotePosition.setStockDlnId(sip.getStockDlnId());
        jsNotePosition.setStockDlnPositionId(sip.getStockDlnPositionId());
        jsNotePosition.setAmount(sip.getAmount());
        jsNotePosition.setItemCd(sip.getItemCd());
        jsNotePosition.setItemNm(sip.getItemNm());
        jsNotePosition.setDirectionType(sip.getDirectionType());
        jsNotePosition.setPositionGrossPrice(sip.getPositionGrossPrice());
        jsNotePosition.setPositionNetPrice(sip.getPositionNetPrice());
        jsNotePosition.setStockRevisionTypeNm(sip.getStockRevisionTypeNm());
        jsNotePosition.setStockRevisionTypeNo(sip.getStockRevisionTypeNo());
        jsNotePosition.setInventoryProcessAmount(sip.getInventoryProcessAmount());
        return jsNotePosition;
    }

    /**
     * The sales identifiers fill the stock identifier fields. Direction is fixed at 2 and the
     * stock type at 1. Prices, revision type and inventory amount stay null.
     */
    public static JSStockNotePosition salesDlnPositionToJSStockNotePosition(SalesDlnPosition sip) {
        JSStockNotePosition jsNotePosition = new JSStockNotePosition();
        jsNotePosition.setStockDlnId(sip.getSalesDlnId());
        jsNotePosition.setStockDlnPositionId(sip.getSalesDlnPositionId());
        jsNotePosition.setAmount(sip.getAmount());
        jsNotePosition.setItemCd(sip.getItemCd());
        jsNotePosition.setItemNm(sip.getItemNm());
        jsNotePosition.setDirectionType(2);
        jsNotePosition.setStockDlnType(1);
        return jsNotePosition;
    }

    /**
     * Mirrors the sales factory using purchase identifiers, with direction fixed at 1 and stock
     * type at 2.
     */
    public static JSStockNotePosition purchaseDlnPositionToJSStockNotePosition(PurchaseDlnPosition sip) {
        JSStockNotePosition jsNotePosition = new JSStockNotePosition();
        jsNotePosition.setStockDlnId(sip.getPurchaseDlnId());
        jsNotePosition.setStockDlnPositionId(sip.getPurchaseDlnPositionId());
        jsNotePosition.setAmount(sip.getAmount());
        jsNotePosition.setItemCd(sip.getItemCd());
        jsNotePosition.setItemNm(sip.getItemNm());
        jsNotePosition.setDirectionType(1);
        jsNotePosition.setStockDlnType(2);
        return jsNotePosition;
    }

    /**
     * Fills the Desc string fields from the Double prices, passing "" as the value for a null
     * price.
     */
    public void doubleValuesToString() {
        setPositionGrossPriceDesc(DoubleUtils.defaultIfNull(getPositionGrossPrice(), ""));
        setPositionNetPriceDesc(DoubleUtils.defaultIfNull(getPositionNetPrice(), ""));
    }

    /**
     * Reverse of doubleValuesToString: each Desc string is parsed back into its price, with null
     * passed as the default. Badly formed text surfaces as ParseException.
     */
    public void stringValuesToDouble() throws ParseException {
        setPositionGrossPrice(DoubleUtils.defaultIfNull(getPositionGrossPriceDesc(), null));
        setPositionNetPrice(DoubleUtils.defaultIfNull(getPositionNetPriceDesc(), null));
    }

    public Integer getDirectionType() {
        return directionType;
    }

    public void setDirectionType(Integer directionType) {
        this.directionType = directionType;
    }

    public Double getPositionNetPrice() {
        return positionNetPrice;
    }

    public void setPositionNetPrice(Double positionNetPrice) {
        this.positionNetPrice = positionNetPrice;
    }

    public String getPositionNetPriceDesc() {
        return positionNetPriceDesc;
    }

    public void setPositionNetPriceDesc(String positionNetPriceDesc) {
        this.positionNetPriceDesc = positionNetPriceDesc;
    }

    public Double getPositionGrossPrice() {
        return positionGrossPrice;
    }

    public void setPositionGrossPrice(Double positionGrossPrice) {
        this.positionGrossPrice = positionGrossPrice;
    }

    public String getPositionGrossPriceDesc() {
        return positionGrossPriceDesc;
    }

    public void setPositionGrossPriceDesc(String positionGrossPriceDesc) {
        this.positionGrossPriceDesc = positionGrossPriceDesc;
    }

    public Date getStockDlnTs() {
        return stockDlnTs;
    }

    public void setStockDlnTs(Date stockDlnTs) {
        this.stockDlnTs = stockDlnTs;
    }

    public Integer getStockDlnType() {
        return stockDlnType;
    }

    public void setStockDlnType(Integer stockDlnType) {
        this.stockDlnType = stockDlnType;
    }

    public Integer getStockRevisionTypeNo() {
        return stockRevisionTypeNo;
    }

    public void setStockRevisionTypeNo(Integer stockRevisionTypeNo) {
        this.stockRevisionTypeNo = stockRevisionTypeNo;
    }

    public String getStockRevisionTypeNm() {
        return stockRevisionTypeNm;
    }

    public void setStockRevisionTypeNm(String stockRevisionTypeNm) {
        this.stockRevisionTypeNm = stockRevisionTypeNm;
    }

    public Double getInventoryProcessAmount() {
        return inventoryProcessAmount;
    }

    public void setInventoryProcessAmount(Double inventoryProcessAmount) {
        this.inventoryProcessAmount = inventoryProcessAmount;
    }

    public Double getCurrentCalcAmount() {
        return currentCalcAmount;
    }

    public void setCurrentCalcAmount(Double currentCalcAmount) {
        this.currentCalcAmount = currentCalcAmount;
    }

    public Double getDiffAmount() {
        return diffAmount;
    }

    public void setDiffAmount(Double diffAmount) {
        this.diffAmount = diffAmount;
    }

    public Integer getInventoryPositionStatus() {
        return inventoryPositionStatus;
    }

    public void setInventoryPositionStatus(Integer inventoryPositionStatus) {
        this.inventoryPositionStatus = inventoryPositionStatus;
    }

    public Boolean getMatchesPositionFilter() {
        return matchesPositionFilter;
    }

    public void setMatchesPositionFilter(Boolean matchesPositionFilter) {
        this.matchesPositionFilter = matchesPositionFilter;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    /**
     * Resets the stored flag to false and then tests all three fields without stopping early. Each
     * match sets the flag to true, so the result is true if at least one field contains the
     * filter.
     */
    public boolean matchesPosition(String positionFilter) {
        setMatchesPositionFilter(new Boolean(false));
        // String.contains is case-sensitive, so the filter "abc" does not match the item code
        // "ABC1". An empty filter matches any non-null field. A null filter throws
        // NullPointerException as soon as one of the fields is non-null.
        if (getItemCd() != null && getItemCd().contains(positionFilter)) {
            setMatchesPositionFilter(new Boolean(true));
        }
        if (getItemNm() != null && getItemNm().contains(positionFilter)) {
            setMatchesPositionFilter(new Boolean(true));
        }
        if (getEan() != null && getEan().contains(positionFilter)) {
            setMatchesPositionFilter(new Boolean(true));
        }
        // The same value is returned and kept in matchesPositionFilter, so later getters see this
        // call's result until the next call.
        return getMatchesPositionFilter();
    }
}

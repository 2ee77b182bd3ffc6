/*
 * Carries, in one serializable object, the latest ids and counters one till has reached, so they
 * can be compared with another side's values. Every field starts as null and is only set and read
 * through plain accessors. Nothing here checks or derives a value, so consistency between the ids
 * and counters is up to the code that fills the object. The two maps are keyed by drawer and are
 * null until a setter is called.
 */
package net.mibetix.pos.beans;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The greatest note ids, update counters and insert counters of one till (GetPosNoteIds): where its
 * replication stands. The maps hold per drawer the greatest session id, and the greatest
 * session id * 1000000000 + payment id.
 */
public class PosNoteIds implements Serializable {

    /**
     * Fixed at 1, so the serialized form of this bean is only compatible while this value and the
     * field types stay as they are.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The note ids are Integer and the counters and transaction ids are Long. A null means the
     * value was never set, which callers must tell apart from zero, because no field has a
     * default.
     */
    private Integer salesInvId;
    private Integer salesDlnId;
    private Integer purchaseDlnId;
    private Integer purchaseInvId;
    private Integer stockDlnId;
    /**
     * There is no initializer, unlike the maps of the other beans here, so both maps stay null
     * until their setters run. As LinkedHashMaps, they iterate in the order their drawers were put
     * in.
     */
    private LinkedHashMap<Integer, Long> posDrawerSessionIds;
    private LinkedHashMap<Integer, Long> posSessionPaymentIds;
    /**
     * The fields ending in UpdateCnt or InsertCnt are kept as Long, beside the Long transaction
     * ids, so each can grow past the Integer range that the note ids are limited to.
     */
    private Long posDayClosureUpdateCnt;
    private Long drawerDayClosureUpdateCnt;
    private Integer salesVoucherId;
    private Long salesVoucherUseUpdateCnt;
    private Integer externalVoucherUseId;
    private Integer salesTipId;
    private Integer posSalesTipPositionId;
    /**
     * Unlike the note ids above, this transaction id is a Long.
     */
    private Long salesInvTransactionId;
    private Long posCashSnapshotRepInsertCnt;
    private Long purchaseInvTransactionId;
    private Long posPaymentTransactionId;
    private Long ecashTransactionUpdateCnt;
    private Long ecashTransactionNoteRepInsertCnt;

    /**
     * Returns null when the id was never set; there is no default.
     */
    public Integer getSalesInvId() {
        return this.salesInvId;
    }

    public void setSalesInvId(Integer salesInvId) {
        this.salesInvId = salesInvId;
    }

    public Integer getSalesDlnId() {
        return this.salesDlnId;
    }

    public void setSalesDlnId(Integer salesDlnId) {
        this.salesDlnId = salesDlnId;
    }

    public Integer getPurchaseDlnId() {
        return this.purchaseDlnId;
    }

    public void setPurchaseDlnId(Integer purchaseDlnId) {
        this.purchaseDlnId = purchaseDlnId;
    }

    public Integer getPurchaseInvId() {
        return this.purchaseInvId;
    }

    public void setPurchaseInvId(Integer purchaseInvId) {
        this.purchaseInvId = purchaseInvId;
    }

    public Integer getStockDlnId() {
        return this.stockDlnId;
    }

    public void setStockDlnId(Integer stockDlnId) {
        this.stockDlnId = stockDlnId;
    }

    public LinkedHashMap<Integer, Long> getPosDrawerSessionIds() {
        return this.posDrawerSessionIds;
    }

    /**
     * Keeps the map that is passed in, not a copy, so later changes by the caller, or through the
     * getter, change this object as well.
     */
    public void setPosDrawerSessionIds(LinkedHashMap<Integer, Long> posDrawerSessionIds) {
        this.posDrawerSessionIds = posDrawerSessionIds;
    }

    public LinkedHashMap<Integer, Long> getPosSessionPaymentIds() {
        return this.posSessionPaymentIds;
    }

    public void setPosSessionPaymentIds(LinkedHashMap<Integer, Long> posSessionPaymentIds) {
        this.posSessionPaymentIds = posSessionPaymentIds;
    }

    public Long getPosDayClosureUpdateCnt() {
        return this.posDayClosureUpdateCnt;
    }

    public void setPosDayClosureUpdateCnt(Long posDayClosureUpdateCnt) {
        this.posDayClosureUpdateCnt = posDayClosureUpdateCnt;
    }

    public Long getDrawerDayClosureUpdateCnt() {
        return this.drawerDayClosureUpdateCnt;
    }

    public void setDrawerDayClosureUpdateCnt(Long drawerDayClosureUpdateCnt) {
        this.drawerDayClosureUpdateCnt = drawerDayClosureUpdateCnt;
    }

    public Integer getSalesVoucherId() {
        return this.salesVoucherId;
    }

    public void setSalesVoucherId(Integer salesVoucherId) {
        this.salesVoucherId = salesVoucherId;
    }

    public Long getSalesVoucherUseUpdateCnt() {
        return this.salesVoucherUseUpdateCnt;
    }

    public void setSalesVoucherUseUpdateCnt(Long salesVoucherUseUpdateCnt) {
        this.salesVoucherUseUpdateCnt = salesVoucherUseUpdateCnt;
    }

    public Integer getExternalVoucherUseId() {
        return this.externalVoucherUseId;
    }

    public void setExternalVoucherUseId(Integer externalVoucherUseId) {
        this.externalVoucherUseId = externalVoucherUseId;
    }

    public Integer getSalesTipId() {
        return this.salesTipId;
    }

    public void setSalesTipId(Integer salesTipId) {
        this.salesTipId = salesTipId;
    }

    public Integer getPosSalesTipPositionId() {
        return this.posSalesTipPositionId;
    }

    public void setPosSalesTipPositionId(Integer posSalesTipPositionId) {
        this.posSalesTipPositionId = posSalesTipPositionId;
    }

    public Long getSalesInvTransactionId() {
        return this.salesInvTransactionId;
    }

    public void setSalesInvTransactionId(Long salesInvTransactionId) {
        this.salesInvTransactionId = salesInvTransactionId;
    }

    public Long getPosCashSnapshotRepInsertCnt() {
        return this.posCashSnapshotRepInsertCnt;
    }

    public void setPosCashSnapshotRepInsertCnt(Long posCashSnapshotRepInsertCnt) {
        this.posCashSnapshotRepInsertCnt = posCashSnapshotRepInsertCnt;
    }

    public Long getPurchaseInvTransactionId() {
        return this.purchaseInvTransactionId;
    }

    public void setPurchaseInvTransactionId(Long purchaseInvTransactionId) {
        this.purchaseInvTransactionId = purchaseInvTransactionId;
    }

    public Long getPosPaymentTransactionId() {
        return this.posPaymentTransactionId;
    }

    public void setPosPaymentTransactionId(Long posPaymentTransactionId) {
        this.posPaymentTransactionId = posPaymentTransactionId;
    }

    public Long getEcashTransactionUpdateCnt() {
        return this.ecashTransactionUpdateCnt;
    }

    public void setEcashTransactionUpdateCnt(Long ecashTransactionUpdateCnt) {
        this.ecashTransactionUpdateCnt = ecashTransactionUpdateCnt;
    }

    public Long getEcashTransactionNoteRepInsertCnt() {
        return this.ecashTransactionNoteRepInsertCnt;
    }

    public void setEcashTransactionNoteRepInsertCnt(Long ecashTransactionNoteRepInsertCnt) {
        this.ecashTransactionNoteRepInsertCnt = ecashTransactionNoteRepInsertCnt;
    }
}

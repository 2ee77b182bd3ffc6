package de.mibetix.pos.worker;

import de.mibetix.pos.beans.CustomerContractCondition;
import de.mibetix.pos.db.TableRows;
import de.mibetix.pos.db.beans.PosContext;
import de.mibetix.pos.db.replication.bean.RepCards;

import java.sql.Connection;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.TransactException;

/**
 * The customer contract conditions bound to customer cards (customer_contract_conditions) of a
 * tenant. A deleted condition stays as a row with its deleted flag set.
 */
public class CardsWorker {

    private Integer tenantNo;
    private Integer companyNo;
    private Integer departmentNo;
    private Integer businessunitNo;

    public CardsWorker() {
    }

    public CardsWorker(PosContext ctx) {
        this.tenantNo = ctx.getTenantNo();
        this.companyNo = ctx.getCompanyNo();
        this.departmentNo = ctx.getDepartmentNo();
        this.businessunitNo = ctx.getBusinessunitNo();
    }

    /** Every condition of the tenant bound to the card, of any contact, deleted ones too. */
    public Vector<CustomerContractCondition> getAllCCCForCardUid(Connection c, Cache cache, String cardUid) throws TransactException {
        return new Vector<CustomerContractCondition>(TableRows.select(c, table(cache), CustomerContractCondition.class,
                "tenant_no = ? AND card_uid = ?", this.tenantNo, cardUid));
    }

    /** Marks the condition deleted. */
    public void deleteCCC(Connection c, Cache cache, CustomerContractCondition ccc) throws TransactException, CloneNotSupportedException {
        CustomerContractCondition old = (CustomerContractCondition) ccc.clone();
        ccc.setDeleted(Boolean.TRUE);
        table(cache).update(c, ccc, old);
    }

    /** Updates the condition when its row exists, else inserts it; a condition without tenant gets the worker's. */
    public CustomerContractCondition upsertCCC(Connection c, Cache cache, CustomerContractCondition ccc) throws TransactException {
        if (ccc.getTenantNo() == null) {
            ccc.setTenantNo(this.tenantNo);
        }
        CacheTable ct = table(cache);
        try {
            ct.update(c, ccc, ct.read(c, ccc, new CustomerContractCondition()));
        } catch (TransactException tex) {
            if (tex.getCode() != 11) {
                throw tex;
            }
            ct.insert(c, ccc, false);
        }
        return ccc;
    }

    /** Whether the tenant has a condition, not deleted, bound to a card by its serial number (card UID). */
    public boolean hasConditionsWithSerialNumber(Connection c, Cache cache) throws TransactException {
        return !TableRows.select(c, table(cache), CustomerContractCondition.class,
                "tenant_no = ? AND card_uid IS NOT NULL AND coalesce(deleted, 0) = 0", this.tenantNo).isEmpty();
    }

    /**
     * Binds the replicated card to target and answers it, not deleted; a new condition (without
     * contact) also takes the card's tenant, contact, condition and valid-from as its key.
     */
    public CustomerContractCondition setRepCardToCCC(Connection c, Cache cache, CustomerContractCondition target, RepCards card) {
        if (target.getContactNo() == null) {
            target.setTenantNo(card.getTenantNo());
            target.setContactNo(card.getContactNo());
            target.setConditionCd(card.getConditionCd());
            target.setValidFrom(card.getValidFrom());
        }
        target.setCardUid(card.getCardUid());
        target.setCardUsageId(card.getCardUsageId());
        target.setDeleted(Boolean.FALSE);
        return target;
    }

    private static CacheTable table(Cache cache) {
        return cache.getCacheTable(CustomerContractCondition.class.getName());
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public void setCompanyNo(Integer companyNo) {
        this.companyNo = companyNo;
    }

    public void setDepartmentNo(Integer departmentNo) {
        this.departmentNo = departmentNo;
    }

    public void setBusinessunitNo(Integer businessunitNo) {
        this.businessunitNo = businessunitNo;
    }
}

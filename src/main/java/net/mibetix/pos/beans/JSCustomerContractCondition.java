package net.mibetix.pos.beans;

import de.mibetix.pos.beans.CustomerContractCondition;

import java.io.Serializable;
import java.util.Date;

/**
 * A contract condition of a customer as the client sends it: the condition bound to a card from
 * a date on.
 */
public class JSCustomerContractCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String conditionCd;
    private Date validFrom;
    private String cardUid;
    private Integer cardUsageId;

    public String getCardUid() {
        return this.cardUid;
    }

    /** The condition as a row of customer_contract_conditions, not deleted; contact and tenant are left to the caller. */
    public CustomerContractCondition toCustomerContractCondition() {
        CustomerContractCondition ccc = new CustomerContractCondition();
        ccc.setConditionCd(this.conditionCd);
        ccc.setValidFrom(this.validFrom);
        ccc.setCardUid(this.cardUid);
        ccc.setCardUsageId(this.cardUsageId);
        ccc.setDeleted(Boolean.FALSE);
        return ccc;
    }
}

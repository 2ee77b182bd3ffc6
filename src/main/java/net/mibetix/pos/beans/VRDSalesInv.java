package net.mibetix.pos.beans;

import de.mibetix.pos.beans.DSalesInv;
import de.mibetix.pos.beans.DSalesInvPayment;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A draft note (d_sales_invs) with its payments by payment id and the ecash transactions its
 * payments refer to, by the payment reference (the transaction code).
 */
public class VRDSalesInv implements Serializable {

    private static final long serialVersionUID = 1L;

    private DSalesInv dSalesInv;
    private LinkedHashMap<Integer, DSalesInvPayment> dSalesInvPayments = new LinkedHashMap<Integer, DSalesInvPayment>();
    private LinkedHashMap<String, VREcashTransaction> vrEcashTransactions = new LinkedHashMap<String, VREcashTransaction>();

    public DSalesInv getDSalesInv() {
        return this.dSalesInv;
    }

    public void setDSalesInv(DSalesInv dSalesInv) {
        this.dSalesInv = dSalesInv;
    }

    public LinkedHashMap<Integer, DSalesInvPayment> getDSalesInvPayments() {
        return this.dSalesInvPayments;
    }

    public LinkedHashMap<String, VREcashTransaction> getVrEcashTransactions() {
        return this.vrEcashTransactions;
    }
}

/*
 * Deletes a stored sales note (d_sales_inv) and writes an audit log entry, but refuses when
 * blocking payments exist. executeSQL validates salesInvId and deleteReason and loads the note
 * through DNoteWorker. It then rejects the note if any ecash transaction has state 0. For each
 * payment of type 14 it asks the booking server, via checkPayment, whether the payment is
 * canceled. That check needs the provider set through setCrsProvider plus crsClientId and
 * crsSaloonNo; without them checkPayment returns null, and any type 14 payment then blocks
 * deletion. The constructor turns notification off.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.bookclient.BookClient;
import de.mibetix.pos.db.DNoteWorker;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.ICrsConsumer;
import net.taldatec.transaction.ICrsProvider;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.util.Utils;
import net.rl.obj.json.transaction.Session;
import net.mibetix.pos.beans.VRDSalesInv;
import net.mibetix.pos.beans.VREcashTransaction;
import net.mibetix.tools.AuditLog;

public class TDeleteDNote extends Transaction implements ICrsConsumer {

	private static final long serialVersionUID = 1L;

	private Integer tenantNo;
	private String posCd;
	private Integer companyNo;
	private Integer departmentNo;
	private Integer businessunitNo;
	private Integer salesInvId;
	private String deleteReason;
	
	private Session jsSession;

    String crsUrl = null;
    Integer crsClientId = null;
    Integer crsSaloonNo = null;
	private ICrsProvider crsProvider;
	
	public TDeleteDNote(){
		super.setNotify(false);
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		
		// Both checks run before any database access; a reason made only of whitespace counts as
		// missing.
		if (salesInvId == null) throw new TransactException(14, "no salesInvId");
		if (deleteReason == null || deleteReason.trim().isEmpty()) throw new TransactException(14, "no deleteReason");

		// The worker carries the organisation scope. readNote fills vrdSalesInv in place by
		// salesInvId, and the same filled object is later passed to deleteNote.
		DNoteWorker w = new DNoteWorker();
		w.setTenantNo(tenantNo);
		w.setPosCd(posCd);
		w.setCompanyNo(companyNo);
		w.setDepartmentNo(departmentNo);
		w.setBusinessunitNo(businessunitNo);
		VRDSalesInv vrdSalesInv = new VRDSalesInv();
		
		w.readNote(c, cache, vrdSalesInv, salesInvId);
		
		for (String posRef : vrdSalesInv.getVrEcashTransactions().keySet()){
			 VREcashTransaction ect = vrdSalesInv.getVrEcashTransactions().get(posRef);
			 // State 0 blocks deletion; ecash entries with no transaction or no state are skipped.
			 if (ect.getEcashTransaction() != null && ect.getEcashTransaction().getTransactionState() != null && ect.getEcashTransaction().getTransactionState().intValue() == 0){
				 throw new TransactException(14, "cant delete d_sales_inv with ecpayments");
			 }
		}

		// payment type 14: online deposit, only deletable once canceled at the booking server
		for (Integer key : vrdSalesInv.getDSalesInvPayments().keySet()){
			 if (vrdSalesInv.getDSalesInvPayments().get(key).getPaymentType().intValue() == 14) {
				 BookClient.PosCrsPaymentResponse paymentCheckResult = checkPayment(vrdSalesInv.getDSalesInvPayments().get(key).getPaymentRef());
				 // A null response, or a payment not marked canceled, blocks deletion, so an
				 // unconfigured booking server or a failed request also blocks it.
				 if (paymentCheckResult == null || paymentCheckResult.payment == null || ! Utils.isTrue(paymentCheckResult.payment.canceled)) {
					 throw new TransactException(14, "cant delete d_sales_inv with onlinepayments");
				 }
			 }
		}
		
		// Deletion runs only after every payment has passed. The audit entry takes tenant, pos
		// code and id from the loaded note, not from the setters.
		w.deleteNote(c, cache, vrdSalesInv, deleteReason);

		AuditLog.writeAuditLog(jsSession, cache, c, vrdSalesInv.getDSalesInv().getTenantNo(), vrdSalesInv.getDSalesInv().getPosCd(), 0, 0, "d_sales_inv", vrdSalesInv.getDSalesInv().getSalesInvId()+"", "delete", "");

		return vrdSalesInv;
	}

	private boolean isAttributeFilled(String attr){
		if (attr == null || attr.equals("null")){
			return false;
		}
		return true;
	}

	/**
	 * There is no cache path; this always returns null.
	 */
	@Override
	public Serializable executeCache(Cache cache) throws TransactException {
		return null;
	}

	
    /**
     * Returns null without contacting the server when no provider is set, the client id is null or
     * 0, or the saloon number is null or below 1. The URL and JWT come from the provider, not from
     * crsUrl. A null response or a non-zero code throws a TransactException; an IOException is
     * printed and yields null.
     */
    private BookClient.PosCrsPaymentResponse checkPayment(String paymentInfo) throws TransactException {
    	if (crsProvider == null) return null;
    	
    	if (crsClientId == null || crsClientId == 0) return null;
    	if (crsSaloonNo == null || crsSaloonNo < 1) return null;
		String serverUrl = crsProvider.getBookPosUrl();
		String jwt = crsProvider.getBookPosJwt(crsClientId, crsSaloonNo, serverUrl);
		BookClient b = new BookClient(serverUrl); 
		BookClient.PosCrsPaymentResponse result = null;
		try {
			result = b.posCrsPaymentCheck(jwt, crsClientId, paymentInfo);
			if (result == null || result.code != 0) {
				throw new TransactException(-1, "Fehler");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public Session getJsSession() {
		return jsSession;
	}

	public void setJsSession(Session jsSession) {
		this.jsSession = jsSession;
	}

	public Integer getSalesInvId() {
		return salesInvId;
	}

	public void setSalesInvId(Integer salesInvId) {
		this.salesInvId = salesInvId;
	}

	public Integer getTenantNo() {
		return tenantNo;
	}

	public void setTenantNo(Integer tenantNo) {
		this.tenantNo = tenantNo;
	}

	public String getPosCd() {
		return posCd;
	}

	public void setPosCd(String posCd) {
		this.posCd = posCd;
	}

	public Integer getCompanyNo() {
		return companyNo;
	}

	public void setCompanyNo(Integer companyNo) {
		this.companyNo = companyNo;
	}

	public Integer getBusinessunitNo() {
		return businessunitNo;
	}

	public void setBusinessunitNo(Integer businessunitNo) {
		this.businessunitNo = businessunitNo;
	}

	public Integer getDepartmentNo() {
		return departmentNo;
	}

	public void setDepartmentNo(Integer departmentNo) {
		this.departmentNo = departmentNo;
	}

	public String getDeleteReason() {
		return deleteReason;
	}

	public void setDeleteReason(String deleteReason) {
		this.deleteReason = deleteReason;
	}

	public String getCrsUrl() {
		return crsUrl;
	}

	public void setCrsUrl(String crsUrl) {
		this.crsUrl = crsUrl;
	}

	public Integer getCrsClientId() {
		return crsClientId;
	}

	public void setCrsClientId(Integer crsClientId) {
		this.crsClientId = crsClientId;
	}

	public Integer getCrsSaloonNo() {
		return crsSaloonNo;
	}

	public void setCrsSaloonNo(Integer crsSaloonNo) {
		this.crsSaloonNo = crsSaloonNo;
	}

	/**
	 * Must be set before executeSQL, or every type 14 payment blocks the deletion.
	 */
	@Override
	public void setCrsProvider(ICrsProvider crsProvider) {
		this.crsProvider = crsProvider;
	}

}

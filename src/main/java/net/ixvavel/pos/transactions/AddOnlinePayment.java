/*
 * Records an online payment against a sales invoice after the booking service confirms the
 * payment. executeSql builds a DNoteWorker scoped to the PosContext tenant, company, department,
 * business unit and POS. It then calls checkPayment, which uses the CRS settings and the JWT and
 * BookClient taken from the responder. The payment flags from the reply are copied into a
 * PaymentCheckResult. A payment is booked only if it exists, is neither canceled nor redeemed, is
 * valid and has a paid amount. The result object is then sent as the response.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.bookclient.BookClient;
import de.mibetix.pos.beans.DSalesInvPayment;
import de.mibetix.pos.beans.SalesInvPayment;
import de.mibetix.pos.db.DNoteWorker;
import de.mibetix.pos.db.beans.PosContext;
import de.mibetix.pos.db.transactions.CRSBookSettings;
import de.mibetix.pos.interfaces.ICRSSessionProvider;

import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.JSResult;

public class AddOnlinePayment extends AbstractJsonSqlTransaction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used twice: it identifies the payment in the booking check, and it is stored as the payment
	 * reference on the invoice payment that is created.
	 */
	private String paymentInfo;

	/**
	 * Checked before salesInvId, so it wins when both are set. If neither is set, a fully valid
	 * payment is not booked and no message code is set.
	 */
	private Integer dSalesInvId;

	private Integer salesInvId;

	private String sessionHash;

	public AddOnlinePayment() {
		super();
	}

	public boolean requiresSession() {
		return true;
	}

	public String getSessionHash() {
		return this.sessionHash;
	}

	public void setSessionHash(String sessionHash) {
		this.sessionHash = sessionHash;
	}

	/**
	 * Carries the booking service's payment flags back to the client next to the message code and
	 * error flag inherited from JSResult.
	 */
	private class PaymentCheckResult extends JSResult {
		private boolean isValid;
		private boolean exists;
		private boolean paid;
		private Date paidTs;
		private boolean canceled;
		private boolean redeemed;

		public boolean isValid() {
			return this.isValid;
		}

		public void setValid(boolean isValid) {
			this.isValid = isValid;
		}

		public boolean isExists() {
			return this.exists;
		}

		public void setExists(boolean exists) {
			this.exists = exists;
		}

		public boolean isPaid() {
			return this.paid;
		}

		public void setPaid(boolean paid) {
			this.paid = paid;
		}

		public Date getPaidTs() {
			return this.paidTs;
		}

		public void setPaidTs(Date paidTs) {
			this.paidTs = paidTs;
		}

		public boolean isCanceled() {
			return this.canceled;
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

		public boolean isRedeemed() {
			return this.redeemed;
		}

		public void setRedeemed(boolean redeemed) {
			this.redeemed = redeemed;
		}

	}

	public void executeSql(Session session, IResponder response, Connection c) throws Exception {
		// Created outside the try block so the TransactException handler can still fill in and
		// send the same object.
		final PaymentCheckResult result = new PaymentCheckResult();
		try {
			final PosContext posContext = PosContext.getInstance(response);

			final DNoteWorker dNoteWorker = new DNoteWorker();
			dNoteWorker.setTenantNo(posContext.getTenantNo());
			dNoteWorker.setCompanyNo(posContext.getCompanyNo());
			dNoteWorker.setDepartmentNo(posContext.getDepartmentNo());
			dNoteWorker.setBusinessunitNo(posContext.getBusinessunitNo());
			dNoteWorker.setPosCd(posContext.getPosCd());

			// Stays 0.0 unless the check succeeds, and it is only read after paidAmount has
			// replaced it.
			Double paymentValue = 0.0;
			final BookClient.PosCrsPaymentResponse paymentCheckResponse = this.checkPayment(response);
			// A null reply or a reply without a payment block gives "noChildData" and skips all
			// booking.
			if (paymentCheckResponse != null && paymentCheckResponse.payment != null) {
				new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
				result.setExists(paymentCheckResponse.payment.exists);
				result.setValid(paymentCheckResponse.payment.valid);
				result.setPaid(paymentCheckResponse.payment.paid);
				result.setPaidTs(paymentCheckResponse.payment.paidTs);
				result.setCanceled(paymentCheckResponse.payment.canceled);
				result.setRedeemed(paymentCheckResponse.payment.redeemed);

				// The order of the checks decides the message when several flags are set at once.
				// A payment that is both canceled and redeemed reports "paymentIsCanceled". A
				// payment that does not exist reports "paymentDontExists" whatever its other flags
				// are.
				if (!result.isExists()) {
					result.setMessageCd("paymentDontExists");
				} else if (result.isCanceled()) {
					result.setMessageCd("paymentIsCanceled");
				} else if (result.isRedeemed()) {
					result.setMessageCd("paymentIsRedeemed");
				} else if (!result.isValid()) {
					result.setMessageCd("paymentNotValid");
				} else {
					// A valid payment with no paid amount books nothing and sets no message code.
					if (paymentCheckResponse.payment.paidAmount != null) {
						paymentValue = paymentCheckResponse.payment.paidAmount;
						if (this.dSalesInvId != null) {
							final DSalesInvPayment dSalesInvPayment = new DSalesInvPayment();
							dSalesInvPayment.setTenantNo(posContext.getTenantNo());
							dSalesInvPayment.setPosCd(posContext.getPosCd());
							// Both invoice branches use the same fixed payment type 14 and
							// direction 1, take the current time as the payment timestamp and use
							// paymentInfo as the reference.
							dSalesInvPayment.setPaymentType(14);
							dSalesInvPayment.setPaymentDirection(1);
							dSalesInvPayment.setPaymentRef(this.paymentInfo);
							dSalesInvPayment.setPaymentTs(new Date());
							dSalesInvPayment.setPayment(paymentValue);

							// Writes on the transaction's connection with the responder cache. The
							// error flag is cleared only after this call returns.
							dNoteWorker.addDSalesInvPayment(c, response.getCache(), this.dSalesInvId, dSalesInvPayment);
							result.setError(false);
						} else if (this.salesInvId != null) {
							final SalesInvPayment salesInvPayment = new SalesInvPayment();
							salesInvPayment.setTenantNo(posContext.getTenantNo());
							salesInvPayment.setPosCd(posContext.getPosCd());
							salesInvPayment.setPaymentType(14);
							salesInvPayment.setPaymentDirection(1);
							salesInvPayment.setPaymentRef(this.paymentInfo);
							salesInvPayment.setPaymentTs(new Date());
							salesInvPayment.setPayment(paymentValue);

							// Unlike the other branch, this call also receives a separate current
							// Date next to the payment.
							dNoteWorker.addSalesInvPayment(c, response.getCache(), this.salesInvId, salesInvPayment, new Date());
							result.setError(false);
						}
					}
				}
			} else {
				result.setMessageCd("noChildData");
			}
		} catch (final TransactException e) {
			result.setError(true);
			result.setMessageCd("ERROR");
		}

		// Sent on every path that reaches this line, including the failure and no-data paths, so
		// the client always gets the flags and the message code.
		response.respond(result);

	}

	/**
	 * Throws TransactException when the booking call throws IOException. The JWT and client id come
	 * from the responder and the CRS settings.
	 */
	private BookClient.PosCrsPaymentResponse checkPayment(IResponder response) throws TransactException {
		final CRSBookSettings crsSettings = new CRSBookSettings();
		// Loads the settings from the responder before getClientId is read for the booking call.
		crsSettings.getSettings(response);

		final String jwt = this.getBookJwt(response);

		final BookClient bookClient = this.getBookClient(response);
		BookClient.PosCrsPaymentResponse paymentResponse = null;
		try {
			paymentResponse = bookClient.posCrsPaymentCheck(jwt, crsSettings.getClientId(), this.paymentInfo);
		} catch (final IOException e) {
			// Wraps the I/O failure with code -1 so that the TransactException handler in
			// executeSql turns it into an "ERROR" result.
			throw new TransactException(-1, e);
		}
		return paymentResponse;
	}

	/**
	 * Returns null when the responder does not implement ICRSSessionProvider. getBookJwt follows
	 * the same rule.
	 */
	private BookClient getBookClient(IResponder response) {
		BookClient bookClient = null;
		if (response instanceof ICRSSessionProvider) {
			bookClient = ((ICRSSessionProvider) response).getBookClient();
		}
		return bookClient;
	}

	private String getBookJwt(IResponder response) {
		String jwt = null;
		if (response instanceof ICRSSessionProvider) {
			jwt = ((ICRSSessionProvider) response).getBookJWT();
		}
		return jwt;
	}

	public String getPaymentInfo() {
		return this.paymentInfo;
	}

	public void setPaymentInfo(String paymentData) {
		this.paymentInfo = paymentData;
	}

	public Integer getdSalesInvId() {
		return this.dSalesInvId;
	}

	public void setdSalesInvId(Integer dSalesInvId) {
		this.dSalesInvId = dSalesInvId;
	}

	public Integer getSalesInvId() {
		return this.salesInvId;
	}

	public void setSalesInvId(Integer salesinvId) {
		this.salesInvId = salesinvId;
	}

}

package net.mibetix.pos.beans;

import de.mibetix.pos.beans.DSalesInvPayment;
import de.mibetix.pos.beans.PosPayment;
import de.mibetix.pos.beans.SalesInvPayment;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import net.ixvavel.tools.DoubleUtils;

/**
 * A payment as the till sends it: type, direction, reference, time (default: now) and the amount as text
 * (paymentDesc). stringValuesToDouble reads the amount from the text; the getAs methods copy the
 * payment into a till payment, a draft note payment or an invoice payment row (JSON: fields only).
 */
public class JSNotePayment implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer paymentType;
    private Integer paymentDirection;
    private String paymentRef;
    private Date paymentTs = new Date();
    private Double payment;
    private String paymentDesc;

    /** Overwrites payment from paymentDesc; ParseException on text that is no number. */
    public void stringValuesToDouble() throws ParseException {
        this.payment = DoubleUtils.defaultIfNull(this.paymentDesc, null);
    }

    public PosPayment getAsPosPayment() {
        PosPayment p = new PosPayment();
        p.setPaymentType(this.paymentType);
        p.setPaymentDirection(this.paymentDirection);
        p.setPaymentRef(this.paymentRef);
        p.setPaymentBookingTs(this.paymentTs);
        p.setPayment(this.payment);
        return p;
    }

    public DSalesInvPayment getAsDSalesInvPayment() {
        DSalesInvPayment p = new DSalesInvPayment();
        p.setPaymentType(this.paymentType);
        p.setPaymentDirection(this.paymentDirection);
        p.setPaymentRef(this.paymentRef);
        p.setPaymentTs(this.paymentTs);
        p.setPayment(this.payment);
        return p;
    }

    public SalesInvPayment getAsSalesInvPayment() {
        SalesInvPayment p = new SalesInvPayment();
        p.setPaymentType(this.paymentType);
        p.setPaymentDirection(this.paymentDirection);
        p.setPaymentRef(this.paymentRef);
        p.setPaymentTs(this.paymentTs);
        p.setPayment(this.payment);
        return p;
    }

    public void setPaymentDirection(Integer paymentDirection) {
        this.paymentDirection = paymentDirection;
    }
}

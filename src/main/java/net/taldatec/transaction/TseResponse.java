package net.taldatec.transaction;

import java.io.Serializable;
import java.util.Date;

/**
 * The TSE's answer to a transaction (POST {tse-url}/tse/transact), read from its JSON by Gson:
 * the transaction number, the signature counter and value, start and end time, and the TSE's
 * serial number, signature algorithm, time format and public key.
 */
public class TseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long transactionNumber;

	private Long signatureCounter;

	private String signatureValue;

	private Date startTime;

	private Date endTime;

	private String serialNumber;

	private String signatureAlgorithm;

	private String timeFormat;

	private String publicKey;
}

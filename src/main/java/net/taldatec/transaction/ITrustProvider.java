package net.taldatec.transaction;

import java.io.IOException;

/**
 * The trust device and TSE behind the server: key, signatures, certificate serial and TSE
 * transactions.
 */
public interface ITrustProvider {

	public String getAesKey();

	public String getTrustSignature(String data) throws IOException;

	public String getTrustCertSerialHex() throws IOException;

	/**
	 * Runs a TSE transaction of the given type for the TSE client; null when the TSE cannot be
	 * reached.
	 */
	public TseResponse tseTransact(String tseClientId, String data, String type);
}

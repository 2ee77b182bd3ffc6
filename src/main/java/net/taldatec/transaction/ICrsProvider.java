package net.taldatec.transaction;

/**
 * Gives access to the booking server (CRS): its URL and a login token for a client and saloon.
 */
public interface ICrsProvider {

	public String getBookPosUrl();

	public String getBookPosJwt(Integer clientId, Integer saloonNo, String url);
}

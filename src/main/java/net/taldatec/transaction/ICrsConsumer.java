package net.taldatec.transaction;

/**
 * A transaction that calls the booking server (CRS); the server hands it the provider before
 * running it.
 */
public interface ICrsConsumer {

	public void setCrsProvider(ICrsProvider crsProvider);
}

package net.taldatec.logging;

/**
 * A log that the server hands to transactions.
 */
public interface ILog {

	public void log(String message);

	public void log(String message, Throwable t);
}

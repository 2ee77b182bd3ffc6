package net.taldatec.transaction;

/**
 * The checked error of every transaction. The code tells what went wrong: 11 a row that does not
 * exist, 14 a failed business rule or any error inside a transaction, 20 a failed servlet I/O,
 * -1 a failed CRS (booking server) call.
 */
public class TransactException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public TransactException(int code, String message) {
		super(message);
		this.code = code;
	}

	public TransactException(int code, Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
		this.code = code;
	}

	public TransactException(Throwable cause) {
		this(-1, cause);
	}

	public int getCode() {
		return this.code;
	}
}

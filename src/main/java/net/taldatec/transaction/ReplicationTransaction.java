package net.taldatec.transaction;

/**
 * A transaction that carries rows replicated from another database (sent by the central server)
 * and stores them.
 */
public abstract class ReplicationTransaction extends Transaction {

	private static final long serialVersionUID = 1L;
}

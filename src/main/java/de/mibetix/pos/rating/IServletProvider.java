package de.mibetix.pos.rating;

import java.io.Serializable;

import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;

/**
 * The service as the rating engine sees it: it runs the engine's reads on its database.
 */
public interface IServletProvider {

	Serializable executeAgent(Transaction t) throws TransactException;

}

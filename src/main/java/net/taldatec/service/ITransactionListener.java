package net.taldatec.service;

import net.taldatec.transaction.Transaction;

/** Is told of each agent transaction that the service has run with its notify flag on. */
public interface ITransactionListener {

    public void transactionExecuted(Transaction t);

}

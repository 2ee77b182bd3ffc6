/*
 * Keeps a responder and a JSLinkedContact, but store() has an empty body, so calling it has no
 * effect; the private helpers return the responder's book client and JWT when it is an
 * ICRSSessionProvider and null otherwise.
 */
package de.mibetix.pos.crs.transactions;

import de.mibetix.bookclient.BookClient;
import de.mibetix.pos.interfaces.ICRSSessionProvider;

import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.IResponder;
import net.mibetix.pos.beans.JSLinkedContact;

public class StoreCRSCustomer {

  IResponder     response;
  JSLinkedContact jsLinkedCustomer;

  public StoreCRSCustomer(IResponder repsonse, JSLinkedContact jsLinkedCustomer) {
    this.response = repsonse;
    this.jsLinkedCustomer = jsLinkedCustomer;
  }

  
  public void store() throws TransactException {
  }

  private BookClient getBookClient(IResponder response) {
    BookClient bookClient = null;
    if (response instanceof ICRSSessionProvider) {
      bookClient = ((ICRSSessionProvider) response).getBookClient();
    }
    return bookClient;
  }

  private String getBookJwt(IResponder response) {
    String jwt = null;
    if (response instanceof ICRSSessionProvider) {
      jwt = ((ICRSSessionProvider) response).getBookJWT();
    }
    return jwt;
  }

}

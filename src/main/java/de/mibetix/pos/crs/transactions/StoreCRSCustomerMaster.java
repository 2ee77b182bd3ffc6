/*
 * Sends one store request to the book service that links a CRS customer id to a customer master
 * code, under the client id taken from the CRS book settings. store() loads the settings first,
 * then takes the JWT and BookClient from the responder, which supplies them only when it is an
 * ICRSSessionProvider.
 */
package de.mibetix.pos.crs.transactions;

import de.mibetix.bookclient.BookClient;
import de.mibetix.pos.db.transactions.CRSBookSettings;
import de.mibetix.pos.interfaces.ICRSSessionProvider;

import java.io.IOException;

import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.IResponder;

public class StoreCRSCustomerMaster {

  IResponder          response;
  String              customerMasterCode;
  Integer             crsCustomerId;

  public StoreCRSCustomerMaster(IResponder repsonse, String customerMasterCode, Integer crsCustomerId) {
    this.response = repsonse;
    this.customerMasterCode = customerMasterCode;
    this.crsCustomerId = crsCustomerId;
  }

  
  public void store() throws TransactException {
    CRSBookSettings crsSettings = new CRSBookSettings();
    crsSettings.getSettings(this.response);
    String jwt = this.getBookJwt(this.response);
    BookClient bookClient = this.getBookClient(this.response);
    BookClient.PosBookResult result = null;
    try {
      result = bookClient.posStoreCustomerMaster(jwt, crsSettings.getClientId(), crsCustomerId, customerMasterCode);
      // A null result or any code other than 0 fails with code -1, and an IOException from the
      // call is wrapped with the same code.
      if (result == null || result.code != 0) {
        throw new TransactException(-1, "Fehler");
      }
    } catch (IOException e) {
      throw new TransactException(-1, e);
    }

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

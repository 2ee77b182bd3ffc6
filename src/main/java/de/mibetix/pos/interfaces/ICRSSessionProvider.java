/*
 * Lets a responder supply a ready booking-server client and JWT.
 */
package de.mibetix.pos.interfaces;

import de.mibetix.bookclient.BookClient;

public interface ICRSSessionProvider {

	public String getBookJWT();
	public BookClient getBookClient();
	
}

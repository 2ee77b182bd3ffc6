package net.taldatec.gui.control;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What the main window hands on to its forms: the current language and connections to the POS
 * database.
 */
public interface IBase {

   GLanguage getCurrentLanguage();

   /** A new connection to the POS database; the caller closes it. */
   Connection getConnection() throws SQLException;

}

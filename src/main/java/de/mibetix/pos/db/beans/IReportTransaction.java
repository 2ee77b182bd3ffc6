package de.mibetix.pos.db.beans;

import java.io.IOException;
import java.util.LinkedHashMap;

import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.XMLPrintWriter;
import net.rl.obj.json.transaction.IResponder;

/**
 * A report: its XML document for the parameters (keys such as "@NOTE_TYPE", "@DATE").
 */
public interface IReportTransaction {

    public String createXml(IResponder response, LinkedHashMap<String, Object> parameters) throws TransactException;

    /** Writes the document of createXml. */
    public default void printXml(IResponder response, XMLPrintWriter out, LinkedHashMap<String, Object> parameters) throws TransactException, IOException {
        out.print(createXml(response, parameters));
    }
}

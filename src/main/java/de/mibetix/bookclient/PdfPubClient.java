package de.mibetix.bookclient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.bson.Document;

/**
 * Publishes a PDF: posts the document (its data and the PDF as Base64) as JSON to the PDF
 * publishing server and answers its reply (pdfUrl, pdfQrUrl). A status other than 200 throws.
 */
public class PdfPubClient {

  public Document postPdf(String pdfPubUrl, Document pdfDoc) throws IOException {
    String reply = new BookClient(pdfPubUrl).loadString(pdfPubUrl, new StringEntity(pdfDoc.toJson(), ContentType.APPLICATION_JSON), StandardCharsets.UTF_8, new ArrayList<Header>());
    return Document.parse(reply);
  }
}

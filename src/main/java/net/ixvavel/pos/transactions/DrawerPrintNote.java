/*
 * Reads a stored sales invoice and turns it into a receipt (bon) by running the invoice's XML
 * through an XSL-FO stylesheet with Apache FOP. The result either goes to the printer configured
 * for the session's drawer, or is rendered to PDF and posted to a PDF publishing service.
 * executeSql loads the invoice named by noteId and hands it to printNote. printNote resolves the
 * stylesheet URL, fills the invoice bean with responder settings, currency, vouchers and an ecash
 * slip, then branches on the pdf flag. The read helpers log a TransactException and return null,
 * so missing data mostly surfaces later as an "-err" text from printNote's catch.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.bookclient.PdfPubClient;
import de.mibetix.pos.beans.Businessunit;
import de.mibetix.pos.beans.Currency;
import de.mibetix.pos.beans.EcashTransaction;
import de.mibetix.pos.beans.PosDrawerPrinter;
import de.mibetix.pos.beans.PosPayment;
import de.mibetix.pos.beans.SalesInv;
import de.mibetix.pos.beans.SalesVoucher;
import de.mibetix.pos.db.beans.GetBusinessUnitProperty;
import de.mibetix.pos.db.transactions.ReadVREcashTransaction;
import de.mibetix.pos.db.transactions.ReadVRSalesInv;
import de.mibetix.pos.db.transactions.TGetSelectedDrawerPrinter;
import de.mibetix.pos.db.transactions.TReadDepartmentCurrency;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;

import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.IGuardProvider;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.mibetix.pos.beans.VREcashTransaction;
import net.mibetix.pos.beans.VREcashTransactionNote;
import net.mibetix.pos.beans.VRSalesInv;

import org.apache.commons.io.IOUtils;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.render.print.PrintRenderer;
import org.bson.Document;
import org.xml.sax.SAXException;

/**
 * A session-bound JSON transaction whose fields are filled before executeSql runs and are then
 * read by printNote, so one instance serves one request.
 */
public class DrawerPrintNote  extends AbstractJsonSqlTransaction {
	private static final long serialVersionUID = 1L;
    private String sessionHash;
    private String noteId;
    /**
     * The three ecash fields act together: printNote attaches an ecash slip only when all three
     * are non-null.
     */
    private String ecashTerminalCd;
    private Integer ecashTransactionId;
    private Integer ecashTransactionNoteId;
    /**
     * When true, executeSql asks printNote for a PDF instead of a printout; it is read through
     * Utils.isTrue.
     */
    private Boolean online;
    
	public Boolean getOnline() {
		return online;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}

	/**
	 * The session supplies the drawer number that executeSql checks before anything is printed.
	 */
	@Override
	public boolean requiresSession() {
		return true;
	}

	/**
	 * Asks TGetSelectedDrawerPrinter for this drawer's printer record, using pos-cd, tenant-no
	 * (default 1) and a fixed printer type of 1, then matches its printer name case-insensitively
	 * against the host's installed print services. Returns null when the lookup fails, there is no
	 * record or name, no services are installed, or none matches. For example, a stored name
	 * "bon-1" matches a service named "BON-1".
	 */
	protected PrintService getSelectedPrintService(IResponder responder, Connection c, Integer drawerNo) {
		TGetSelectedDrawerPrinter tr = new TGetSelectedDrawerPrinter();
		tr.setDrawerNo(drawerNo);
		tr.setPosCd(responder.getProperty("pos-cd"));		
		tr.setTenantNo(responder.getIntProperty("tenant-no", 1));
		tr.setPrinterType(new Integer(1));
		String printerNm = null;
		PosDrawerPrinter pdp=null;
    	try {
    		pdp = (PosDrawerPrinter) responder.executeAgent(tr);		

    	}
    	catch (TransactException ex) { 
    		// A failed lookup is only logged; pdp stays null and the method falls through to
    		// returning null.
    		ex.printStackTrace(); 
    	}

		if (pdp!=null)
			printerNm = pdp.getPrinterNm();
		
		if (printerNm != null) {
        	PrintService[] aps = PrintServiceLookup.lookupPrintServices(null, null);
        	if (aps.length >0) {
	        	// The first service whose name matches wins, in the order the lookup returns them.
	        	for (int i=0; i<aps.length; i++) {
	        		if (aps[i].getName().equalsIgnoreCase(printerNm)) {
	        			return aps[i];
	        		}
	        	}
	        	return null;
        	}
        	else {
        		return null;
        	}
			
		}
		
		return null;
	
	}
	
	
    /**
     * Reads the joined sales invoice view for the given id, keyed by tenant-no (default 0) and
     * pos-cd from the responder; returns null when nothing is found or the read throws
     * TransactException.
     */
    private VRSalesInv readSalesInv(IResponder response, Integer salesInvId) {

        ReadVRSalesInv tr = new ReadVRSalesInv();
        SalesInv si = new SalesInv();
        si.setTenantNo(response.getIntProperty("tenant-no", 0));
        si.setPosCd(response.getProperty("pos-cd"));
        si.setSalesInvId(salesInvId);
        tr.setKey(si);
        tr.setRow(new SalesInv());
        try {
        	Object r = response.executeAgent(tr);
        	if (r == null) return null;
        	return (VRSalesInv) r;
        }
        catch (TransactException e1) {
        	e1.printStackTrace();
        	return null;
        }
    }
    
    /**
     * Reads the business unit row by tenant (tenant-no, default 0), company, department and unit
     * number, returning null on no row or TransactException; printNote uses it only as a fallback
     * source of the form URL.
     */
    private Businessunit readBusinessunit(IResponder response, Integer companyNo, Integer departmentNo, Integer businessunitNo) {
    	
        TRead tr = new TRead();
        Businessunit bu = new Businessunit();
        bu.setTenantNo(response.getIntProperty("tenant-no", 0));
        bu.setCompanyNo(companyNo);
        bu.setDepartmentNo(departmentNo);
        bu.setBusinessunitNo(businessunitNo);
        tr.setKey(bu);
        tr.setRow(new Businessunit());
        try {
        	Object r = response.executeAgent(tr);
        	if (r == null) return null;
        	return (Businessunit) r;
        }
        catch (TransactException e1) {
        	e1.printStackTrace();
        	return null;
        }
    }
    

	@Override
	public void executeSql(Session session, IResponder response, Connection c) throws Exception {
   
    	// send to printer
		VRSalesInv vr = this.readSalesInv(response, new Integer(this.noteId));
		// Without a drawer number the printer cannot be resolved, so the request is answered with
		// "-noDrawerNo" and nothing is printed.
		if(session.getDrawerNo() == null) {
			response.respond("-noDrawerNo");			
			return;
		}
		// With online set the bon is published as PDF instead of printed, answering its URLs.
		Document result = new Document();
		String message = this.printNote(response, c, vr, session.getDrawerNo(), true, Utils.isTrue(this.online), null, result);
		// printNote returns null on success; any text it returns is an error code passed on
		// unchanged.
		if (message == null)
			message = "+ok";
		// The Document is sent only when the PDF path stored a pdfUrl. In PDF mode with incomplete
		// publishing data, nothing is printed or published and the answer is still "+ok".
		response.respond(result.containsKey("pdfUrl") ? result : message);
    }    
    
	/**
	 * Prints directly. The XSLT turns xmlSource into XSL-FO using xslSource, and the resulting SAX
	 * events feed a Fop whose user agent carries a PrinterJob bound to ps.
	 */
	public void printFO1(
		PrintService  ps
		,Source xmlSource
		,Source xslSource
    )	throws IOException, TransformerException, javax.print.PrintException, SAXException, PrinterException {

		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setJobName("Bon");
		pj.setCopies(1);
		pj.setPrintService(ps);


		FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());
		ps.createPrintJob();
		
        FOUserAgent userAgent = fopFactory.newFOUserAgent();
        // The job must be in the renderer options before the PrintRenderer is constructed, because
        // that renderer takes its printer job from the user agent's options.
        userAgent.getRendererOptions().put("printerjob", pj);
        PrintRenderer renderer = new PrintRenderer(userAgent);
        // Installing the renderer as the job's Pageable lets the job draw its pages from what FOP
        // renders.
        pj.setPageable(renderer); // => (Pageable) renderer
        
        
		Fop fop = fopFactory.newFop(userAgent);

        //Setup JAXP with the XSL stylesheet
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer(xslSource);

        //Setup input for XSLT transformation
        Source src = xmlSource;

        //Resulting SAX events (the generated FO) must be piped through to FOP
        Result res = new SAXResult(fop.getDefaultHandler());

	    //Start XSLT transformation and FOP processing
	    transformer.transform(src, res); 
    }
	
	
	/**
	 * Plain-printing form: print is true, pdf false, with no email and no result document, so it
	 * never takes the PDF branch.
	 */
	public String printNote(IResponder response, Connection c, VRSalesInv vr, Integer drawerNo) {
		
		return printNote(response, c, vr, drawerNo, true, false, null, null);
	}

    /**
     * Builds and outputs one bon, returning null on success or an error text starting with "-err".
     * The form URL is resolved first (the invoice's own, else the business unit's). Then the bean
     * is filled with settings, currency symbol, vouchers and ecash slip, since vr.toXML() is taken
     * only afterwards and must already contain them. With pdf true, result must be non-null once a
     * PDF is published. Any exception ends here as "-err " plus its message.
     */
    public String printNote(IResponder response, Connection c, VRSalesInv vr, Integer drawerNo, boolean print, boolean pdf, String email, Document result) {

		try {
			String url = vr.getSalesInv().getBuNoteFormUrl();
			if (url == null) {
				// fall back to the business unit's form url
				Businessunit bu = readBusinessunit(response, 
					vr.getSalesInv().getCompanyNo(), vr.getSalesInv().getDepartmentNo(), vr.getSalesInv().getBusinessunitNo());
				if (bu != null) {
					url = bu.getBuNoteFormUrl(); 
				}
			}
	    	// Without a form URL from either source there is no stylesheet, so the bon cannot be
	    	// rendered.
	    	if (url == null) {
	    		System.err.println(new java.util.Date() + " ERROR DrawerPrintNote - printNote: no BuNoteFormUrl ");
	    		return "-err noFormUrl";
	    	}

	    	
	    	// Copies these responder settings into the invoice bean; at-bmf-rules defaults to 0,
	    	// and the key and QR URL default to null when unset.
	    	vr.setAtBmfRules(response.getIntProperty("at-bmf-rules", 0));
	    	vr.setAesKey(response.getProperty("aes-key", (String) null));
	    	vr.setQrUrl(response.getProperty("qr-url", (String) null));

	    	
	    	final Currency departmentCurrency = readDepartmentCurrency(response);
			if (departmentCurrency != null) {
				vr.setDepartmentCurrencySymbol(departmentCurrency.getCurrencySymbol());
			}	    	
	    	
			// First pass: collect the keys of payments that some other payment cancels, in the
			// form drawerNo;posSessionId;posPaymentId. For example, cancelForDrawerNo 3,
			// cancelForPosSessionId 17 and cancelForPosPaymentId 5 give "3;17;5". The value 1 is
			// only a marker, and duplicates just overwrite it.
			Hashtable<String,Integer> canceledPosPayments = new Hashtable<String,Integer>();
			for (String key : vr.getPosPayments().keySet()) {
				PosPayment posPayment = vr.getPosPayments().get(key);
				if (posPayment.getCancelForPosPaymentId() != null)  {
					// remember the payment canceled by this one, so it does not show up on the bon
					String cancelKey = posPayment.getCancelForDrawerNo() + ";" + posPayment.getCancelForPosSessionId() + ";" + posPayment.getCancelForPosPaymentId();
					canceledPosPayments.put(cancelKey, new Integer(1));
				}
			}
			boolean printDirectlyOnBon = getPrintDirectlyOnBonBuProperty(c, response.getCache(), vr.getSalesInv().getTenantNo(), vr.getSalesInv().getCompanyNo(), vr.getSalesInv().getDepartmentNo(), vr.getSalesInv().getBusinessunitNo());
			// Second pass: a payment whose own key is in the cancel set is skipped. Of the rest,
			// only non-cancelling payments with direction 2 and type 12, 2, 11 or 7 pass, and of
			// those only type 12 adds a voucher, and only when the business unit property is
			// ON_BON. Example: direction 2, type 12 with ON_BON loads its SalesVoucher, while type
			// 7 passes the outer test but adds nothing.
			for (String pKey : vr.getPosPayments().keySet()) {
				PosPayment posPayment = vr.getPosPayments().get(pKey);
				String cancelKey = posPayment.getDrawerNo() + ";" + posPayment.getPosSessionId() + ";" + posPayment.getPosPaymentId();
				if (!canceledPosPayments.containsKey(cancelKey)) {
					if (posPayment.getCancelForPosPaymentId() == null && 
							posPayment.getPaymentDirection().intValue() == 2) {
						if (posPayment.getPaymentType().intValue() == 12
								|| posPayment.getPaymentType().intValue() == 2
								|| posPayment.getPaymentType().intValue() == 11
								|| posPayment.getPaymentType().intValue() == 7) {
							if (printDirectlyOnBon && posPayment.getPaymentType().intValue() != 2 
									&& posPayment.getPaymentType().intValue() != 11
									&& posPayment.getPaymentType().intValue() != 7) {
								// add SalesVouchers to the SalesInv so they are printed on the bon
								vr.addVoucherForBonPrint(loadSalesVoucherForPayment(c, response.getCache(), posPayment));
							}
						}
					}
				}
			}

	    	// The ecash slip is read only when all three ecash fields are set. If that read yields
	    	// null, the loop below throws and printNote returns an "-err" text.
	    	if (ecashTerminalCd != null && ecashTransactionId != null && ecashTransactionNoteId != null) {
				VREcashTransaction vre = readEcashTransaction(response, ecashTransactionId, ecashTransactionNoteId, ecashTerminalCd);
				// Only notes of type 1 are attached; if several match, each call replaces the
				// previous one, so the last one iterated stays on the invoice.
				for (Integer noteId : vre.getVrEcashTransactionNotes().keySet()) {
					VREcashTransactionNote vrnote = vre.getVrEcashTransactionNotes().get(noteId);
					if (vrnote.getEcashTransactionNote().getNoteType().intValue() == 1) {
						// print
						vr.setECashTransactionNote(vrnote);					
					}
				}
			}				
	    	
	    	// The PDF branch needs a responder that is an IGuardProvider, plus a publishing URL,
	    	// customer, site, station and POS uid. If any of these is null, the branch is skipped
	    	// without a message and no PDF is produced.
	    	if (pdf && response instanceof IGuardProvider) {
	    		IGuardProvider iGuardProvider = (IGuardProvider) response;
	    		String pdfPubUrl = iGuardProvider.getPdfPubUrl();
        		if (pdfPubUrl != null) {
        			String customerCd = iGuardProvider.getCustomerCd();
        			if (customerCd != null) {
        				Document pdfDoc = new Document();
    					pdfDoc.put("customerCd", customerCd);
    					String siteCd = iGuardProvider.getSiteCd();
    					if (siteCd != null) {
        					pdfDoc.put("siteCd", siteCd);
        					String stationCd = iGuardProvider.getStationCd();
        					if (stationCd != null) {
                				pdfDoc.put("stationCd", stationCd);
                				String posUid = iGuardProvider.getPosUid();
                				if (posUid != null) {
	                				pdfDoc.put("posUid", posUid);
	                				// The publishing document carries the identifying codes plus
	                				// invoice and customer details; mailTo is the email argument,
	                				// which may be null.
	                				pdfDoc.put("tenantNo", iGuardProvider.getTenantNo());
	                				pdfDoc.put("posCd", iGuardProvider.getPosCd());
	                				pdfDoc.put("salesInvId", vr.getSalesInv().getSalesInvId());
	                				pdfDoc.put("salesInvTs", vr.getSalesInv().getSalesInvTs());
	                				pdfDoc.put("buNm1", vr.getSalesInv().getBuNm1());
	                				pdfDoc.put("buNm2", vr.getSalesInv().getBuNm2());
	                				pdfDoc.put("firstName", vr.getSalesInv().getCustomerFirstNm());
	                				pdfDoc.put("lastName", vr.getSalesInv().getCustomerContactNm());
	                				pdfDoc.put("buName", vr.getBusinessunitAdr1());
	                				pdfDoc.put("mailTo", email);
	                				// makePdf adds the rendered PDF to pdfDoc as base64 text, and
	                				// pdfDoc is then posted in one request. The service's pdfQrUrl
	                				// and pdfUrl are copied into result for executeSql to return.
	                				makePdf(
	                					pdfDoc, vr.toXML().toString(), 
	                					response.getProperty("forms-url") + url
	                    			);
	                				Document pdfResult = new PdfPubClient().postPdf(pdfPubUrl, pdfDoc);
	                				String pdfQrUrl = pdfResult.getString("pdfQrUrl");
	                				String pdfUrl = pdfResult.getString("pdfUrl");
	                				result.put("pdfQrUrl", pdfQrUrl);
	                				result.put("pdfUrl", pdfUrl);
                				}
        					}
        				}	    						    				
        			}
        		}	    
	    	}
	    	
	    	// Printing happens only when pdf is false, so a PDF request never reaches the printer
	    	// even when publishing was skipped.
	    	if (!pdf) {
	    		
		    	PrintService ps = getSelectedPrintService(response, c, drawerNo);
		    	// A drawer with no matching installed printer yields "-err noPrinter", after the
		    	// invoice has already been prepared.
		    	if(ps == null) {
		    		System.err.println(new java.util.Date() + " ERROR DrawerPrintNote - printNote: no PrintService ");
		    		return "-err noPrinter";
		    	}
			    printFO(ps, vr.toXML().toString(), response.getProperty("forms-url") + url);
		    	
	    	}
		}
		catch (Exception e1) {
			e1.printStackTrace();
			return "-err " + e1.getMessage();
		}
		return null;

    }
  
    
    /**
     * Runs the same XSLT and FOP chain but writes a PDF to the fixed file f instead of a printer.
     * The buffered stream wraps the file stream, and both are closed in finally with close errors
     * ignored. Any failure is printed and rethrown to the caller.
     */
    public void renderPdfReport(
    		String xmlIn
    		, String xslSourceUri
    ) throws Exception {

		File f = new File("C:\\Users\\user\\Desktop\\Bon.pdf");    	
    	
		InputStream targetStream = IOUtils.toInputStream(xmlIn, "UTF-8");
		Source xmlSource = new StreamSource(targetStream);
		Source xslSource = new StreamSource(xslSourceUri);
		
		OutputStream outf = null;
		OutputStream out = null;
		try {
			outf = new java.io.FileOutputStream(f);
			out = new java.io.BufferedOutputStream(outf);

	        //Setup FopFactory
	        FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());

	        Fop fop = fopFactory.newFop("application/pdf", out);


	        //Setup JAXP with the XSL stylesheet
	        TransformerFactory factory = TransformerFactory.newInstance();
	        Transformer transformer = factory.newTransformer(xslSource);

	        //Setup input for XSLT transformation
	        Source src = xmlSource;

	        //Resulting SAX events (the generated FO) must be piped through to FOP
	        Result res = new SAXResult(fop.getDefaultHandler());

		    //Start XSLT transformation and FOP processing
		    transformer.transform(src, res); 

		    out.flush();
		}	
	    catch (Exception ex) {
	    	ex.printStackTrace();
	    	throw ex;
	    }
	    finally {
	    	// The buffered stream is closed first so its content is flushed into outf before outf
	    	// itself is closed.
	    	if (out != null) {
	    		try {out.close();}catch (IOException e){};
	    		out = null;
	    	}
	    	if (outf != null) {
	    		try {outf.close();}catch (IOException e){};
	    		outf = null;
	    	}
	    }	    
		
    }
    

    /**
     * Reads the ecash transaction view for this POS and terminal, passing the note id to the read
     * agent; tenant-no defaults to 0, and null is returned on no row or TransactException.
     */
    private VREcashTransaction readEcashTransaction(IResponder response, Integer ecashTransactionId, Integer ecashTransactionNoteId, String ecashTerminalCd) {

        ReadVREcashTransaction tr = new ReadVREcashTransaction();
        EcashTransaction et = new EcashTransaction();
        et.setTenantNo(response.getIntProperty("tenant-no", 0));
        et.setPosCd(response.getProperty("pos-cd"));
        et.setEcashTransactionId(ecashTransactionId);
        et.setEcashTerminalCd(ecashTerminalCd);
        tr.setEcashTransactionNoteId(ecashTransactionNoteId);
        tr.setKey(et);
        tr.setRow(new EcashTransaction());
        try {
        	Object r = response.executeAgent(tr);
        	if (r == null) return null;
        	return (VREcashTransaction) r;
        }
        catch (TransactException e1) {
        	e1.printStackTrace();
        	return null;
        }
    }
    
    
    /**
     * loads an existing SalesVoucher for printing a Bon
     * @throws TransactException
     */
    private SalesVoucher loadSalesVoucherForPayment(final Connection c, final Cache cache, PosPayment posPayment)
			throws TransactException {
		// Reads the voucher through the cache table registered under the SalesVoucher class name,
		// keyed by the payment's tenant, POS code and voucher id. A TransactException is not
		// caught here, so it ends printNote with an "-err" text.
		SalesVoucher salesVoucherKey = new SalesVoucher();
		salesVoucherKey.setTenantNo(posPayment.getTenantNo());
		salesVoucherKey.setPosCd(posPayment.getPosCd());
		salesVoucherKey.setSalesVoucherId(posPayment.getSalesVoucherId());
		return (SalesVoucher) cache.getCacheTable(SalesVoucher.class.getName())
				.read(c, salesVoucherKey, new SalesVoucher());
	}	
    
    /**
     * Checks if the business unit is set to print vouchers directly on the bon
     */
    private boolean getPrintDirectlyOnBonBuProperty(final Connection c, final Cache cache, final Integer tenantNo, final Integer companyNo, final Integer departmentNo, final Integer businessunitNo) {
		// Defaults to false, which also holds when the property is missing or its read throws.
		// Only the exact value ON_BON switches it on, so "on_bon" stays false.
		boolean printDirectlyOnBon = false;
		
		try {
			GetBusinessUnitProperty getBuProperties = new GetBusinessUnitProperty();
			getBuProperties.setTenantNo(tenantNo);
			getBuProperties.setCompanyNo(companyNo);
			getBuProperties.setDepartmentNo(departmentNo);
			getBuProperties.setBusinessUnitNo(businessunitNo);
			getBuProperties.setCache(cache);
			getBuProperties.setConnection(c);

			final String bonVoucherPrintValue = getBuProperties.getPropertyValue("BON_VOUCHER_PRINT");

			if (!Utils.isEmptyOrNull(bonVoucherPrintValue)
					&& "ON_BON".equals(bonVoucherPrintValue)) {
				printDirectlyOnBon = true;
			}
		} catch (TransactException e) {
			e.printStackTrace();
		}
		
		return printDirectlyOnBon;
	}    
    
    private Currency readDepartmentCurrency(IResponder response) {

    	// Reads the currency for tenant-no (default 1), company-no and department-no (default 0)
    	// from the responder settings, not from the invoice's own company and department. Returns
    	// null on no row or TransactException, and printNote then leaves the currency symbol
    	// unset.
    	TReadDepartmentCurrency tr = new TReadDepartmentCurrency();
        tr.setTenantNo(response.getIntProperty("tenant-no", 1));
        tr.setCompanyNo(response.getIntProperty("company-no", 0));
        tr.setDepartmentNo(response.getIntProperty("department-no", 0));
    	try {
    		Object r = response.executeAgent(tr);
    		if (r == null) return null;
    		return (Currency) r;
    	}
    	catch (TransactException e1) {
    		e1.printStackTrace();
    		return null;
    	}
    }    
    
	/**
	 * Renders the FO to PDF in memory and stores it in pdfDoc: mime_type holds the data-URI
	 * prefix, and pdf_mime holds the bytes as MIME base64, which breaks lines every 76 characters.
	 */
	public void makePdf(
		Document pdfDoc
		,Source xmlSource
		,Source xslSource
    )	throws IOException, TransformerException, javax.print.PrintException, SAXException, PrinterException {

		FopFactory fopFactory = FopFactory.newInstance(new File(".").toURI());
		FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		Fop fop = fopFactory.newFop("application/pdf", foUserAgent, out);

        
        //Setup JAXP with the XSL stylesheet
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer(xslSource);

        //Setup input for XSLT transformation
        Source src = xmlSource;

        //Resulting SAX events (the generated FO) must be piped through to FOP
        Result res = new SAXResult(fop.getDefaultHandler());

	    //Start XSLT transformation and FOP processing
	    transformer.transform(src, res); 

		out.flush();
		
	    pdfDoc.put("mime_type", "data:application/pdf;base64");
		pdfDoc.put("pdf_mime", Base64.getMimeEncoder().encodeToString(out.toByteArray()));
	    
    }

    /**
     * String form: the XML is read from memory and the stylesheet from the given URI, which
     * printNote builds by joining forms-url with the form URL.
     */
    public void makePdf(final Document pdfDoc, final String xml, final String urlStrXslSource) 
		throws IOException, TransformerException , PrintException, SAXException, PrinterException {
		makePdf(pdfDoc, new StreamSource(new StringReader(xml)), new StreamSource(urlStrXslSource));
    }
    
    /**
     * The same wrapping for printing; the XSLT processor resolves the stylesheet URI when the
     * transformer is built in printFO1.
     */
    public void printFO(PrintService ps, final String xml, final String urlStrXslSource) 
		throws IOException, TransformerException , PrintException, SAXException, PrinterException {

    	printFO1(ps, new StreamSource(new StringReader(xml)), new StreamSource(urlStrXslSource));

    }    
    

	@Override
	public String getSessionHash() {
		return sessionHash;
	}

	@Override
	public void setSessionHash(String sessionHash) {
		this.sessionHash = sessionHash;
	}
	
	public String getNoteId() {
		return noteId;
	}


	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}    
    
}

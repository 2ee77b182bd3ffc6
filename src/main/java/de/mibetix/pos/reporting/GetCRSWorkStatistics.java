/*
 * Builds a report of per-employee work, holiday, other and ill hours for a date range, fetched
 * from the booking server and written as XML elements. printXml validates the date parameters,
 * then gets the CRS settings, a BookClient and a JWT in one of two ways. With is-planet set, it
 * reads the settings from the database for the given organisation numbers and logs in with them.
 * Otherwise it uses the responder's properties and, when the responder implements
 * ICRSSessionProvider, that session. A failure in either setup path is printed and leaves the JWT
 * null, so nothing is written.
 */
package de.mibetix.pos.reporting;

import de.mibetix.bookclient.BookClient;
import de.mibetix.pos.db.beans.IReportTransaction;
import de.mibetix.pos.db.transactions.CRSBookSettings;
import de.mibetix.pos.interfaces.ICRSSessionProvider;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;
import java.util.LinkedHashMap;

import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.XMLPrintWriter;
import net.taldatec.util.DateUtils;
import net.rl.obj.json.transaction.ErrorMessage;
import net.rl.obj.json.transaction.IResponder;

public class GetCRSWorkStatistics extends TRead implements IReportTransaction {

	private static final long serialVersionUID = 1L;

	public GetCRSWorkStatistics(){
		setClient(false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void printXml(IResponder response, XMLPrintWriter out, LinkedHashMap<String, Object> parameters) throws TransactException, IOException {
		
		boolean isPlanet = response.getProperty("is-planet", new Boolean(false));
		
		// -- Params
		if (parameters.get("@DATE") == null) throw new TransactException(14, "no DATE");
		if (! (parameters.get("@DATE") instanceof Date)) throw new TransactException(14, "DATE not of Type Date");
		// Both dates are cut to day precision by DateUtils.stripTime; a missing or non-Date value
		// throws code 14.
		Date fromDt = DateUtils.stripTime((Date)parameters.get("@DATE")); 

		if (parameters.get("@TODATE") == null) throw new TransactException(14, "no TODATE");
		if (! (parameters.get("@TODATE") instanceof Date)) throw new TransactException(14, "TODATE not of Type Date");
		Date toDt = DateUtils.stripTime((Date)parameters.get("@TODATE")); 

		String jwt = null;
		BookClient bookClient = null;
		CRSBookSettings crsSettings = new CRSBookSettings();
		Integer tenantNo = response.getIntProperty("tenant-no", 0);

		if (isPlanet){

			// The planet path needs all three organisation numbers as Integer parameters; the
			// tenant number comes from the responder, with 0 as default.
			if (parameters.get("@COMPANY_NO") == null || ! (parameters.get("@COMPANY_NO") instanceof Integer)) throw new TransactException(14, "COMPANY_NO invalid");
			Integer companyNo = (Integer)parameters.get("@COMPANY_NO"); 
			
			if (parameters.get("@DEPARTMENT_NO") == null || ! (parameters.get("@DEPARTMENT_NO") instanceof Integer)) throw new TransactException(14, "DEPARTMENT_NO invalid");
			Integer departmentNo = (Integer)parameters.get("@DEPARTMENT_NO"); 

			if (parameters.get("@BUSINESSUNIT_NO") == null || ! (parameters.get("@BUSINESSUNIT_NO") instanceof Integer)) throw new TransactException(14, "BUSINESSUNIT_NO invalid");
			Integer businessunitNo = (Integer)parameters.get("@BUSINESSUNIT_NO"); 

			Connection c = null;
			
			try{
				// The connection is opened only for the settings read and is closed in finally,
				// before the remote call.
				String bookPosUrl = response.getProperty("book-pos-url");
				
				c = response.openConnection();

				crsSettings = crsSettings.getSettings(c, response.getCache(), tenantNo, companyNo, departmentNo, businessunitNo);	
					
				bookClient = new BookClient(bookPosUrl);
				// Logs in with the fixed user id and value from CRSBookSettings; if that login
				// throws, the JWT is null.
				jwt = this.requestBookPosLogin(bookClient, crsSettings);
			}
			catch (Exception e){
				e.printStackTrace();
			}
			finally{
				if (c != null) {
					try{
						c.close();
					}
					catch (Exception f){}
				}
			}
		}
		else{
		
			try{
				// Any exception here, such as a missing CRS property, is only printed; if it
				// happens before getBookJwt, jwt stays null. When the responder is not a session
				// provider, both jwt and bookClient stay null.
				crsSettings = crsSettings.getSettings(response);
				jwt = getBookJwt(response);
				bookClient = getBookClient(response);
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		de.mibetix.bookclient.BookClient.EmployeeWSResponse employeeWsResult = null;

		// Nothing is written when no JWT was obtained, when the call fails with IOException, or
		// when the statistics list is null or empty; an empty list writes no wrapper element
		// either.
		if (jwt != null){
			try{
				employeeWsResult = bookClient.posEmployeeWorkStatistics(jwt, crsSettings.getClientId(), crsSettings.getSaloonNo(), fromDt, toDt);
			}
			catch (IOException e){
				e.printStackTrace();
			}
			
			if (employeeWsResult != null) {
				if (employeeWsResult.employeeStatistics != null && employeeWsResult.employeeStatistics.size() > 0) {
					
					// Each statistic becomes one self-closing employee-statistic element inside a
					// single crs-work-statistics wrapper.
					out.print("<crs-work-statistics> ");
					for(de.mibetix.bookclient.BookClient.EmployeeStatistic child : employeeWsResult.employeeStatistics){
						out.print("<employee-statistic ");
						out.printAttribute("employee-id", child.employeeId);
						out.printAttribute("employee-no", child.employeeNo);
						out.printAttribute("employee-nm", child.employeeNm);
						out.printAttribute("worktime-in-hour", child.worktimeInHour);
						out.printAttribute("holidaytime-in-hour", child.holidaytimeInHour);
						out.printAttribute("othertime-in-hour", child.othertimeInHour);
						out.printAttribute("illtime-in-hour", child.illtimeInHour);
						out.print(" />");
					}
					out.print("</crs-work-statistics> ");
				}
			}
		}
	}

	/**
	 * Returns null when the settings are null or when login throws; the exception is caught and
	 * printed, not passed on.
	 */
	private String requestBookPosLogin(BookClient bookClient, CRSBookSettings crsSettings) throws IOException{
		
		String jwt = null;
		
		if (crsSettings != null){
			try {
				jwt = bookClient.login(crsSettings.getClientId(), crsSettings.getUser_id(), crsSettings.getPassword());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return jwt;
		}
		return jwt;
	}
	
	/**
	 * Returns null unless the responder implements ICRSSessionProvider.
	 */
	private BookClient getBookClient(IResponder responder){
		
		BookClient bookClient = null;
		
		if (responder instanceof ICRSSessionProvider){
			bookClient = ((ICRSSessionProvider)responder).getBookClient();
		}

		return bookClient;
	}
	
	/**
	 * Returns null unless the responder implements ICRSSessionProvider.
	 */
	private String getBookJwt(IResponder responder){
		
		String jwt = null;
		
		if (responder instanceof ICRSSessionProvider){
			jwt = ((ICRSSessionProvider)responder).getBookJWT();
		}

		return jwt;
	}
	
	@SuppressWarnings("unused") 
	private class CrsLoginResult{
		String crsSessionId;
		ErrorMessage errMsg;
	}

	/**
	 * Only printXml produces output; this variant always returns null.
	 */
	@Override
	public String createXml(IResponder response, LinkedHashMap<String, Object> parameters) throws TransactException {
		return null;
	}
}

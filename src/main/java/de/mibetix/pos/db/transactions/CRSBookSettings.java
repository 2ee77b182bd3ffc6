/*
 * Loads a booking-server client id and saloon number for a business unit and keeps them, with a
 * server URL, on the instance. Each getSettings overload fills the fields and returns this, so
 * callers chain it onto a new instance. The property-map overloads look up the keys CRS_Client_Id
 * and CRS_Saloon_No and throw a TransactException with code -1 when either is missing. Two
 * overloads first fetch that map through TReadBusinessUnitProperties: one through the responder's
 * agent, the other directly on a given connection and cache. Only the responder overload and the
 * explicit-value overload set the URL.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.BusinessunitProperty;

import java.sql.Connection;
import java.util.HashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.IResponder;

public class CRSBookSettings {

	private Integer clientId;
	private Integer saloonNo;
	private String url;
	private String password;
	private String user_id;
	
	public Integer getClientId() {
		return clientId;
	}
	
	public Integer getSaloonNo() {
		return saloonNo;
	}
	
	public String getURL() {
		return url;
	}

	/**
	 * Reads the four organisation numbers from the responder, each defaulting to 0, and runs the
	 * property read through executeAgent. The URL comes from the book-pos-url property and is an
	 * empty string when that property is unset. A property value that is not an integer makes
	 * Integer.valueOf throw NumberFormatException, which is not a TransactException.
	 */
	public CRSBookSettings getSettings(IResponder response) throws TransactException{
		
		TReadBusinessUnitProperties readProperties = new TReadBusinessUnitProperties();
		readProperties.setTenantNo(response.getIntProperty("tenant-no", 0));
		readProperties.setCompanyNo(response.getIntProperty("company-no", 0));
		readProperties.setDepartmentNo(response.getIntProperty("department-no", 0));
		readProperties.setBusinessUnitNo(response.getIntProperty("businessunit-no", 0));
		@SuppressWarnings("unchecked")
		HashMap<String, BusinessunitProperty> properties = (HashMap<String, BusinessunitProperty>)response.executeAgent(readProperties);

		// Client id is checked before saloon number, so when both are missing the error names the
		// client id; when only the saloon check fails, clientId has already been assigned.
		if (properties.get("CRS_Client_Id") != null){
			clientId = Integer.valueOf(properties.get("CRS_Client_Id").getPropertyValue());
		}
		else {
			throw new TransactException(-1, "no CRS_Client_Id given");
		}
		if (properties.get("CRS_Saloon_No") != null){
			saloonNo = Integer.valueOf(properties.get("CRS_Saloon_No").getPropertyValue());
		}
		else {
			throw new TransactException(-1, "no CRS_Saloon_No given");
		}
		
		url = response.getProperty("book-pos-url", "");
		
		return this;
	}

	/**
	 * Stores all three values as given, with no checks; null values are kept as they are.
	 */
	public CRSBookSettings getSettings(Integer clientId, Integer saloonNo, String url) {
		
		this.clientId = clientId;
		this.saloonNo = saloonNo;
		this.url = url;
		return this;
	}

	/**
	 * Same checks as the other map readers, but it takes an already loaded map and leaves url
	 * untouched, so a URL set earlier survives.
	 */
	@SuppressWarnings("unchecked")
	public CRSBookSettings getSettings(HashMap<String, BusinessunitProperty> properties) throws TransactException{

		if (properties.get("CRS_Client_Id") != null){
			clientId = Integer.valueOf(properties.get("CRS_Client_Id").getPropertyValue());
		}
		else {
			throw new TransactException(-1, "no CRS_Client_Id given");
		}
		if (properties.get("CRS_Saloon_No") != null){
			saloonNo = Integer.valueOf(properties.get("CRS_Saloon_No").getPropertyValue());
		}
		else {
			throw new TransactException(-1, "no CRS_Saloon_No given");
		}
		
		return this;
	}

	/**
	 * Runs the property read synchronously on the caller's connection and cache; the connection is
	 * not closed here.
	 */
	@SuppressWarnings("unchecked")
	public CRSBookSettings getSettings(Connection c, Cache cache, Integer tenantNo, Integer companyNo, Integer departmentNo, Integer businessunitNo) throws TransactException{
		
		TReadBusinessUnitProperties readProperties = new TReadBusinessUnitProperties();
		readProperties.setTenantNo(tenantNo);
		readProperties.setCompanyNo(companyNo);
		readProperties.setDepartmentNo(departmentNo);
		readProperties.setBusinessUnitNo(businessunitNo);
		HashMap<String, BusinessunitProperty> properties = (HashMap<String, BusinessunitProperty>)readProperties.executeSQL(c, cache);

		if (properties.get("CRS_Client_Id") != null){
			clientId = Integer.valueOf(properties.get("CRS_Client_Id").getPropertyValue());
		}
		else {
			throw new TransactException(-1, "no CRS_Client_Id given");
		}
		if (properties.get("CRS_Saloon_No") != null){
			saloonNo = Integer.valueOf(properties.get("CRS_Saloon_No").getPropertyValue());
		}
		else {
			throw new TransactException(-1, "no CRS_Saloon_No given");
		}
		
		return this;
	}

	public String getPassword() {
		
		return "CHANGE_ME";
	}
	
	/**
	 * Returns a fixed user id for the booking-server login, whatever settings have been loaded.
	 */
	public String getUser_id() {
		
		return "pos";
	}
	
}

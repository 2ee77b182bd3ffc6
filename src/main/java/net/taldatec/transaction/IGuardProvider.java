/*
 * Declares a serializable, getter-only contract that supplies string codes, a PDF URL and a tenant
 * number.
 */
package net.taldatec.transaction;

import java.io.Serializable;

public interface IGuardProvider extends Serializable {
	
	public String getPdfPubUrl();
	
	public String getPosUid();
	
	public String getCustomerCd();
	
	public String getSiteCd();
	
	public String getStationCd();
	
	/**
	 * Boxed Integer, so implementations can return null instead of a number.
	 */
	public Integer getTenantNo();
	
	public String getPosCd();
	
}

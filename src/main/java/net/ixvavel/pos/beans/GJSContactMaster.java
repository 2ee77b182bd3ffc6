package net.ixvavel.pos.beans;

import de.mibetix.pos.beans.ContactMaster;

import java.io.Serializable;

/**
 * Serializable copy of a ContactMaster: the local contact that carries a master code.
 */
public class GJSContactMaster implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer tenantNo;

	private Integer contactNo;

	private String masterCd;

	private Long updateCnt;

	/**
	 * Overwrites every field of this instance, even with nulls from contactMaster.
	 */
	public void setContactMasterValues(ContactMaster contactMaster) {
		this.tenantNo = contactMaster.getTenantNo();
		this.contactNo = contactMaster.getContactNo();
		this.masterCd = contactMaster.getMasterCd();
		this.updateCnt = contactMaster.getUpdateCnt();
	}
}

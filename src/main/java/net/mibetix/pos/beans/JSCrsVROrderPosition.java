/*
 * Represents one position of an order, built either from an XML element named order-position or
 * from a BookClient.PosOrderPosition. The XML constructor fills only the begin time, id, duration,
 * item names and blocker flag, each only when its attribute is present. The PosOrderPosition
 * constructor also fills the package, employee and mate fields but leaves beginTs null. Neither
 * constructor sets employeeId or invisibleToCustomer; setters fill those and other fields later.
 */
package net.mibetix.pos.beans;

import de.mibetix.bookclient.BookClient;
import de.mibetix.xml.client.XMLElement;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class JSCrsVROrderPosition implements Serializable {
	private static final long serialVersionUID = 1L;
	private Date beginTs;
	private Integer crsOrderPositionId;
	private Long durationMillis;
	private String employeeNm;
	private String itemNm;
	private String itemOnlineNm;
	private Integer employeeId;
	private Boolean employeeBlocker;
	private Boolean invisibleToCustomer;
	private Integer mateNo;
	private String mateNm;
	private Integer packageItemNo;
	private String packageItemNm;
	private Boolean itemBlocker;
	/**
	 * Primitive, so it stays false when no blocker value arrives; itemBlocker is the boxed
	 * counterpart that may stay null.
	 */
	private boolean blocker;

	public JSCrsVROrderPosition(XMLElement xmlOrderPosition) {
		// Same timestamp pattern as the order constructor, parsed in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		// Any other element name leaves all fields at their defaults, including a null position
		// id.
		if (xmlOrderPosition.getQname().equals("order-position")) {
			LinkedHashMap<String, String> xmlOrderPositionAttributes = xmlOrderPosition.getAttributes();
			if (xmlOrderPositionAttributes.get("begin-ts") != null) {
				try {
					this.beginTs = sdf.parse(xmlOrderPositionAttributes.get("begin-ts"));
				} catch (ParseException e) {
					// A malformed begin-ts is printed and ignored, leaving beginTs null.
					e.printStackTrace();
				}
			}
			if (xmlOrderPositionAttributes.get("order-position-id") != null) {
				// A missing attribute is tolerated, but non-numeric text makes new Integer throw
				// NumberFormatException.
				this.crsOrderPositionId = new Integer(xmlOrderPositionAttributes.get("order-position-id"));
			}
			if (xmlOrderPositionAttributes.get("duration-millis") != null) {
				this.durationMillis = new Long(xmlOrderPositionAttributes.get("duration-millis"));
			}
			if (xmlOrderPositionAttributes.get("item-nm") != null) {
				this.itemNm = xmlOrderPositionAttributes.get("item-nm");
			}
			if (xmlOrderPositionAttributes.get("item-online-nm") != null) {
				this.itemOnlineNm = xmlOrderPositionAttributes.get("item-online-nm");
			}
			if (xmlOrderPositionAttributes.get("blocker") != null) {
				// Only the exact text 1 counts as true; values such as true or yes give false.
				this.blocker = xmlOrderPositionAttributes.get("blocker").equals("1") ? true : false;
			}

		}
	}
	
	public JSCrsVROrderPosition(BookClient.PosOrderPosition posOrderPosition){
		// This source supplies no begin time on this path, so beginTs is always null here.
		this.beginTs = null;
		this.crsOrderPositionId = posOrderPosition.positionId;
		this.durationMillis = posOrderPosition.durationMs;
		this.itemNm = posOrderPosition.itemNm;
		this.itemOnlineNm = posOrderPosition.itemOnlineNm;
		this.packageItemNm = posOrderPosition.packageItemNm;
		this.packageItemNo = posOrderPosition.packageItemNo;
		this.itemBlocker = posOrderPosition.itemBlocker;
		this.employeeBlocker = posOrderPosition.employeeBlocker;
		this.employeeNm = posOrderPosition.employeeNm;
		this.mateNo = posOrderPosition.mateNo;
		this.mateNm = posOrderPosition.mateNm;
		// blocker and itemBlocker take the same source value here, whereas the XML path sets only
		// blocker.
		this.blocker = posOrderPosition.itemBlocker;
	}

	public Date getBeginTs() {
		return beginTs;
	}

	public Integer getCrsOrderPositionId() {
		return crsOrderPositionId;
	}

	public Long getDurationMillis() {
		return durationMillis;
	}

	public String getEmployeeNm() {
		return employeeNm;
	}

	public String getItemNm() {
		return itemNm;
	}

	public String getItemOnlineNm() {
		return itemOnlineNm;
	}

	public boolean isBlocker() {
		return blocker;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(Integer employeeId) {
		this.employeeId = employeeId;
	}

	public Boolean getEmployeeBlocker() {
		return employeeBlocker;
	}

	public void setEmployeeBlocker(Boolean employeeBlocker) {
		this.employeeBlocker = employeeBlocker;
	}

	public Boolean getInvisibleToCustomer() {
		return invisibleToCustomer;
	}

	public void setInvisibleToCustomer(Boolean invisibleToCustomer) {
		this.invisibleToCustomer = invisibleToCustomer;
	}

	public Integer getMateNo() {
		return mateNo;
	}

	public void setMateNo(Integer mateNo) {
		this.mateNo = mateNo;
	}

	public String getMateNm() {
		return mateNm;
	}

	public void setMateNm(String mateNm) {
		this.mateNm = mateNm;
	}

	public Integer getPackageItemNo() {
		return packageItemNo;
	}

	public void setPackageItemNo(Integer packageItemNo) {
		this.packageItemNo = packageItemNo;
	}

	public String getPackageItemNm() {
		return packageItemNm;
	}

	public void setPackageItemNm(String packageItemNm) {
		this.packageItemNm = packageItemNm;
	}

	public Boolean getItemBlocker() {
		return itemBlocker;
	}

	public void setItemBlocker(Boolean itemBlocker) {
		this.itemBlocker = itemBlocker;
	}

	public void setEmployeeNm(String employeeNm) {
		this.employeeNm = employeeNm;		
	}

}

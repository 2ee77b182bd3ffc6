/*
 * Builds one order, with its customer and its positions, from either an XML element named order or
 * a BookClient.PosOrder. The XML constructor reads each attribute only when it is present and
 * parses timestamps with the pattern yyyy.MM.dd HH:mm:ss.SSS, while the PosOrder constructor
 * copies fields directly. Both build positions through the matching JSCrsVROrderPosition
 * constructor and store them in a TreeMap, so iteration follows ascending position id. Neither
 * constructor sets the customer master, contact master or unselectable flag; callers attach those
 * afterwards through setters.
 */
package net.mibetix.pos.beans;

import de.mibetix.bookclient.BookClient;
import de.mibetix.xml.client.XMLElement;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import net.taldatec.util.Utils;
import net.ixvavel.pos.beans.GJSContactMaster;
import net.ixvavel.pos.beans.GJSCustomerMaster;

public class JSCrsVROrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private Date beginTs;
	private Integer crsOrderId;
	/**
	 * Keyed by crsOrderPositionId: a later position with the same id replaces the earlier one, and
	 * with natural ordering a TreeMap rejects a null key, so putting a position without an id
	 * throws.
	 */
	private TreeMap<Integer, JSCrsVROrderPosition> crsOrderPositions = new TreeMap<Integer, JSCrsVROrderPosition>();
	private JSCrsCustomer crsCustomer;
	private Boolean orderDone;
	private String orderText;
	private GJSCustomerMaster customerMaster;
	private GJSContactMaster contactMaster;
	private String employeeNames;
	private boolean isCustomerUnselectable;
	private String preauthId;
	private Double preautAmount;
	private String preauthCurrency;
	private Date preauthOrderTs;
	private String promoCode;

	public JSCrsVROrder(XMLElement xmlOrder) {
		// A new formatter on each construction; it parses in the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		// Any other element name leaves every field null, with no customer and an empty position
		// map.
		if (xmlOrder.getQname().equals("order")) {
			LinkedHashMap<String, String> orderAttributes = xmlOrder.getAttributes();
			this.crsCustomer = new JSCrsCustomer(new CreateJSCRSCustomerByOrder(orderAttributes));
			if (orderAttributes.get("begin-ts") != null) {
				try {
					// A malformed begin-ts is printed and skipped, leaving beginTs null instead of
					// failing construction.
					this.beginTs = sdf.parse(orderAttributes.get("begin-ts"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (orderAttributes.get("order-text") != null) {
				this.orderText = orderAttributes.get("order-text");
			}
			if (orderAttributes.get("is-order-done") != null) {
				// new Boolean(String) yields true only for the text true, ignoring case; any other
				// text gives false.
				this.orderDone = new Boolean(orderAttributes.get("is-order-done"));
			}
			if (orderAttributes.get("employee-names") != null) {
				this.employeeNames = orderAttributes.get("employee-names");
			}
			if (orderAttributes.get("order-preauth-order-ts") != null) {
				try {
					this.preauthOrderTs = sdf.parse(orderAttributes.get("order-preauth-order-ts"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (orderAttributes.get("order-preauth-amount") != null) {
				// Unlike the timestamps, a non-numeric amount is not caught, so
				// NumberFormatException leaves the constructor.
				this.preautAmount = Double.parseDouble(orderAttributes.get("order-preauth-amount"));
			}
			if (orderAttributes.get("order-preauth-id") != null) {
				this.preauthId = orderAttributes.get("order-preauth-id");
			}
			if (orderAttributes.get("order-preauth-currency") != null) {
				this.preauthCurrency = orderAttributes.get("order-preauth-currency");
			}
			// The trimmed value is what Utils.isEmptyOrNull tests, but the code stored is the
			// untrimmed attribute, so " ABC " keeps its spaces.
			if (orderAttributes.get("promo-code") != null && !Utils.isEmptyOrNull(orderAttributes.get("promo-code").trim())) {
				this.setPromoCode(orderAttributes.get("promo-code"));
			}
			// order-id has no presence check; new Integer throws NumberFormatException if it is
			// missing or not numeric.
			this.crsOrderId = new Integer(xmlOrder.getAttributes().get("order-id"));
			// Every child element becomes a position, whatever its name.
			Iterator<XMLElement> positionIterator = xmlOrder.getChildren().iterator();
			while (positionIterator.hasNext()) {
				JSCrsVROrderPosition jsCrsVROrderPosition = new JSCrsVROrderPosition(positionIterator.next());
				this.crsOrderPositions.put(jsCrsVROrderPosition.getCrsOrderPositionId(), jsCrsVROrderPosition);
			}
		}
	}

	public JSCrsVROrder(BookClient.PosOrder posOrder) {
		this.crsOrderId = posOrder.orderId;
		this.beginTs = posOrder.orderBegin;
		this.orderText = posOrder.orderTxt;
		this.orderDone = posOrder.done;
		this.employeeNames = posOrder.employeeNames;
		this.preauthOrderTs = posOrder.orderPreauthTs;
		this.preautAmount = posOrder.orderPreauthAmount;
		this.preauthId = posOrder.orderPreauthId;
		this.preauthCurrency = posOrder.orderPreauthCurrencyCd;
		// Unlike the XML path, promoCd is stored as received, including null or blank.
		this.setPromoCode(posOrder.promoCd);

		this.crsCustomer = new JSCrsCustomer(new CreateJSCRSCustomerByOrder(posOrder));

		// A null positions list leaves the map empty.
		if (posOrder.positions != null) {
			Iterator<BookClient.PosOrderPosition> positionIterator = posOrder.positions.iterator();
			while (positionIterator.hasNext()) {
				JSCrsVROrderPosition jsCrsVROrderPosition = new JSCrsVROrderPosition(positionIterator.next());
				this.crsOrderPositions.put(jsCrsVROrderPosition.getCrsOrderPositionId(), jsCrsVROrderPosition);
			}
		}
	}

	public Date getBeginTs() {
		return beginTs;
	}

	public Integer getCrsOrderId() {
		return crsOrderId;
	}

	public TreeMap<Integer, JSCrsVROrderPosition> getCrsOrderPositions() {
		return crsOrderPositions;
	}

	public JSCrsCustomer getCrsCustomer() {
		return crsCustomer;
	}

	public String getOrderText() {
		return orderText;
	}

	public Boolean getOrderDone() {
		return orderDone;
	}

	public void setCustomerMaster(GJSCustomerMaster jsCustomerMaster) {
		this.customerMaster = jsCustomerMaster;
	}

	public GJSCustomerMaster getCustomerMaster() {
		return customerMaster;
	}

	public String getEmployeeNames() {
		return employeeNames;
	}

	public GJSContactMaster getContactMaster() {
		return contactMaster;
	}

	public void setContactMaster(GJSContactMaster contactMaster) {
		this.contactMaster = contactMaster;
	}

	public boolean isCustomerUnselectable() {
		return isCustomerUnselectable;
	}

	public void setCustomerUnselectable(boolean isCustomerUnselectable) {
		this.isCustomerUnselectable = isCustomerUnselectable;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

}

/*
 * Holds application-wide settings as a mutable bean: a set of boolean switches, two optional
 * inactivity timeouts and two free-form mode strings, each with its own getter and setter. No
 * method checks, converts or derives anything, so every value reads back exactly as last set.
 * Booleans start false, and the Integer and String fields start null until a setter is called.
 */
package net.mibetix.pos.beans;

/**
 * Has only the implicit no-argument constructor, so a new instance has every switch off and is
 * filled field by field through the setters.
 */
public class JSApplicationSetting {
	
	public static String ITEM_MODE_ONLY_CONSULTING = "ONLY_CONSULTING";
	public static String ITEM_MODE_ONLY_OPERATING = "ONLY_OPERATING";
	public static String ITEM_MODE_BOTH = "BOTH";

	/**
	 * Like every primitive boolean here it cannot be null, so a switch that was never set and a
	 * switch set to off look the same to readers.
	 */
	private boolean enableSerialCardOption;

	private boolean salesCustomerDetailOpenOnPageLoad;

	/* Aktiviert Schnelleingabe ohne Enter */
	private boolean scanableFastInputs;

	/**
	 * The field keeps the is prefix, but its accessors are isPlanet() and setPlanet(...), so
	 * bean-based tools see the property under the name planet, not isPlanet.
	 */
	private boolean isPlanet;

	/* Deaktiviert Liquidität nach Zahlung - Prüfung */
	private boolean disableImmediateCashDifference;

	/* Activates CRS Booking Tab and features */
	private boolean hasCrs;

	/* Setzt den Fokus auf die Kartennummer wenn Note-Check */
	private boolean focusCardOnNoteSearch;

	/* Exakte Suche nach Artikeln */
	private boolean strictSearch;

	private boolean voucherForVoucherOverpay;

	private boolean bookOnCreditDeactivated;

	/* Deaktiviert Druck über System-Dialog beim Voucher drucken */
	private boolean enableDirectReportPrint;

	/* Verwendung von Voucherkarten-Nummern */
	private boolean usesVoucherCards;

	/* Aktiviert ein manuelles nachladen des Article-Tree */
	private boolean enableItemTreeReload;

	/* Blendet die Suche nach Referenznummer im Kunden aus */
	private boolean disableCentralContactSearch;

	/* Muss eine Kondition haben */
	private boolean mustHaveConditionOnCustomerCreation;

	/**
	 * This and the other uncommented switches follow one pattern: a plain flag with a matching
	 * is/set pair further down and no logic of its own.
	 */
	private boolean noEmployeeOnTreatmentCreation;

	private boolean salesPaymentTransferDeactivated;

	private boolean enableStrictSearchOnCombobox;

	/* Online Payment aktiviert */
	private boolean enableOnlinePayment;

	private boolean enableEcCashSumCheck;

	private boolean enableTipModule;

	/* Blendet die Barzahlung aus */
	private boolean hideCashPayment;

	/**
	 * Defaults to false like the other switches; nothing in this class ties it to any other
	 * setting.
	 */
	private boolean bookedArchive;

	private boolean showSenzeraPopUp;

	private boolean commissionRevInDashboard;

	/**
	 * Boxed Integer rather than int, so null, the starting value, stays distinct from an explicit
	 * 0; no range check happens here, so zero or negative values are stored as given.
	 */
	private Integer logoutAfterMinutesInactivity;

	/**
	 * Kept apart from logoutAfterMinutesInactivity: neither setter compares the two, so nothing
	 * here forces one value to be larger than the other.
	 */
	private Integer completeLogoutAfterMinutesInactivity;

	/**
	 * Stored as given, with no check against the ITEM_MODE_* constants above; null until
	 * setServiceMode is called.
	 */
	private String serviceMode;

	/**
	 * Handled like serviceMode: any string, or null, is kept unchanged.
	 */
	private String productMode;

	public boolean isEnableTipModule() {
		return enableTipModule;
	}

	public void setEnableTipModule(boolean enableTipModule) {
		this.enableTipModule = enableTipModule;
	}

	public boolean isHideCashPayment() {
		return hideCashPayment;
	}

	public void setHideCashPayment(boolean hideCashPayment) {
		this.hideCashPayment = hideCashPayment;
	}

	public boolean isMustHaveConditionOnCustomerCreation() {
		return mustHaveConditionOnCustomerCreation;
	}

	public void setMustHaveConditionOnCustomerCreation(boolean mustHaveConditionOnCustomerCreation) {
		this.mustHaveConditionOnCustomerCreation = mustHaveConditionOnCustomerCreation;
	}

	public boolean isNoEmployeeOnTreatmentCreation() {
		return noEmployeeOnTreatmentCreation;
	}

	public void setNoEmployeeOnTreatmentCreation(boolean noEmployeeOnTreatmentCreation) {
		this.noEmployeeOnTreatmentCreation = noEmployeeOnTreatmentCreation;
	}

	public boolean isBookOnCreditDeactivated() {
		return bookOnCreditDeactivated;
	}

	public void setBookOnCreditDeactivated(boolean bookOnCreditDeactivated) {
		this.bookOnCreditDeactivated = bookOnCreditDeactivated;
	}

	public boolean isVoucherForVoucherOverpay() {
		return voucherForVoucherOverpay;
	}

	public void setVoucherForVoucherOverpay(boolean voucherForVoucherOverpay) {
		this.voucherForVoucherOverpay = voucherForVoucherOverpay;
	}

	public boolean isStrictSearch() {
		return strictSearch;
	}

	public void setStrictSearch(boolean strictSearch) {
		this.strictSearch = strictSearch;
	}

	public boolean isFocusCardOnNoteSearch() {
		return focusCardOnNoteSearch;
	}

	public void setFocusCardOnNoteSearch(boolean focusCardOnNoteSearch) {
		this.focusCardOnNoteSearch = focusCardOnNoteSearch;
	}

	/**
	 * With the is prefix added to hasCrs, bean introspection names this property hasCrs.
	 */
	public boolean isHasCrs() {
		return hasCrs;
	}

	public void setHasCrs(boolean hasCrs) {
		this.hasCrs = hasCrs;
	}

	public boolean isDisableImmediateCashDifference() {
		return disableImmediateCashDifference;
	}

	public void setDisableImmediateCashDifference(boolean disableImmediateCashDifference) {
		this.disableImmediateCashDifference = disableImmediateCashDifference;
	}

	public boolean isPlanet() {
		return isPlanet;
	}

	/**
	 * The parameter has the same name as the field, so the assignment needs this to reach the
	 * field.
	 */
	public void setPlanet(boolean isPlanet) {
		this.isPlanet = isPlanet;
	}

	public boolean isEnableSerialCardOption() {
		return enableSerialCardOption;
	}

	public void setEnableSerialCardOption(boolean enableSerialCardOption) {
		this.enableSerialCardOption = enableSerialCardOption;
	}

	public boolean isSalesCustomerDetailOpenOnPageLoad() {
		return salesCustomerDetailOpenOnPageLoad;
	}

	public void setSalesCustomerDetailOpenOnPageLoad(boolean salesCustomerDetailOpenOnPageLoad) {
		this.salesCustomerDetailOpenOnPageLoad = salesCustomerDetailOpenOnPageLoad;
	}

	public boolean isScanableFastInputs() {
		return scanableFastInputs;
	}

	public void setScanableFastInputs(boolean scanableFastInputs) {
		this.scanableFastInputs = scanableFastInputs;
	}

	public boolean isEnableDirectReportPrint() {
		return enableDirectReportPrint;
	}

	public void setEnableDirectReportPrint(boolean enableDirectReportPrint) {
		this.enableDirectReportPrint = enableDirectReportPrint;
	}

	public boolean isUsesVoucherCards() {
		return usesVoucherCards;
	}

	public void setUsesVoucherCards(boolean usesVoucherCards) {
		this.usesVoucherCards = usesVoucherCards;
	}

	public boolean isEnableItemTreeReload() {
		return enableItemTreeReload;
	}

	public void setEnableItemTreeReload(boolean enableItemTreeReload) {
		this.enableItemTreeReload = enableItemTreeReload;
	}

	public boolean isDisableCentralContactSearch() {
		return disableCentralContactSearch;
	}

	public void setDisableCentralContactSearch(boolean disableCentralContactSearch) {
		this.disableCentralContactSearch = disableCentralContactSearch;
	}

	public boolean isEnableStrictSearchOnCombobox() {
		return enableStrictSearchOnCombobox;
	}

	public void setEnableStrictSearchOnCombobox(boolean enableStrictSearchOnCombobox) {
		this.enableStrictSearchOnCombobox = enableStrictSearchOnCombobox;
	}

	public boolean isSalesPaymentTransferDeactivated() {
		return salesPaymentTransferDeactivated;
	}

	public void setSalesPaymentTransferDeactivated(boolean salesPaymentTransferDeactivated) {
		this.salesPaymentTransferDeactivated = salesPaymentTransferDeactivated;
	}

	public boolean isEnableOnlinePayment() {
		return enableOnlinePayment;
	}

	public void setEnableOnlinePayment(boolean enableOnlinePayment) {
		this.enableOnlinePayment = enableOnlinePayment;
	}

	public boolean isEnableEcCashSumCheck() {
		return enableEcCashSumCheck;
	}

	public void setEnableEcCashSumCheck(boolean enableEcCashSumCheck) {
		this.enableEcCashSumCheck = enableEcCashSumCheck;
	}

	public String getServiceMode() {
		return serviceMode;
	}

	public void setServiceMode(String serviceMode) {
		this.serviceMode = serviceMode;
	}

	public String getProductMode() {
		return productMode;
	}

	public void setProductMode(String productMode) {
		this.productMode = productMode;
	}

	public boolean isBookedArchive() {
		return bookedArchive;
	}

	public void setBookedArchive(boolean bookedArchive) {
		this.bookedArchive = bookedArchive;
	}

	public boolean isShowSenzeraPopUp() {
		return showSenzeraPopUp;
	}

	public void setShowSenzeraPopUp(boolean showSenzeraPopUp) {
		this.showSenzeraPopUp = showSenzeraPopUp;
	}

	public boolean isCommissionRevInDashboard() {
		return commissionRevInDashboard;
	}

	public void setCommissionRevInDashboard(boolean commissionRevInDashboard) {
		this.commissionRevInDashboard = commissionRevInDashboard;
	}

	/**
	 * May return null when never set, so a caller that unboxes it to int must check for null
	 * first.
	 */
	public Integer getLogoutAfterMinutesInactivity() {
		return logoutAfterMinutesInactivity;
	}

	public void setLogoutAfterMinutesInactivity(Integer logoutAfterMinutesInactivity) {
		this.logoutAfterMinutesInactivity = logoutAfterMinutesInactivity;
	}

	/**
	 * Also null until set; read it independently of the plain logout timeout.
	 */
	public Integer getCompleteLogoutAfterMinutesInactivity() {
		return completeLogoutAfterMinutesInactivity;
	}

	public void setCompleteLogoutAfterMinutesInactivity(Integer completeLogoutAfterMinutesInactivity) {
		this.completeLogoutAfterMinutesInactivity = completeLogoutAfterMinutesInactivity;
	}

}

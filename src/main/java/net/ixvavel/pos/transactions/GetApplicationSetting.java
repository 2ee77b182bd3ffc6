/*
 * Builds one JSApplicationSetting bean of client feature settings and responds with it wrapped in
 * a JSResult. executeSql fills the bean in a fixed order. First come the planet and serial-card
 * flags from responder properties and CardsWorker. Next are the business-unit flags, read through
 * the rating engine when the responder offers one. Last come the product and service modes, read
 * from the department properties of the current PosContext. Each helper gets the bean and returns
 * that same instance, so later steps add to what earlier ones set rather than replacing it.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.BusinessunitProperty;
import de.mibetix.pos.beans.DepartmentProperty;
import de.mibetix.pos.db.beans.PosContext;
import de.mibetix.pos.db.transactions.TReadDepartmentProperties;
import de.mibetix.pos.rating.IRatingEngineProvider;
import de.mibetix.pos.rating.PosRatingEngine;
import de.mibetix.pos.worker.CardsWorker;

import java.sql.Connection;
import java.util.HashMap;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.AbstractJsonSqlTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.JSResult;
import net.mibetix.pos.beans.JSApplicationSetting;

public class GetApplicationSetting extends AbstractJsonSqlTransaction {

  private static final long serialVersionUID = 1L;
  /**
   * Only stored and returned through the getter and setter; nothing else in this class reads it.
   */
  private String sessionHash;

  /**
   * Declares that this transaction is only run within a session.
   */
  public boolean requiresSession() {
    return true;
  }

  public String getSessionHash() {
    return sessionHash;
  }

  public void setSessionHash(String sessionHash) {
    this.sessionHash = sessionHash;
  }

  public GetApplicationSetting() {

  }

  /**
   * The bean is passed from step to step, and the department step runs in every case, even without
   * planet or rating engine. A TransactException from the department read does not stop the
   * response; any other exception leaves this method before respond is called.
   */
  public void executeSql(Session session, IResponder response, Connection c) throws Exception {

    // Supplies the tenant, company and department numbers that addDepartmentSettings uses to
    // select department properties.
    PosContext posContext = PosContext.getInstance(response);
    
    JSResult jsResult = new JSResult();
    JSApplicationSetting jsApplicationSetting = new JSApplicationSetting();
    CardsWorker cw = new CardsWorker();
    // Stays false unless the planet branch runs, so without planet the serial card option is
    // always reported as disabled.
    boolean hasConditionWithSerialNumber = false;

    // A missing "has-planet" property counts as false.
    boolean isPlanet = response.getProperty("has-planet", new Boolean(false));
    if (isPlanet) {
      // The tenant number falls back to 1 when "tenant-no" is not set.
      cw.setTenantNo(response.getIntProperty("tenant-no", 1));
      // The serial card option below depends only on this result; the database is only queried in
      // the planet case.
      hasConditionWithSerialNumber = cw.hasConditionsWithSerialNumber(c, response.getCache());
      jsApplicationSetting.setPlanet(new Boolean(true));
    }
    else {
      jsApplicationSetting.setPlanet(new Boolean(false));
    }
    
    if (hasConditionWithSerialNumber) {
      jsApplicationSetting.setEnableSerialCardOption(new Boolean(true));
    }
    else {
      jsApplicationSetting.setEnableSerialCardOption(new Boolean(false));
    }

    // Without a rating engine none of the business-unit setters are called, so those fields of the
    // bean keep whatever value the bean starts with.
    if (response instanceof IRatingEngineProvider) {
      PosRatingEngine ratingEngine = ((IRatingEngineProvider) response).getRatingEngine();
      if (ratingEngine != null) {
        jsApplicationSetting = setBusinessunitProperties(ratingEngine, jsApplicationSetting);
      }
    }          

    // Runs whether or not the business-unit step ran, and always after it.
    jsApplicationSetting = addDepartmentSettings(c, response.getCache(), posContext, jsApplicationSetting);

    jsResult.setData(jsApplicationSetting);
    response.respond(jsResult);
  }
  
  /**
   * Reads every department property for the PosContext's tenant, company and department, and takes
   * only PRODUCT_MODE and SERVICE_MODE from the result. The connection and cache are those passed
   * to executeSql.
   */
  private JSApplicationSetting addDepartmentSettings(Connection c, Cache cache, PosContext posContext, JSApplicationSetting jsApplicationSetting) {
    
    TReadDepartmentProperties tRead = new TReadDepartmentProperties();
    tRead.setTenantNo(posContext.getTenantNo());
    tRead.setCompanyNo(posContext.getCompanyNo());
    tRead.setDepartmentNo(posContext.getDepartmentNo()); 
    
    try {
      // The read result is cast to a map keyed by property name. A null result would make the get
      // below throw a NullPointerException, which this catch does not handle.
      @SuppressWarnings("unchecked")
      HashMap<String, DepartmentProperty> departmentProperties = (HashMap<String, DepartmentProperty>) tRead.executeSQL(c, cache);
      
      // A missing key gives "NONE". A present key gives its value as stored, untrimmed; for
      // example, a stored " SHOP" is sent with its leading space.
      DepartmentProperty dp = departmentProperties.get("PRODUCT_MODE");
      if (dp != null)
        jsApplicationSetting.setProductMode(dp.getPropertyValue());
      else
        jsApplicationSetting.setProductMode("NONE");

      dp = departmentProperties.get("SERVICE_MODE");
      if (dp != null)
        jsApplicationSetting.setServiceMode(dp.getPropertyValue());
      else
        jsApplicationSetting.setServiceMode("NONE");
      
      
    } catch (TransactException e) {
			// After a TransactException, the stack trace is printed and the bean is still
			// returned. Product and service mode then stay unset if the read itself failed.
			e.printStackTrace();
		}
    
    return jsApplicationSetting;
  }

  /**
   * Maps business-unit properties to bean fields, one property per field, and returns the bean it
   * was given. Most flags are true only when the property exists, has a value, and its trimmed
   * value equals "1" ignoring case. Everything else gives false: a missing property, a null value,
   * "0", "true" or "yes". For example, " 1 " gives true. Two fields follow other rules:
   * CRS_Client_Id and Search_Items. The two inactivity timeouts are parsed as whole minutes.
   */
  public JSApplicationSetting setBusinessunitProperties(PosRatingEngine ratingEngine, JSApplicationSetting jsApplicationSetting) {
    BusinessunitProperty bp;
    bp = ratingEngine.getBusinessunitProperty("Sales_Customer_Details_Open_On_Pageload");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
      jsApplicationSetting.setSalesCustomerDetailOpenOnPageLoad(new Boolean(true));
    }
    else {
      jsApplicationSetting.setSalesCustomerDetailOpenOnPageLoad(new Boolean(false));
    }
    
    bp = ratingEngine.getBusinessunitProperty("Scanable_FastInputs");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
      jsApplicationSetting.setScanableFastInputs(new Boolean(true));
    }
    else {
      jsApplicationSetting.setScanableFastInputs(new Boolean(false));
    }

    bp = ratingEngine.getBusinessunitProperty("CRS_Client_Id");
    // True for any non-blank trimmed value other than exactly "0". For example, "42" and "00" give
    // true, while "", "  " and " 0 " give false.
    if (bp != null && bp.getPropertyValue() != null && bp.getPropertyValue().trim().length() > 0 && !bp.getPropertyValue().trim().equals("0")) {
      jsApplicationSetting.setHasCrs(new Boolean(true));
    }
    else {
      jsApplicationSetting.setHasCrs(new Boolean(false));
    }

    bp = ratingEngine.getBusinessunitProperty("Disable_Immediate_CashDifference");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
      jsApplicationSetting.setDisableImmediateCashDifference(new Boolean(true));
    }
    else {
      jsApplicationSetting.setDisableImmediateCashDifference(new Boolean(false));
    }

    bp = ratingEngine.getBusinessunitProperty("Focus_Card_On_Note_Search");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
      jsApplicationSetting.setFocusCardOnNoteSearch(new Boolean(true));
    }
    else {
      jsApplicationSetting.setFocusCardOnNoteSearch(new Boolean(false));
    }

    bp = ratingEngine.getBusinessunitProperty("Search_Items");
    // Only this flag compares with the word "STRICT", ignoring case. "strict" gives true, but "1"
    // gives false, unlike the other flags.
    if (bp != null && bp.getPropertyValue() != null && "STRICT".equalsIgnoreCase(bp.getPropertyValue().trim())) {
      jsApplicationSetting.setStrictSearch(new Boolean(true));
    }
    else {
      jsApplicationSetting.setStrictSearch(new Boolean(false));
    }

    bp = ratingEngine.getBusinessunitProperty("Enable_Voucher_For_Voucher_Overpay");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
      jsApplicationSetting.setVoucherForVoucherOverpay(new Boolean(true));
    }
    else {
      jsApplicationSetting.setVoucherForVoucherOverpay(new Boolean(false));
    }

    bp = ratingEngine.getBusinessunitProperty("Book_On_Credit_Deactivated");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
        jsApplicationSetting.setBookOnCreditDeactivated(new Boolean(true));
    }
    else {
        jsApplicationSetting.setBookOnCreditDeactivated(new Boolean(false));
    }

    bp = ratingEngine.getBusinessunitProperty("Enable_Direct_Report_Print");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
        jsApplicationSetting.setEnableDirectReportPrint(new Boolean(true));
    }
    else {
        jsApplicationSetting.setEnableDirectReportPrint(new Boolean(false));
    }

    bp = ratingEngine.getBusinessunitProperty("Uses_Voucher_Cards");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
        jsApplicationSetting.setUsesVoucherCards(new Boolean(true));
    }
    else {
        jsApplicationSetting.setUsesVoucherCards(new Boolean(false));
    }

    bp = ratingEngine.getBusinessunitProperty("Enable_Item_Tree_Reload");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
      jsApplicationSetting.setEnableItemTreeReload(new Boolean(true));
    }
    else {
      jsApplicationSetting.setEnableItemTreeReload(new Boolean(false));
    }

    
    bp = ratingEngine.getBusinessunitProperty("Disable_Central_Contact_Search");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
      jsApplicationSetting.setDisableCentralContactSearch(new Boolean(true));
    }
    else {
      jsApplicationSetting.setDisableCentralContactSearch(new Boolean(false));
    }
    
    bp = ratingEngine.getBusinessunitProperty("Must_Have_Condition_On_Customer_Creation");
    if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
      jsApplicationSetting.setMustHaveConditionOnCustomerCreation(new Boolean(true));
    }
    else {
      jsApplicationSetting.setMustHaveConditionOnCustomerCreation(new Boolean(false));
    }
        
  	bp = ratingEngine.getBusinessunitProperty("No_Employee_On_Treatment_Creation");
  	if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
  		jsApplicationSetting.setNoEmployeeOnTreatmentCreation(new Boolean(true));
  	}
	else {
		jsApplicationSetting.setNoEmployeeOnTreatmentCreation(new Boolean(false));
	}
  	
  	// Unlike Search_Items, this flag uses the common "1" rule, so "STRICT" here gives false.
  	bp = ratingEngine.getBusinessunitProperty("Enable_Strict_Search_On_Combobox");
  	if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
  		jsApplicationSetting.setEnableStrictSearchOnCombobox(new Boolean(true));
  	}
	else {
		jsApplicationSetting.setEnableStrictSearchOnCombobox(new Boolean(false));
	}

  	bp = ratingEngine.getBusinessunitProperty("Sales_Payment_Transfer_Deactivated");
  	if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
  		jsApplicationSetting.setSalesPaymentTransferDeactivated(new Boolean(true));
  	}
	else {
		jsApplicationSetting.setSalesPaymentTransferDeactivated(new Boolean(false));
	}
  	
  	bp = ratingEngine.getBusinessunitProperty("Enable_Online_Payment");
  	if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
  		jsApplicationSetting.setEnableOnlinePayment(new Boolean(true));
  	}
	else {
		jsApplicationSetting.setEnableOnlinePayment(new Boolean(false));
	}

  	bp = ratingEngine.getBusinessunitProperty("ENABLE_EC_CASH_SUM_CHECK");
  	if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
  		jsApplicationSetting.setEnableEcCashSumCheck(new Boolean(true));
  	}
	else {
		jsApplicationSetting.setEnableEcCashSumCheck(new Boolean(false));
	}

  	bp = ratingEngine.getBusinessunitProperty("ENABLE_TIP_MODULE");
  	if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
  		jsApplicationSetting.setEnableTipModule(new Boolean(true));
  	}
	else {
		jsApplicationSetting.setEnableTipModule(new Boolean(false));
	}

  	bp = ratingEngine.getBusinessunitProperty("HIDE_CASH_PAYMENT");
  	if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
  		jsApplicationSetting.setHideCashPayment(new Boolean(true));
  	}
	else {
		jsApplicationSetting.setHideCashPayment(new Boolean(false));
	}
  	
  	bp = ratingEngine.getBusinessunitProperty("BOOKED_ARCHIVE");
  	if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
  		jsApplicationSetting.setBookedArchive(new Boolean(true));
  	}
	else {
		jsApplicationSetting.setBookedArchive(new Boolean(false));
	}
    
  	bp = ratingEngine.getBusinessunitProperty("SHOW_SENZERA_POP_UP");
  	if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
  		jsApplicationSetting.setShowSenzeraPopUp(new Boolean(true));
  	}
	else {
		jsApplicationSetting.setShowSenzeraPopUp(new Boolean(false));
	}
  	
  	bp = ratingEngine.getBusinessunitProperty("COMMISSION_REV_IN_DASHBOARD");
  	if (bp != null && bp.getPropertyValue() != null && "1".equalsIgnoreCase(bp.getPropertyValue().trim())) {
  		jsApplicationSetting.setCommissionRevInDashboard(new Boolean(true));
  	} else {
  		jsApplicationSetting.setCommissionRevInDashboard(new Boolean(false));
  	}
  	
  	// Missing property or null value gives 0. A present value is parsed as whole minutes, and a
  	// negative result is clamped to 0. For example, "30" gives 30, "-5" gives 0 and "abc" gives 0,
  	// because the parse exception is ignored and min keeps its initial 0.
  	bp = ratingEngine.getBusinessunitProperty("LOGOUT_AFTER_MINUTES_INACTIVITY");
  	if (bp != null && bp.getPropertyValue() != null) {
  		Integer min = 0;
  		try {
  			// The value is not trimmed before parsing, so " 15" fails to parse and ends as 0,
  			// unlike the trimmed boolean flags.
  			min = Integer.valueOf(bp.getPropertyValue());
  			if (min < 0) {
  	  			min = 0;
  			}
  		} catch (Exception e) {
		}
  		jsApplicationSetting.setLogoutAfterMinutesInactivity(min);
	} else {
		jsApplicationSetting.setLogoutAfterMinutesInactivity(0);
	}
  	
  	// Same parse, clamp and default rules as the logout timeout above, applied to the complete
  	// logout timeout.
  	bp = ratingEngine.getBusinessunitProperty("COMPLETE_LOGOUT_AFTER_MINUTES_INACTIVITY");
  	if (bp != null && bp.getPropertyValue() != null) {
  		Integer min = 0;
  		try {
  			min = Integer.valueOf(bp.getPropertyValue());
  			if (min < 0) {
  	  			min = 0;
  			}
  		} catch (Exception e) {
		}
  		jsApplicationSetting.setCompleteLogoutAfterMinutesInactivity(min);
	} else {
		jsApplicationSetting.setCompleteLogoutAfterMinutesInactivity(0);
	}
  	
    // Returns the same instance it received, with every business-unit field now set.
    return jsApplicationSetting;
  }  
}

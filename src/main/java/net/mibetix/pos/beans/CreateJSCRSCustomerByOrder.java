/*
 * Copies customer name, title, id, number and master code into a JSCrsCustomer from one of two
 * sources: a map of string attributes or a BookClient.PosOrder. Each constructor sets only its own
 * source, so fillJSCrsCustomer normally runs just one path. The map path writes only attributes
 * that isAttributeFilled accepts and leaves the other customer fields as they were. The order path
 * writes all six fields unconditionally.
 */
package net.mibetix.pos.beans;

import de.mibetix.bookclient.BookClient;

import java.util.LinkedHashMap;

/**
 * Fills a CRS customer based on a PosOrder or a list of attributes.
 */
public class CreateJSCRSCustomerByOrder implements IJSCrsCustomerCreator {

   /**
    * A list of attributes that contains the needed customer data.
    */
   private LinkedHashMap<String, String> orderAttributes = null;

   private BookClient.PosOrder           posOrder        = null;

   public CreateJSCRSCustomerByOrder(LinkedHashMap<String, String> orderAttributes) {
      this.orderAttributes = orderAttributes;
   }

   public CreateJSCRSCustomerByOrder(BookClient.PosOrder posOrder) {
      this.posOrder = posOrder;
   }

   /**
    * The two checks are independent. If the constructor received null, neither path runs and
    * crsCustomer is left unchanged.
    */
   public void fillJSCrsCustomer(JSCrsCustomer crsCustomer) {

      if (orderAttributes != null) {
         fillJSCrsCustomerByAttributeList(crsCustomer);
      }

      if (posOrder != null) {
         fillJSCrsCustomerByPosOrder(crsCustomer);
      }

   }

   private void fillJSCrsCustomerByAttributeList(JSCrsCustomer crsCustomer) {
      if (orderAttributes != null) {
         // Each key is looked up twice, once for the check and once for the value. A key missing
         // from the map reads as null and is skipped.
         if (isAttributeFilled(orderAttributes.get("customer-last-nm"))) {
            crsCustomer.setCustomerLastNm(orderAttributes.get("customer-last-nm"));
         }
         if (isAttributeFilled(orderAttributes.get("customer-first-nm"))) {
            crsCustomer.setCustomerFirstNm(orderAttributes.get("customer-first-nm"));
         }
         if (isAttributeFilled(orderAttributes.get("customer-title"))) {
            crsCustomer.setCustomerTitle(orderAttributes.get("customer-title"));
         }
         if (isAttributeFilled(orderAttributes.get("customer-id"))) {
            // Integer.valueOf throws NumberFormatException for non-numeric text.
            crsCustomer.setCustomerId(Integer.valueOf(orderAttributes.get("customer-id")));
         }
         if (isAttributeFilled(orderAttributes.get("customer-no"))) {
            // Leading zeros are dropped, so "00042" is stored as 42.
            crsCustomer.setCustomerNo(Integer.valueOf(orderAttributes.get("customer-no")));
         }
         if (isAttributeFilled(orderAttributes.get("customer-master-cd"))) {
            crsCustomer.setCustomerMasterCode(orderAttributes.get("customer-master-cd"));
         }
      }
   }

   private void fillJSCrsCustomerByPosOrder(JSCrsCustomer crsCustomer) {

      if (posOrder != null) {
         // There is no filled check here, so each PosOrder value replaces whatever crsCustomer
         // held, whatever that value is.
         crsCustomer.setCustomerLastNm(posOrder.lastName);
         crsCustomer.setCustomerFirstNm(posOrder.firstName);
         crsCustomer.setCustomerTitle(posOrder.title);
         crsCustomer.setCustomerNo(posOrder.customerNo);
         crsCustomer.setCustomerId(posOrder.customerId);
         crsCustomer.setCustomerMasterCode(posOrder.masterCd);
      }
   }

   /**
    * Null, an empty string and the literal text "null" all count as absent.
    */
   private boolean isAttributeFilled(String attribute) {
      // The comparison with "null" is case-sensitive, so "NULL" counts as filled. Whitespace-only
      // text such as " " also counts as filled.
      if (attribute != null && !attribute.isEmpty() && !attribute.equals("null")) {
         return true;
      }
      else {
         return false;
      }
   }

}

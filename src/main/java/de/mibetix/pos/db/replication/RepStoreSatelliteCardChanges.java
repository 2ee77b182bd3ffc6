/*
 * Applies card changes replicated from a satellite to this database's customer contract
 * conditions. For each RepCards entry it reads the contact master and goes on only when the
 * entry's recorded update count matches the stored one. A CardsWorker, built from the tenant,
 * company, department and business unit set on this transaction, then loads every condition for
 * the card UID. Conditions with an older or equal usage id are deleted, the entry is written into
 * the matching condition or a new one, and that condition is upserted. executeCache does nothing.
 */
package de.mibetix.pos.db.replication;

import de.mibetix.pos.beans.ContactMaster;
import de.mibetix.pos.beans.CustomerContractCondition;
import de.mibetix.pos.db.beans.PosContext;
import de.mibetix.pos.db.replication.bean.RepCards;
import de.mibetix.pos.worker.CardsWorker;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Vector;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.CacheTable;
import net.taldatec.transaction.ReplicationTransaction;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;

public class RepStoreSatelliteCardChanges extends ReplicationTransaction {

  private static final long   serialVersionUID = 1L;

  boolean                     enableLogging    = false;

  private Vector<RepCards>    repCards;
  private Integer             tenantNo;
  private Integer             companyNo;
  private Integer             departmentNo;
  private Integer             businessunitNo;

  private void log(String message) {
    if (enableLogging)
      System.err.println(message);
  }

  private void log(Exception ex) {
    if (enableLogging)
      ex.printStackTrace(System.err);
  }

  @Override
  public Serializable executeSQL(Connection connection, Cache cache) throws TransactException {
    CacheTable ctContactMaster = cache.getCacheTable(ContactMaster.class.getName());
    try {

      // repCards must be set. Any exception stops the remaining cards and fails the transaction
      // with code 14, so the cards before it are rolled back.
      for (RepCards keyRepCard: repCards) { // card aufrufen
        ContactMaster cm = new ContactMaster();
        cm.setTenantNo(keyRepCard.getTenantNo());
        cm.setContactNo(keyRepCard.getContactNo());
        cm.setMasterCd(keyRepCard.getMasterCd());
        ContactMaster contactMaster = null;
        try {
          // A missing contact master (code 11) is logged and the card skipped; any other read
          // failure fails the transaction.
          contactMaster = (ContactMaster) ctContactMaster.read(connection, cm, new ContactMaster());
        } catch (TransactException ex) {
          if (ex.getCode() != 11) throw ex;
          this.log(ex);
        }
        if (contactMaster != null) {
          this.log("has customer master");
          // Null counts on either side are read as 0, so a null replicated count matches a stored
          // count of 0 or null, while 3 against 4 skips the card.
          if (Utils.coalesce(keyRepCard.getPlanetContactMasterUpdateCnt(), new Long(0)).longValue() == Utils
              .coalesce(contactMaster.getUpdateCnt(), 0l).longValue()) {
            this.log("contact_master update cnt is equal");
            PosContext posContext = new PosContext();
            posContext.setTenantNo(this.tenantNo);
            posContext.setCompanyNo(this.companyNo);
            posContext.setDepartmentNo(this.departmentNo);
            posContext.setBusinessunitNo(this.businessunitNo);
            CardsWorker cardsWorker = new CardsWorker(posContext);
            Vector<CustomerContractCondition> cccToCheck = cardsWorker.getAllCCCForCardUid(connection, cache, keyRepCard.getCardUid());
            CustomerContractCondition existingCCCForCustomerAndUid = null;
            // wir löschen alle karten die nicht den aktuellsten usageId haben für alle contancte
            int maxUsageId = 0;
            for (CustomerContractCondition ccc: cccToCheck) {
              if (ccc.getCardUsageId() != null && maxUsageId < ccc.getCardUsageId().intValue()) {
                maxUsageId = ccc.getCardUsageId().intValue();
              }
            }
            // Rows of this entry's contact first take the entry's usage id, so the delete test
            // always holds for them unless they are already deleted. For an entry with usage id 4,
            // another contact's row at 3 is deleted and one at 6 is kept.
            for (CustomerContractCondition ccc: cccToCheck) {
              if (ccc.getContactNo().intValue() == keyRepCard.getContactNo().intValue()) {
                ccc.setCardUsageId(keyRepCard.getCardUsageId());// cardUsageID hat sich geändert
              }
              // alles löschen, was kleiner oder gleich der usageId der key rep card ist
              if (!Utils.coalesce(ccc.getDeleted(), false) && (ccc.getCardUsageId() == null || (ccc.getCardUsageId().intValue() <= keyRepCard.getCardUsageId()))) {
                cardsWorker.deleteCCC(connection, cache, ccc);
              }

              // The condition to reuse must belong to the same contact, have the same condition
              // code and have a validFrom within 10 ms of the entry's; if several match, the last
              // one in the vector wins.
              if (ccc.getContactNo().intValue() == keyRepCard.getContactNo().intValue()
                  && ccc.getConditionCd().equals(keyRepCard.getConditionCd())
                  && (Math.abs(keyRepCard.getValidFrom().getTime() - ccc.getValidFrom().getTime()) < 10)) {
                existingCCCForCustomerAndUid = ccc;
              }
            }
            keyRepCard.setCustomerNo(keyRepCard.getContactNo());
            if (existingCCCForCustomerAndUid == null) {
              existingCCCForCustomerAndUid = new CustomerContractCondition();
            }
            // setRepCardToCCC fills either the matched condition or a fresh one from the entry,
            // with customerNo already set to the contact number.
            CustomerContractCondition cccnew = cardsWorker.setRepCardToCCC(connection, cache, existingCCCForCustomerAndUid, keyRepCard);
            // A result older than the card's newest usage is kept but flagged deleted; with
            // maxUsageId 6 and a new usage id of 4, the row is upserted as deleted.
            if (cccnew.getCardUsageId().intValue() < maxUsageId) {
              cccnew.setDeleted(true);
            }
            cardsWorker.upsertCCC(connection, cache, cccnew);
          }
        } else {
          this.log("ContactMaster not found");

        }
      }
    } catch (Exception ex) {
      throw new TransactException(14, ex);
    }
    return null;
  }

  public Vector<RepCards> getRepCards() {
    return repCards;
  }

  public void setRepCards(Vector<RepCards> repCards) {
    this.repCards = repCards;
  }

  public Integer getTenantNo() {
    return tenantNo;
  }

  public void setTenantNo(Integer tenantNo) {
    this.tenantNo = tenantNo;
  }

  public Integer getCompanyNo() {
    return companyNo;
  }

  public void setCompanyNo(Integer companyNo) {
    this.companyNo = companyNo;
  }

  public Integer getDepartmentNo() {
    return departmentNo;
  }

  public void setDepartmentNo(Integer departmentNo) {
    this.departmentNo = departmentNo;
  }

  @Override
  public Serializable executeCache(Cache cache) throws TransactException {
    return null;
  }

  public Integer getBusinessunitNo() {
    return businessunitNo;
  }

  public void setBusinessunitNo(Integer businessunitNo) {
    this.businessunitNo = businessunitNo;
  }

}

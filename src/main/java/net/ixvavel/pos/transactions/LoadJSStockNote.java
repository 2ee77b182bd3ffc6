/*
 * Loads one stock note by id and returns it either as an XML fragment from createXml or as a
 * JSStockNote object handed to the responder by execute. The note type picks the read path: 0
 * reads a DStockDln view, 2 a StockDln view, 3 a sales delivery note and 4 a purchase delivery
 * note. For inventory notes, paths 0 and 2 can swap the result for one built by a ReadInventory
 * agent. The type and id fields are shared state: createXml parses them from its parameter map,
 * while execute uses whatever the setters stored beforehand. Only execute fills position EANs from
 * the rating engine and applies the position filter.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.DStockDln;
import de.mibetix.pos.beans.Item;
import de.mibetix.pos.beans.PurchaseDln;
import de.mibetix.pos.beans.PurchaseDlnPosition;
import de.mibetix.pos.beans.SalesDln;
import de.mibetix.pos.beans.SalesDlnPosition;
import de.mibetix.pos.beans.StockDln;
import de.mibetix.pos.db.beans.IReportTransaction;
import de.mibetix.pos.db.transactions.ReadVRDStockDln;
import de.mibetix.pos.db.transactions.ReadVRPurchaseDln;
import de.mibetix.pos.db.transactions.ReadVRSalesDln;
import de.mibetix.pos.db.transactions.ReadVRStockDln;
import de.mibetix.pos.rating.IRatingEngineProvider;
import de.mibetix.pos.rating.PosRatingEngine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;
import net.taldatec.util.Utils;
import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.mibetix.pos.beans.JSStockNote;
import net.mibetix.pos.beans.JSStockNotePosition;
import net.mibetix.pos.beans.VRDStockDln;
import net.mibetix.pos.beans.VRPurchaseInv;
import net.mibetix.pos.beans.VRSalesInv;
import net.mibetix.pos.beans.VRStockDln;

public class LoadJSStockNote extends TRead implements IJsonTransaction, IReportTransaction {   
	private Integer stockNoteType;
	private Integer stockNoteId;
	/**
	 * Read only by execute; a null or blank value leaves every position in the note.
	 */
	private String positionFilter;
	private String sessionHash;   
	private static final long serialVersionUID = 1L;

  public boolean requiresSession() {
    return true; // this transaction REQUIRES a VALID session.
  }

	public String getSessionHash() {
		return sessionHash;
	}

	public void setSessionHash(String sessionHash) {
		this.sessionHash = sessionHash;
	}

	  @Override
	  public String createXml(IResponder response, LinkedHashMap<String, Object> parameters) throws TransactException {
		  // Integer.parseInt throws NumberFormatException when a parameter is missing or not
		  // numeric, so both keys must hold numeric strings before any read happens.
		  stockNoteType = Integer.parseInt((String)parameters.get("@NOTE_TYPE"));
		  stockNoteId = Integer.parseInt((String)parameters.get("@NOTE_ID"));

	      // Collects the XML fragment; every element is written on its own line ending in \r\n.
	      StringBuffer buf = new StringBuffer();
	      System.err.println(new Date() + " LoadJSNote noteId: " +stockNoteId + " " + stockNoteType);
	      JSStockNote jsStockNote = new JSStockNote();
	      if (stockNoteType == null) stockNoteType = new Integer(0);
		  if(stockNoteType.intValue() == 0){
	    	  VRDStockDln vr = this.readDStockInv(response, stockNoteId);
	    	  jsStockNote = vr.getJSStockNote();
	    	  // IF inventory get data from inventory table
	    	  if(Utils.coalesce(vr.getDStockDln().getInventoryProcessState(), new Integer(1000)).intValue() == 3 &&
	      			vr.getDStockDln().getStockDlnType().intValue() == 6){
	    		  // Re-reading happens only when the inventory state is 3 and the note type is 6;
	    		  // a null state is coalesced to 1000 and so never matches. ReadInventory starts
	    		  // from the view's note plus key fields copied from the DStockDln, and its result
	    		  // replaces jsStockNote.
	    		  ReadInventory ri = new ReadInventory();
	    		  ri.setJsStockNote(jsStockNote);
	    		  ri.setTenantNo(vr.getDStockDln().getTenantNo());
	    		  ri.setPosCd(vr.getDStockDln().getPosCd());
	    		  ri.setCompanyNo(vr.getDStockDln().getCompanyNo());
	    		  ri.setDepartmentNo(vr.getDStockDln().getDepartmentNo());
	    		  ri.setStockDlnId(vr.getDStockDln().getStockDlnId());
	    		  // If the inventory read throws, the exception fails the whole load.
	    		  try {
					jsStockNote = (JSStockNote)response.executeAgent(ri);
				} catch (TransactException e1) {
					throw e1;
				}
	    	  }
		  }else if(stockNoteType.intValue() == 2){
	    	  VRStockDln vr = this.readStockInv(response, stockNoteId);
	    	  jsStockNote = vr.getJSStockNote();
	    	  // IF inventory get data from inventory table
	    	  if(vr.getStockDln().getStockDlnType().intValue() == 6){
	    		  // Unlike the type 0 branch, there is no inventory-state test here, so every type
	    		  // 6 note read from this view is re-read from inventory.
	    		  ReadInventory ri = new ReadInventory();
	    		  ri.setJsStockNote(jsStockNote);
	    		  ri.setTenantNo(vr.getStockDln().getTenantNo());
	    		  ri.setPosCd(vr.getStockDln().getPosCd());
	    		  ri.setCompanyNo(vr.getStockDln().getCompanyNo());
	    		  ri.setDepartmentNo(vr.getStockDln().getDepartmentNo());
	    		  ri.setStockDlnId(vr.getStockDln().getStockDlnId());
	    		  try {
					jsStockNote = (JSStockNote)response.executeAgent(ri);
				} catch (TransactException e1) {
					throw e1;
				}
	    	  }
	      }else if(stockNoteType.intValue() == 3){
	    	  // The head comes from the SalesDln, then each entry of the positions map becomes one
	    	  // JSStockNotePosition, added in the map's key iteration order.
	    	  VRSalesInv vr = this.readSalesDln(response, stockNoteId);
	    	  jsStockNote = JSStockNote.stockDlnToJSStockNote(vr.getSalesDln());
	    	  for (Integer id : vr.getSalesDlnPositions().keySet()) {
				SalesDlnPosition sdp = vr.getSalesDlnPositions().get(id);
				JSStockNotePosition jssnp =  JSStockNotePosition.salesDlnPositionToJSStockNotePosition(sdp);
				jsStockNote.addPositions(jssnp);
			}
	      }else if(stockNoteType.intValue() == 4){
	    	  // Same as the sales path, but built from the purchase delivery note head and its
	    	  // position map.
	    	  VRPurchaseInv vr = this.readPurchaseDln(response, stockNoteId);
	    	  jsStockNote = JSStockNote.stockDlnToJSStockNote(vr.getPurchaseDln());
	    	  for (Integer id : vr.getPurchaseDlnPositions().keySet()) {
				PurchaseDlnPosition sdp = vr.getPurchaseDlnPositions().get(id);
				JSStockNotePosition jssnp =  JSStockNotePosition.purchaseDlnPositionToJSStockNotePosition(sdp);
				jsStockNote.addPositions(jssnp);
			}
	      }
	      // Runs on the final note, after any inventory replacement, and before any field is
	      // written out.
	      jsStockNote.convertAllDoubleToString();
	
	      // The header elements depend on the note's own stockDlnType (1 to 6), not on the
	      // requested stockNoteType. Type 4 writes only a name, and a type outside 1 to 6 writes
	      // no name at all.
	      buf.append( "<stockNote>\r\n");
	
	      if(jsStockNote.getStockDlnType().intValue() == 1){
	    	  buf.append( "<name>Verkauf</name>\r\n");
		      buf.append( "<noteId>" + jsStockNote.getStockDlnId() + "</noteId>\r\n");
		      buf.append( "<custNm>" + replaceHtml(jsStockNote.getCustomerNm()) + "</custNm>\r\n");
	      }else if(jsStockNote.getStockDlnType().intValue() == 2){
	    	  buf.append( "<name>Einkauf</name>\r\n");
		      buf.append( "<noteId>" + jsStockNote.getStockDlnId() + "</noteId>\r\n");
		      buf.append( "<purchaseNoteId>" + replaceHtml(jsStockNote.getPurchaseDlnCd()) + "</purchaseNoteId>\r\n");
		      buf.append( "<supplierNm>" + replaceHtml(jsStockNote.getSupplierNm()) + "</supplierNm>\r\n");
	      }else if(jsStockNote.getStockDlnType().intValue() == 3){
	    	  buf.append( "<name>Korrektur</name>\r\n");
		      buf.append( "<noteId>" + jsStockNote.getStockDlnId() + "</noteId>\r\n");
		      buf.append( "<employeeNm>" + replaceHtml(jsStockNote.getEmployeeNm()) + "</employeeNm>\r\n");
		      // A null revision type still writes an empty element, so the element is always
		      // present for type 3.
		      if(jsStockNote.getStockRevisionTypeNo() != null){
		    	  buf.append( "<stockRevisionTypeNo>" + jsStockNote.getStockRevisionTypeNo() + "</stockRevisionTypeNo>\r\n");
		      }else{
		    	  buf.append( "<stockRevisionTypeNo></stockRevisionTypeNo>\r\n");
		      }
	      }else if(jsStockNote.getStockDlnType().intValue() == 4){
	    	  buf.append( "<name>Eigenverbrauch</name>\r\n");
	      }else if(jsStockNote.getStockDlnType().intValue() == 5){
	    	  buf.append( "<name>Umbuchen</name>\r\n");
		      buf.append( "<noteId>" + jsStockNote.getStockDlnId() + "</noteId>\r\n");
		      buf.append( "<comment>" + replaceHtml(jsStockNote.getStockDlnComment()) + "</comment>\r\n");
		      buf.append( "<sinkStockNm>" + replaceHtml(jsStockNote.getSinkStockNm()) + "</sinkStockNm>\r\n");
		      buf.append( "<usage>" + replaceHtml(jsStockNote.getStockDlnUsage()) + "</usage>\r\n");
	      }else if(jsStockNote.getStockDlnType().intValue() == 6){
	    	  buf.append( "<name>Inventur</name>\r\n");
		      buf.append( "<noteId>" + jsStockNote.getStockDlnId() + "</noteId>\r\n");
		      buf.append( "<inventoryName>" + replaceHtml(jsStockNote.getInventoryProcessNm()) + "</inventoryName>\r\n");
		      buf.append( "<employeeNm>" + replaceHtml(jsStockNote.getEmployeeNm()) + "</employeeNm>\r\n");
		      buf.append( "<inventoryProcessState>" + jsStockNote.getInventoryProcessState() + "</inventoryProcessState>\r\n");
		      // Maps the state to a display label: 1 gives "Erstellt", 2 and 3 both give "Aktiv",
		      // 4 gives "Abgeschlossen", and any other value gives an empty label.
		      String statusNm = "";
		      switch(jsStockNote.getInventoryProcessState()){
		      case 1:
		    	  statusNm = "Erstellt";
		    	  break;
		      case 2:
		    	  statusNm = "Aktiv";
		    	  break;
		      case 3:
		    	  statusNm = "Aktiv";
		    	  break;
		      case 4:
		    	  statusNm = "Abgeschlossen";
		    	  break;
		    	   default:
		    		   statusNm = "";
		      }
		      buf.append( "<inventoryProcessStateNm>" + statusNm + "</inventoryProcessStateNm>\r\n");
	      }
	      // Formats the timestamp as two-digit day, month, four-digit year, then 24-hour hour and
	      // minute, separated by dots and a colon.
	      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	      buf.append( "<date>" + sdf.format(jsStockNote.getStockDlnTs()) + "</date>\r\n");
	      
	      buf.append( "<stockNm>" + replaceHtml(jsStockNote.getStockNm()) + "</stockNm>\r\n");
	      buf.append( "<dlnType>" + jsStockNote.getStockDlnType() + "</dlnType>\r\n");
	      List<JSStockNotePosition> positionList = jsStockNote.getPositions();
	      // The count always equals the number of row elements written below.
	      buf.append( "<poscount>" + positionList.size() + "</poscount>\r\n");
	      buf.append( "<positions>\r\n");
	      for(JSStockNotePosition p : positionList){
	    	  buf.append( "<row>\r\n");
	    	  buf.append( "<articleNo>" + replaceHtml(p.getItemCd()) + "</articleNo>\r\n");
	    	  buf.append( "<articleNm>" + replaceHtml(p.getItemNm()) + "</articleNm>\r\n");
	    	  buf.append( "<price>" + p.getPositionGrossPriceDesc() + "</price>\r\n");
		      // Inventory rows also carry the revision type and the counted and calculated
		      // amounts, each written through intValue, plus a signed amount.
		      if(jsStockNote.getStockDlnType().intValue() == 6){
		    	  if(p.getStockRevisionTypeNo() != null){
		    		  buf.append( "<stockRevisionTypeNo>" + p.getStockRevisionTypeNo() + "</stockRevisionTypeNo>\r\n");
		    	  }else{
		    		  buf.append( "<stockRevisionTypeNo></stockRevisionTypeNo>\r\n");
		    	  }
		    	  if(p.getInventoryProcessAmount() != null) buf.append( "<inventoryProcessAmount>" + p.getInventoryProcessAmount().intValue() + "</inventoryProcessAmount>\r\n");
		    	  if(p.getCurrentCalcAmount() != null) buf.append( "<currentCalcAmount>" + p.getCurrentCalcAmount().intValue() + "</currentCalcAmount>\r\n");
		    	  if(p.getAmount() != null){
		    		  // amount is negated unless the direction type is 1 (the default)
		    		  double amount = (Utils.coalesce(p.getDirectionType(), new Integer(1)).intValue() == 1) ? p.getAmount().doubleValue() : -p.getAmount().doubleValue();
		    		  // For example, amount 5 with direction 2 prints -5.0, while direction 1 or
		    		  // null prints 5.0. The value stays a double, unlike the intValue used for
		    		  // other note types.
		    		  buf.append( "<amount>" + amount + "</amount>\r\n");
		    	  }
		      }else{
		    	  // Non-inventory rows print the amount through intValue and skip the element when
		    	  // the amount is null.
		    	  if(p.getAmount() != null) buf.append( "<amount>" + p.getAmount().intValue() + "</amount>\r\n");
		      }
    		  buf.append( "</row>\r\n");
	      }
	      buf.append( "</positions>\r\n");
	      buf.append( "</stockNote>\r\n");

	    return buf.toString();
	  }

	  /**
	   * Escapes the five XML special characters and turns null into an empty string. "&" goes
	   * first so the entities added later are not escaped again. For example, a<b & "c" becomes
	   * a&lt;b &amp; &quot;c&quot;.
	   */
	  private String replaceHtml(String s){
		  String replaceS = s;
		  if(replaceS != null){
			  replaceS = replaceS.replaceAll("&", "&amp;");
			  replaceS = replaceS.replaceAll("<", "&lt;");
			  replaceS = replaceS.replaceAll(">", "&gt;");
			  replaceS = replaceS.replaceAll("'", "&#39;");
			  replaceS = replaceS.replaceAll("\"", "&quot;");
			  return replaceS;
		  }else{
			  return "";
		  }
	  }

	  /**
	   * Does the same load as createXml, but the type, id and filter come from the setters. It
	   * then adds EANs, filters positions and passes the object to response.respond instead of
	   * building XML.
	   */
	  public void execute(Session session, IResponder response) throws Exception {

      System.err.println(new Date() + " LoadJSNote noteId: " +stockNoteId + " " + stockNoteType);
      JSStockNote jsStockNote = new JSStockNote();
      // A null type falls back to 0, the DStockDln path.
      if (stockNoteType == null) stockNoteType = new Integer(0);
	  if(stockNoteType.intValue() == 0){
    	  VRDStockDln vr = this.readDStockInv(response, stockNoteId);
    	  jsStockNote = vr.getJSStockNote();
    	  // IF inventory get data from inventory table
    	  if(Utils.coalesce(vr.getDStockDln().getInventoryProcessState(), new Integer(1000)).intValue() == 3 &&
      			vr.getDStockDln().getStockDlnType().intValue() == 6){
    		  // Same inventory re-read as in createXml: state 3 with type 6, with a null state
    		  // never matching.
    		  ReadInventory ri = new ReadInventory();
    		  ri.setJsStockNote(jsStockNote);
    		  ri.setTenantNo(vr.getDStockDln().getTenantNo());
    		  ri.setPosCd(vr.getDStockDln().getPosCd());
    		  ri.setCompanyNo(vr.getDStockDln().getCompanyNo());
    		  ri.setDepartmentNo(vr.getDStockDln().getDepartmentNo());
    		  ri.setStockDlnId(vr.getDStockDln().getStockDlnId());
    		  try {
				jsStockNote = (JSStockNote)response.executeAgent(ri);
			} catch (TransactException e1) {
				throw e1;
			}
    	  }
	  }else if(stockNoteType.intValue() == 2){
    	  VRStockDln vr = this.readStockInv(response, stockNoteId);
    	  jsStockNote = vr.getJSStockNote();
    	  // IF inventory get data from inventory table
    	  if(vr.getStockDln().getStockDlnType().intValue() == 6){
    		  ReadInventory ri = new ReadInventory();
    		  ri.setJsStockNote(jsStockNote);
    		  ri.setTenantNo(vr.getStockDln().getTenantNo());
    		  ri.setPosCd(vr.getStockDln().getPosCd());
    		  ri.setCompanyNo(vr.getStockDln().getCompanyNo());
    		  ri.setDepartmentNo(vr.getStockDln().getDepartmentNo());
    		  ri.setStockDlnId(vr.getStockDln().getStockDlnId());
    		  try {
				jsStockNote = (JSStockNote)response.executeAgent(ri);
			} catch (TransactException e1) {
				throw e1;
			}
    	  }
      }else if(stockNoteType.intValue() == 3){
    	  VRSalesInv vr = this.readSalesDln(response, stockNoteId);
    	  jsStockNote = JSStockNote.stockDlnToJSStockNote(vr.getSalesDln());
    	  for (Integer id : vr.getSalesDlnPositions().keySet()) {
			SalesDlnPosition sdp = vr.getSalesDlnPositions().get(id);
			JSStockNotePosition jssnp =  JSStockNotePosition.salesDlnPositionToJSStockNotePosition(sdp);
			jsStockNote.addPositions(jssnp);
		}
      }else if(stockNoteType.intValue() == 4){
    	  VRPurchaseInv vr = this.readPurchaseDln(response, stockNoteId);
    	  jsStockNote = JSStockNote.stockDlnToJSStockNote(vr.getPurchaseDln());
    	  for (Integer id : vr.getPurchaseDlnPositions().keySet()) {
			PurchaseDlnPosition sdp = vr.getPurchaseDlnPositions().get(id);
			JSStockNotePosition jssnp =  JSStockNotePosition.purchaseDlnPositionToJSStockNotePosition(sdp);
			jsStockNote.addPositions(jssnp);
		}
      }
      
      // For inventory notes, each position whose item code the rating engine resolves gets that
      // item's EAN. This step is skipped when the responder is not an IRatingEngineProvider or
      // returns no engine, and unresolved positions keep their EAN.
      if(jsStockNote.getStockDlnType().intValue() == 6 && response instanceof IRatingEngineProvider){
    	  PosRatingEngine ratingEngine = ((IRatingEngineProvider)response).getRatingEngine();
    	  if(ratingEngine != null){
    		  for(JSStockNotePosition jsStockPos : jsStockNote.getPositions()){
    			  Item item = ratingEngine.getItem(jsStockPos.getItemCd());
    			  if(item != null){
    				  jsStockPos.setEan(item.getItemEan());
    			  }
    		  }
    	  }
      }
      
      // A whitespace-only filter counts as empty and is skipped.
      if(positionFilter != null && !positionFilter.trim().isEmpty()){
    	  jsStockNote.applyPositionFilter(positionFilter);
      }
      
      // Runs after enrichment and filtering, right before the note is handed to the responder.
      jsStockNote.convertAllDoubleToString();
      response.respond(jsStockNote);
	  }

	/**
	 * The key takes tenant and company from the responder properties (0 when unset) plus the POS
	 * code; the department is not part of it. A missing note throws code 11, and a failing read
	 * throws its exception.
	 */
	private VRSalesInv readSalesDln( IResponder r, Integer salesDlnId) throws TransactException {
		ReadVRSalesDln tr = new ReadVRSalesDln();
		SalesDln si = new SalesDln();
		si.setTenantNo(r.getIntProperty( "tenant-no", 0));
		si.setPosCd(r.getProperty("pos-cd"));
		si.setCompanyNo(r.getIntProperty( "company-no", 0));
		si.setSalesDlnId(salesDlnId);
		tr.setKey(si);
		tr.setRow(new SalesDln());
		try {
			Object result = r.executeAgent(tr);
			if (result == null) {
				// A null result from the agent becomes error code 11 naming the requested id.
				throw new TransactException(11, "no stock note " + salesDlnId);
			} else {
				return (VRSalesInv) result;
			}
		} catch (TransactException tex) {
			throw tex;
		}
	}

	/**
	 * Builds the same tenant, POS and company key as readSalesDln, keyed by purchase note id. It
	 * throws code 11 on a null result and casts the result to VRPurchaseInv.
	 */
	private VRPurchaseInv readPurchaseDln( IResponder r, Integer purchaseDlnId) throws TransactException {
		ReadVRPurchaseDln tr = new ReadVRPurchaseDln();
		PurchaseDln si = new PurchaseDln();
		si.setTenantNo(r.getIntProperty( "tenant-no", 0));
		si.setPosCd(r.getProperty("pos-cd"));
		si.setCompanyNo(r.getIntProperty( "company-no", 0));
		si.setPurchaseDlnId(purchaseDlnId);
		tr.setKey(si);
		tr.setRow(new PurchaseDln());
		try {
			Object result = r.executeAgent(tr);
			if (result == null) {
				throw new TransactException(11, "no stock note " + purchaseDlnId);
			} else {
				return (VRPurchaseInv) result;
			}
		} catch (TransactException tex) {
			throw tex;
		}
	}

	/**
	 * StockDln version of the same key and read pattern, used by type 2. A null result throws code
	 * 11, and a TransactException from the agent is rethrown unchanged.
	 */
	private VRStockDln readStockInv( IResponder r, Integer stockInvId) throws TransactException {
		ReadVRStockDln tr = new ReadVRStockDln();
		StockDln si = new StockDln();
		si.setTenantNo(r.getIntProperty( "tenant-no", 0));
		si.setPosCd(r.getProperty("pos-cd"));
		si.setCompanyNo(r.getIntProperty( "company-no", 0));
		si.setStockDlnId(stockInvId);
		tr.setKey(si);
		tr.setRow(new StockDln());
		try {
			Object result = r.executeAgent(tr);
			if (result == null) {
				throw new TransactException(11, "no stock note " + stockInvId);
			} else {
				return (VRStockDln) result;
			}
		} catch (TransactException tex) {
			throw tex;
		}
	}

	/**
	 * DStockDln version of the same key and read pattern, used by type 0 and by a null type.
	 */
	private VRDStockDln readDStockInv( IResponder r, Integer stockInvId) throws TransactException {
		ReadVRDStockDln tr = new ReadVRDStockDln();
		DStockDln si = new DStockDln();
		si.setTenantNo(r.getIntProperty( "tenant-no", 0));
		si.setPosCd(r.getProperty("pos-cd"));
		si.setCompanyNo(r.getIntProperty( "company-no", 0));
		si.setStockDlnId(stockInvId);
		tr.setKey(si);
		tr.setRow(new DStockDln());
		try {
			Object result = r.executeAgent(tr);
			if (result == null) {
				throw new TransactException(11, "no stock note " + stockInvId);
			} else {
				return (VRDStockDln) result;
			}
		} catch (TransactException tex) {
			throw tex;
		}
	}

	/**
	 * @return the stockNoteId
	 */
	public Integer getStockNoteId() {
		return stockNoteId;
	}

	/**
	 * @param stockNoteId the stockNoteId to set
	 */
	public void setStockNoteId(Integer stockNoteId) {
		this.stockNoteId = stockNoteId;
	}

	/**
	 * @return the stockNoteType
	 */
	public Integer getStockNoteType() {
		return stockNoteType;
	}

	/**
	 * @param stockNoteType the stockNoteType to set
	 */
	public void setStockNoteType(Integer stockNoteType) {
		// execute reads this value directly; createXml replaces it with the parsed parameter
		// before use.
		this.stockNoteType = stockNoteType;
	}

	/**
	 * @return the positionFilter
	 */
	public String getPositionFilter() {
		return positionFilter;
	}

	/**
	 * @param positionFilter the positionFilter to set
	 */
	public void setPositionFilter(String positionFilter) {
		this.positionFilter = positionFilter;
	}
}

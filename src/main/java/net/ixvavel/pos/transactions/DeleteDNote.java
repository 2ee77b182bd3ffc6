/*
 * Deletes a sales invoice note through the TDeleteDNote agent, but only when a non-blank delete
 * reason is given. Before running the agent, execute reads optional CRS settings (URL, client id,
 * saloon number) from the rating engine's business unit properties. The scope of the delete comes
 * from the responder's properties. The client gets "+ok", a message code for two known refusal
 * messages, "-err" for any other failure, or "-noDeleteReason".
 */
package net.ixvavel.pos.transactions;

import de.mibetix.pos.beans.BusinessunitProperty;
import de.mibetix.pos.db.transactions.TDeleteDNote;
import de.mibetix.pos.rating.IRatingEngineProvider;
import de.mibetix.pos.rating.PosRatingEngine;

import net.taldatec.transaction.TransactException;
import net.rl.obj.json.transaction.IJsonTransaction;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.Session;
import net.ixvavel.common.beans.JSResult;

public class DeleteDNote implements IJsonTransaction {

	private static final long serialVersionUID = 1L;

	private Integer noteId;
	private String deleteReason;
	private String sessionHash;

	public DeleteDNote() {
		super();
	}

	public boolean requiresSession() {
		return true;
	}

	public String getSessionHash() {
		return this.sessionHash;
	}

	public void setSessionHash(String sessionHash) {
		this.sessionHash = sessionHash;
	}

	public void execute(Session session, IResponder response) throws Exception {
		// A null reason, or one that is only whitespace, goes straight to "-noDeleteReason"
		// without touching the agent.
		if (this.deleteReason != null && !this.deleteReason.trim().isEmpty()) {

			try {

				String crsUrl = null;
			    Integer crsClientId = null;
			    Integer crsSaloonNo = null;
			    
		        // Each CRS value stays null when the responder has no rating engine, when the
		        // engine is null or when the property is missing. A client id or saloon number
		        // that is not numeric also becomes null, because the parse exception is ignored.
		        if (response instanceof IRatingEngineProvider) {
		            final PosRatingEngine ratingEngine = ((IRatingEngineProvider) response).getRatingEngine();
		            if (ratingEngine != null) {
		                BusinessunitProperty buProp = ratingEngine.getBusinessunitProperty("CRS_Direct_Url");
		                crsUrl = buProp == null ? null : buProp.getPropertyValue();
		                buProp = ratingEngine.getBusinessunitProperty("CRS_Client_Id");
		                try {
		                	crsClientId = buProp == null ? null : Integer.valueOf(buProp.getPropertyValue());	                
		                } catch (Exception ignore) {}
		                buProp = ratingEngine.getBusinessunitProperty("CRS_Saloon_No");
		                try {
		                	crsSaloonNo = buProp == null ? null : Integer.valueOf(buProp.getPropertyValue());	                
		                } catch (Exception ignore) {}
		                
		            }
		        }
		        
				TDeleteDNote tDelete = new TDeleteDNote();
				// Notification is turned off, and the JSON session is passed on to the agent.
				tDelete.setNotify(false);
				tDelete.setJsSession(session);
				// Missing numeric scope properties default to 1, while a missing "pos-cd" is
				// passed on as whatever getProperty returns.
				tDelete.setTenantNo(response.getIntProperty("tenant-no", 1));
				tDelete.setCompanyNo(response.getIntProperty("company-no", 1));
				tDelete.setPosCd(response.getProperty("pos-cd"));
				tDelete.setDepartmentNo(response.getIntProperty("department-no", 1));
				tDelete.setBusinessunitNo(response.getIntProperty("businessunit-no", 1));
				tDelete.setSalesInvId(this.noteId);
				tDelete.setDeleteReason(this.deleteReason);
				tDelete.setCrsUrl(crsUrl);
				tDelete.setCrsClientId(crsClientId);
				tDelete.setCrsSaloonNo(crsSaloonNo);
				response.executeAgent(tDelete);
				response.respond("+ok");
				return;
			} catch (TransactException te) {
				// Only an exact match on the message text is recognized. The same text is returned
				// as the message code in a JSResult, and any other TransactException is printed
				// and ends in "-err".
				if (te.getMessage() != null && te.getMessage().equals("cant delete d_sales_inv with ecpayments")) {
					JSResult r = new JSResult();
					r.setMessageCd("cant delete d_sales_inv with ecpayments");
					response.respond(r);
					return;
				}
				if (te.getMessage() != null && te.getMessage().equals("cant delete d_sales_inv with onlinepayments")) {
					JSResult r = new JSResult();
					r.setMessageCd("cant delete d_sales_inv with onlinepayments");
					response.respond(r);
					return;
				}

				te.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			response.respond("-err");
		} else {
			response.respond("-noDeleteReason");
			return;
		}

	}

	public Integer getNoteId() {
		return this.noteId;
	}

	public void setNoteId(Integer noteId) {
		this.noteId = noteId;
	}
}

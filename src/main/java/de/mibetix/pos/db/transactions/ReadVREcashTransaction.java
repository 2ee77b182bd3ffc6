/*
 * The TRead superclass reads the e-cash transaction by its key, and executeSQL then adds its
 * receipt notes, each wrapped in a VREcashTransactionNote and keyed by note id. The note filter is
 * fixed by setEcashTransactionNoteId before the read runs.
 */
package de.mibetix.pos.db.transactions;

import de.mibetix.pos.beans.EcashTransaction;
import de.mibetix.pos.beans.EcashTransactionNote;
import de.mibetix.pos.db.TableRows;

import java.io.Serializable;
import java.sql.Connection;

import net.mibetix.pos.beans.VREcashTransaction;
import net.mibetix.pos.beans.VREcashTransactionNote;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TRead;
import net.taldatec.transaction.TransactException;

/**
 * Reads the ecash transaction of the key (tenant, till, terminal, transaction id) with its notes,
 * only the note ecashTransactionNoteId when that is set; null when there is no such transaction.
 */
public class ReadVREcashTransaction extends TRead {

	private static final long serialVersionUID = 1L;

	/**
	 * When this is null, every note of the transaction is read; when it is set, only that one note
	 * is read.
	 */
	private Integer ecashTransactionNoteId;

	/**
	 * The value stays on the object, so every later run of the same instance uses it until it is
	 * set again.
	 */
	public void setEcashTransactionNoteId(Integer ecashTransactionNoteId) {
		this.ecashTransactionNoteId = ecashTransactionNoteId;
	}

	@Override
	public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
		EcashTransaction et = (EcashTransaction) super.executeSQL(c, cache);
		if (et == null) return null;
		VREcashTransaction vr = new VREcashTransaction(et);
		// COALESCE(?, ecash_transaction_note_id) makes a null filter compare the column with
		// itself, which matches each note whose id is not null. A filter of 3, for example,
		// selects only note 3.
		for (EcashTransactionNote n : TableRows.select(c, cache.getCacheTable(EcashTransactionNote.class.getName()), EcashTransactionNote.class,
				"tenant_no = ? AND pos_cd = ? AND ecash_terminal_cd = ? AND ecash_transaction_id = ? AND ecash_transaction_note_id = COALESCE(?, ecash_transaction_note_id)",
				et.getTenantNo(), et.getPosCd(), et.getEcashTerminalCd(), et.getEcashTransactionId(), this.ecashTransactionNoteId)) {
			vr.getVrEcashTransactionNotes().put(n.getEcashTransactionNoteId(), new VREcashTransactionNote(n));
		}
		return vr;
	}
}

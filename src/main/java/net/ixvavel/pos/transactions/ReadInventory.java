/*
 * Fills inventory figures into the positions of a stock note. The caller sets the note and the
 * five key fields, and executeSQL selects the matching inventory_positions rows. Each row updates
 * every position whose item code equals its item_cd. Afterwards each position recomputes its
 * status, including positions no row matched, and the same note object is returned. executeCache
 * answers null, so the result comes only from the database.
 */
package net.ixvavel.pos.transactions;

import de.mibetix.reportsnew.SqlUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.mibetix.pos.beans.JSStockNote;
import net.mibetix.pos.beans.JSStockNotePosition;

/**
 * Completes the positions of an inventory note from its inventory data (inventory_positions, by
 * item): the calculated stock before the count, the counted amount, the difference and the unit;
 * then sets each position's inventory status. Answers the note.
 */
public class ReadInventory extends Transaction {

    private static final long serialVersionUID = 1L;

    private JSStockNote jsStockNote;
    private Integer tenantNo;
    private String posCd;
    private Integer companyNo;
    private Integer departmentNo;
    private Integer stockDlnId;

    public ReadInventory() {
        this.setNotify(false);
    }

    @Override
    public Serializable executeSQL(Connection c, Cache cache) throws TransactException {
        PreparedStatement ps = null;
        ResultSet r = null;
        try {
            // The note and all five key setters must be called before execution; the values bind
            // in the order of the WHERE clause.
            ps = c.prepareStatement("SELECT item_cd, current_calc_amount, inventory_process_amount, unit_cd FROM inventory_positions"
                    + " WHERE tenant_no = ? AND pos_cd = ? AND company_no = ? AND department_no = ? AND stock_dln_id = ?");
            ps.setObject(1, this.tenantNo);
            ps.setString(2, this.posCd);
            ps.setObject(3, this.companyNo);
            ps.setObject(4, this.departmentNo);
            ps.setObject(5, this.stockDlnId);
            r = ps.executeQuery();
            while (r.next()) {
                // Each row is compared with every position. Several positions with one item code
                // all get that row's values, and a later row for the same item overwrites an
                // earlier one.
                for (JSStockNotePosition p : this.jsStockNote.getPositions()) {
                    if (r.getString(1).equals(p.getItemCd())) {
                        // This is set even when null, so a null calculated amount clears the
                        // position's earlier value. The cast expects the column to come back as a
                        // Double.
                        p.setCurrentCalcAmount((Double) r.getObject(2));
                        // Only a non-null count is set; getDouble gives 0 for SQL NULL and would
                        // make a missing count look like a count of zero.
                        if (r.getObject(3) != null) {
                            p.setInventoryProcessAmount(r.getDouble(3));
                        }
                        p.setUnitCd(r.getString(4));
                        // Example: counted 12.0 and calculated 15.0 give a difference of -3.0. If
                        // either is missing, the difference keeps its earlier value.
                        if (p.getInventoryProcessAmount() != null && p.getCurrentCalcAmount() != null) {
                            p.setDiffAmount(p.getInventoryProcessAmount() - p.getCurrentCalcAmount());
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            throw new TransactException(14, ex);
        } finally {
            // Closed in reverse order of opening. Both helpers accept null, which covers a failure
            // in prepareStatement or executeQuery.
            SqlUtils.close(r);
            SqlUtils.close(ps);
        }
        // Runs after the statement is closed and for every position, matched or not.
        for (JSStockNotePosition p : this.jsStockNote.getPositions()) {
            p.calcInventoryPositionStatus();
        }
        return this.jsStockNote;
    }

    @Override
    public Serializable executeCache(Cache cache) throws TransactException {
        return null;
    }

    public void setJsStockNote(JSStockNote jsStockNote) {
        this.jsStockNote = jsStockNote;
    }

    public void setTenantNo(Integer tenantNo) {
        this.tenantNo = tenantNo;
    }

    public void setPosCd(String posCd) {
        this.posCd = posCd;
    }

    public void setCompanyNo(Integer companyNo) {
        this.companyNo = companyNo;
    }

    public void setDepartmentNo(Integer departmentNo) {
        this.departmentNo = departmentNo;
    }

    public void setStockDlnId(Integer stockDlnId) {
        this.stockDlnId = stockDlnId;
    }
}

package net.mibetix.pos.app.forms;

import net.taldatec.gui.control.IBase;
import net.taldatec.transaction.CacheTable;

/**
 * Shows the rows of the cache table passed as the parameter. The select of its columns runs as the
 * form opens and can be edited and run again.
 */
public class VFDebugTable extends PosSQLSelect {

   private static final long serialVersionUID = 1L;

   public VFDebugTable(IBase base, Object parameter) {
      super(base, parameter);
      CacheTable t = (CacheTable) parameter;
      input.setText("SELECT " + t.getColumnList(null) + " FROM " + t.getTableName());
      perform(this::select);
   }

}

package net.taldatec.transaction;

import de.mibetix.catalog.ForeignKey;
import de.mibetix.catalog.ForeignKeyColumn;

import java.io.Serializable;

/**
 * A foreign key of a cache table. The referenced table may be unknown (null); such a key has no
 * DDL.
 */
public class CacheForeignKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String tableName;

	private final ForeignKey foreignKey;

	public CacheForeignKey(String name, CacheTable table, CacheTable refTable) {
		this.tableName = table.getTableName();
		this.foreignKey = new ForeignKey(name, refTable == null ? null : refTable.getTableName());
	}

	public String getReplication() {
		return this.foreignKey.getReplication();
	}

	public void setReplication(String replication) {
		this.foreignKey.setReplication(replication);
	}

	public void addForeignKeyColumn(String column, String referencedColumn) {
		this.foreignKey.addForeignKeyColumn(new ForeignKeyColumn(column, referencedColumn));
	}

	/**
	 * ALTER TABLE t ADD CONSTRAINT fk FOREIGN KEY (cols) REFERENCES ref (refcols)
	 */
	public String getCreateSQL() {
		if (this.foreignKey.getRefName() == null) {
			throw new IllegalStateException("foreign key " + this.foreignKey.getName() + " references an unknown table");
		}
		return this.foreignKey.getCreateSQL(this.tableName);
	}
}

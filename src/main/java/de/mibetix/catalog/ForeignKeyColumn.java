package de.mibetix.catalog;

import java.io.Serializable;

/**
 * A column of a foreign key and the column of the referenced table it points at.
 */
public class ForeignKeyColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String referencedName;

	public ForeignKeyColumn(String name, String referencedName) {
		this.name = name;
		this.referencedName = referencedName;
	}

	public String getName() {
		return this.name;
	}

	public String getReferencedName() {
		return this.referencedName;
	}
}

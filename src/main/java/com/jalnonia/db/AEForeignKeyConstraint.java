package com.jalnonia.db;

import java.io.Serializable;

/**
 * Delete constraint: a row may be removed only when no row of the foreign container refers to it
 * in foreignKeyColumn.
 */
public class AEForeignKeyConstraint implements AEValidator, Serializable {
	private static final long serialVersionUID = 4471093548836190258L;
	private AETableContainer foreignContainer;
	private String foreignKeyColumn;

	public AEForeignKeyConstraint(AETableContainer foreignContainer, String foreignKeyColumn) {
		this.foreignContainer = foreignContainer;
		this.foreignKeyColumn = foreignKeyColumn;
	}

	@Override
	public boolean isValid(AETableContainer container, AERawItem deletedItem) {
		// All rows of the foreign container count, also those its filters hide.
		for (Object reference : foreignContainer.getDistinctColumnValuesUnfiltered(foreignKeyColumn))
			if (deletedItem.equals(reference))
				return false;
		return true;
	}

	@Override
	public String toString() {
		// Gives only the name of the referring table.
		return foreignContainer.tableName;
	}
}

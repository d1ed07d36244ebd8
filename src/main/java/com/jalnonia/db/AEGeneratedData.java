package com.jalnonia.db;

import java.io.Serializable;

/**
 * Computes the value of a generated column, which is kept at the end of a row and never stored.
 */
public interface AEGeneratedData extends Serializable {
	/**
	 * action: 0 when the row is built, 1 after commit, 2 after rollback, 3 when values are copied
	 * from the store, 4 when the row is modified or its generated values are refreshed.
	 */
	public Object generateCell(AETableContainer table, AERawItem item, int columnNo, int action);
}

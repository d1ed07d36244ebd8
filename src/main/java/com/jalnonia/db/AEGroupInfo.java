package com.jalnonia.db;

import java.io.Serializable;

/**
* single grouping information 
*/
public class AEGroupInfo implements Serializable {
	private static final long serialVersionUID = -8848364007845978152L;

	/** the groupped column*/
	public String columnName;

	/** kind of operation */
	public Operation operation;

	/** info about one modificatoion operation to get one column*/
	public static enum Operation{
		/**
		 * GROUPBY marks a grouping key; the other operations aggregate a column within each group.
		 */
		GROUPBY,
		COUNT,
		MAXIMUM,
		MINIMUM,
		AVERAGE,
		SUM,
		FIRST,
		LAST,
		LIST
	}

	/** Constructor
	* @param columnName the original column name
	* @param operation operation kind
	*/
	public AEGroupInfo(String columnName, Operation operation) {
		// Fields are public and mutable, so callers may change them after construction.
		this.columnName = columnName;
		this.operation = operation;
	}
}

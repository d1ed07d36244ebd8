/*
 * Pairs a column name with a sort direction to describe a store-side sort. Both values are fixed
 * by the constructor and are only read back through the getters, since there are no setters.
 */
package com.jalnonia.db;

import java.io.Serializable;

/**
 * Store-side sort on one column.
 */
public class AESort implements Serializable {
	private static final long serialVersionUID = 3304865390192558631L;

	public static enum SortDirection {
		ASCENDING, DESCENDING
	}

	private String columnName;
	private SortDirection sortDirection;

	public AESort(String columnName, SortDirection sortDirection) {
		this.columnName = columnName;
		this.sortDirection = sortDirection;
	}

	public String getColumnName() {
		return columnName;
	}

	public SortDirection getSortDirection() {
		return sortDirection;
	}
}

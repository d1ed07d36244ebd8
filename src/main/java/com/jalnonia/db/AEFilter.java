package com.jalnonia.db;

import java.io.Serializable;

/**
 * Store-side filter: the engine applies it when rows are selected, or the container applies it to
 * the loaded rows when the engine cannot filter.
 */
public class AEFilter implements Serializable {
	private static final long serialVersionUID = -2770512380919468820L;

	public static enum FilterOperator {
		EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL, IN, LESS_THAN, LESS_THAN_OR_EQUAL, NOT_EQUAL
	}

	private String columnName;
	public FilterOperator filterOperator;
	private Object value;
	private Class<?> type;
	/**
	 * Position of the column within a row.
	 */
	private int columnNo;
	/** true for the one filter that holds the parent condition */
	private boolean parentColumnUsed = false;

	public AEFilter(String columnName, FilterOperator filterOperator, Object value, Class<?> type, int columnNo) {
		this.columnName = columnName;
		this.filterOperator = filterOperator;
		this.value = value;
		this.type = type;
		this.columnNo = columnNo;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getColumnNo() {
		return columnNo;
	}

	public Class<?> getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Only the value can change after construction; column, type and column number stay fixed.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	public FilterOperator getFilterOperator() {
		return filterOperator;
	}

	/**
	 * One-way: once set, the mark is never cleared.
	 */
	public void setParentColumnUsed() {
		parentColumnUsed = true;
	}

	public boolean isParentColumnUsed() {
		return parentColumnUsed;
	}
}

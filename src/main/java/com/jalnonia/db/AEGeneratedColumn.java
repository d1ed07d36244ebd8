/*
 * Plain holder for one generated column: its name, value type and default value, and the
 * AEGeneratedData that computes its cells. All four fields are public and set by the constructor.
 */
package com.jalnonia.db;

import java.io.Serializable;

/**
 * Description of one generated column: its name, type, default and generator.
 */
public class AEGeneratedColumn implements Serializable {
	private static final long serialVersionUID = 6620391835507234417L;
	public String columnName;
	public Class<?> type;
	public Object defaultValue;
	public AEGeneratedData generator;

	public AEGeneratedColumn(String columnName, Class<?> type, Object defaultValue, AEGeneratedData generator) {
		this.columnName = columnName;
		this.type = type;
		this.defaultValue = defaultValue;
		this.generator = generator;
	}
}

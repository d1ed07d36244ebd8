package com.jalnonia.db;

import java.io.Serializable;

/**
 * Valid only if all the listed ids are not null and, when numeric, greater than 0
 */
public class AENotNullIdValidator implements Serializable, AEValidator {
	private static final long serialVersionUID = 7693746583235996110L;
	private String[] columns;
	public AENotNullIdValidator(String[] columns){
		this.columns=columns;
	}	
	@Override
	public boolean isValid(AETableContainer parent, AERawItem item) {
		int n=columns.length;
		for (int i=0;i<n;i++){
			// getItemProperty for an unknown column name makes this fail with an exception instead
			// of returning false.
			Object value = item.getItemProperty(columns[i]).getValue();
			// A null value, or an Integer or Long of zero or below, is invalid; other types only
			// need to be non-null.
			if (value==null) return false;
			if (value instanceof Integer && ((Integer)value).intValue() <=0) return false;
			if (value instanceof Long && ((Long)value) <=0) return false;
		}
		return true;
	}
}

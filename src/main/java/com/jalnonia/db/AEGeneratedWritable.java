package com.jalnonia.db;

/**
* Generator for a writable column, optionally reset to a fixed value
*/
public class AEGeneratedWritable implements AEGeneratedData {
	private static final long serialVersionUID = 1L;
	private boolean resetable;
	private Object resetValue;

	/** constructor, field never reset */
	public AEGeneratedWritable() { resetable=false;resetValue=null;}
	
	/** constructor, field reset unless the action is 3 or 4
	* @param resetValue value returned when reset
	*/
	public AEGeneratedWritable(Object resetValue) {resetable=true;this.resetValue=resetValue; }
	
	@Override
	public Object generateCell(AETableContainer table, AERawItem item, int columnNo, int action) {
		// Reads this column's own stored value, then applies the reset rule.
		Object val=item.getColumnValue(columnNo);
		return getValidated(val,action);
	}
	
	/** returns the reset value for resetable fields unless the action is 3 or 4, otherwise the value itself */
	public Object getValidated(Object val, int action) {
		// Actions 3 and 4 keep the stored value; every other action returns resetValue when
		// resetable.
		if (resetable && action!=4 && action!=3) return resetValue;
		return val;
	}
}

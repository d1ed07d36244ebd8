/*
 * Describes a table as parallel arrays of column names, defaults and types, plus primary-key and
 * parent column names and generator entries. The full constructor coerces defaults to the declared
 * types. addGeneratedColumns appends columns and generators in step. clone copies the arrays so a
 * copy can be extended on its own. After the no-argument constructor the arrays are null, and they
 * must be set before addGeneratedColumns or clone is used.
 */
package com.jalnonia.db;

import java.io.Serializable;

public class AETableDefinition implements Serializable, Cloneable {
	private static final long serialVersionUID=3605640471940448317L;
	public String tableName;
	public String columnNames[];
	public Object columnDefaults[];
	public Class<?> columnTypes[];
	public String primaryKeyColumn;
	public String parentColumn=null;
	public AEGeneratedData generatedData[]=null;

	public AETableDefinition(){
		;
	}
	
	/*
	 * Column defaults whose class differs from the column type are converted
	 * to Long, Integer or String where possible.
	 */
	public AETableDefinition(String tableName, String[] columnNames, Object[] columnDefaults, Class<?>[] columnTypes, String primaryKeyColumn,String parentColumn) {
		super();
		this.tableName = tableName;
		this.columnNames = columnNames;
		this.columnDefaults = columnDefaults;
		this.columnTypes = columnTypes;
		this.primaryKeyColumn = primaryKeyColumn;
		this.parentColumn = parentColumn;
		generatedData=null;
		// Loops over columnTypes, so columnDefaults must be at least as long. Conversions
		// overwrite the caller's array, which this object shares.
		int n = columnTypes.length;
		Object o;
		Class<?> tp;
		for(int i=0;i<n;i++){
			o=columnDefaults[i];
			tp=columnTypes[i];
			// Only an exact class match is skipped. A type other than Long, Integer or String
			// keeps its default unchanged.
			if((o==null)||(o.getClass()==tp)) continue;
			if(tp==Long.class) {
				if(o instanceof Integer)
					columnDefaults[i] = new Long(((Integer)o).longValue());
				else {
					try {
						// Parsed from toString: "12" gives 12L, while "abc" falls into the catch
						// and gives 0L.
						columnDefaults[i] = new Long(Long.parseLong(o.toString()));
					} catch (Exception e){
						columnDefaults[i] = new Long(0);
					}
				}
			} else if(tp==Integer.class) {
				// Long to Integer keeps the low 32 bits, so 4294967297L becomes 1.
				if(o instanceof Long)
					columnDefaults[i] = new Integer(((Long)o).intValue());
				else {
					try {
						columnDefaults[i] = new Integer(Integer.parseInt(o.toString()));
					} catch (Exception e){
						columnDefaults[i] = new Integer(0);
					}
				}
			} else if(tp==String.class) {
				columnDefaults[i] = o.toString();
			}
		}				
	}
	

	public void setGeneratedData(AEGeneratedData generatedData[]){
		this.generatedData=generatedData;
	}
	

	public void addGeneratedColumns(AEGeneratedColumn generatedColumns[]){
		if((generatedColumns==null)||(generatedColumns.length==0)) return;
		int n = generatedColumns.length;
		int oldColAmnt=columnNames.length;
		int newColAmnt = oldColAmnt + n;
		// New generators follow the o existing ones: 3 columns, 1 generator and 2 added columns
		// give 5 columns and 3 generators, with the new ones at 1 and 2.
		int o=(generatedData==null)?0:generatedData.length;
		String tmpColumnNames[]=new String[newColAmnt];
		Object tmpColumnDefaults[]=new Object[newColAmnt];
		Class tmpColumnTypes[]=new Class[newColAmnt];
		AEGeneratedData tmpGeneratedData[]=new AEGeneratedData[o+n];
		for(int i=0;i<oldColAmnt;i++){
			tmpColumnNames[i]=columnNames[i];
			tmpColumnDefaults[i]=columnDefaults[i];
			tmpColumnTypes[i]=columnTypes[i];
		}
		for(int i=0;i<o;i++){
			tmpGeneratedData[i]=generatedData[i];
		}
		for(int i=0;i<n;i++){
			tmpColumnNames[oldColAmnt+i]=generatedColumns[i].columnName;
			tmpColumnDefaults[oldColAmnt+i]=generatedColumns[i].defaultValue;
			tmpColumnTypes[oldColAmnt+i]=generatedColumns[i].type;
			tmpGeneratedData[i+o]=generatedColumns[i].generator;
		}
		this.columnNames=tmpColumnNames;
		this.columnDefaults=tmpColumnDefaults;
		this.columnTypes=tmpColumnTypes;
		this.generatedData=tmpGeneratedData;
	}

	@Override
	public Object clone(){
		try {
			AETableDefinition o=(AETableDefinition)super.clone();
			// The copy gets its own arrays, but their elements stay shared with this object.
			o.columnNames=this.columnNames.clone();
			o.columnDefaults=this.columnDefaults.clone();
			o.columnTypes=this.columnTypes.clone();
			if(this.generatedData!=null)
				o.generatedData=this.generatedData.clone();
			return o;			
		} catch (CloneNotSupportedException e){
			throw new InternalError(e.toString());
		}
	}
	
}

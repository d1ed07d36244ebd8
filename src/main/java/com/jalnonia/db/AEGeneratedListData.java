/*
 * Maps a column's value to a display value through a lookup map, with the map's string values
 * optionally translated first. The untranslated map is kept only when a translation is given, so
 * applyTranslation can rebuild the translated copy later. generateCell resolves the source column
 * index on its first call, then looks each row's value up in the current map.
 */
package com.jalnonia.db;

import java.util.LinkedHashMap;

public class AEGeneratedListData implements AEGeneratedData, AEApplyTranslation{
	private static final long serialVersionUID = -1631631846242881120L;
	private String columnName;
	private LinkedHashMap<?,?> map;
	private LinkedHashMap<?,?> origMap;
	private int colno=-1;

	/// AEGeneratedListData constructor
	public AEGeneratedListData(String columnName, LinkedHashMap<?,?> map, AETranslation translation) {
		this.columnName = columnName;
		this.map = map;
		// Without a translation origMap stays null, which turns every later applyTranslation call
		// into a no-op.
		origMap=translation==null?null:map;
		if (translation!=null){
			applyTranslation(translation);
		}
	}
	
	/// AEGeneratedListData constructor
	public AEGeneratedListData(String columnName, LinkedHashMap<?,?> map) {
		this(columnName,map,null);
	}

	@Override
	public void applyTranslation(AETranslation translation) {
		if (translation==null||origMap==null) return;
		// The copy is always built from origMap, so translating a second time starts from the
		// original strings rather than from text that was already translated.
		LinkedHashMap<Object,Object> vmap=new LinkedHashMap<Object,Object>(origMap.size());
		for (Object key : origMap.keySet()){
			String val=(String)origMap.get(key);
			if (val!=null){
				String nval=translation.getTranslationSoft(val);
				if (nval!=null) val=nval;
			}
			vmap.put(key, val);
		}
		map=vmap;
	}
	
	@Override
	public Object generateCell(AETableContainer table, AERawItem item, int columnNo, int action) {
		// The index is resolved once and reused for every later call; if the column is missing,
		// the call throws.
		if(colno<0){
			// initialize the lookup column number
			colno = table.getColumnIndex(columnName);
			if(colno<0)
				throw new RuntimeException("AEGeneratedListData: Column "+columnName+" is not present in table "+table);
		}
		Object value = item.getColumnValue(colno);
		// Gives null for a value that has no entry in the map.
		return map.get(value);
	}
}

/*
 * Filter requiring listed columns of an AERawItem to hold given values. Each UniVector element is
 * a LongElement whose long is the column index and whose value is the expected cell value, and an
 * item passes only if every pair matches.
 */
package com.jalnonia.db;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.beltetro.core.LongElement;
import com.beltetro.core.UniVector;

import java.io.Serializable;

/**
* Filter checked multiple columns and allow any type matching
*/
public class AEMultiEqualFilter implements Serializable, Container.Filter {
	private static final long serialVersionUID = 1L;
	private UniVector columnMap;
	public AEMultiEqualFilter(UniVector columnMap) {
		this.columnMap=columnMap;
	}
	@Override
	public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
		int n=columnMap.size();
		AERawItem aeitem = (AERawItem)item;
		for (int i=0;i<n;i++){
			LongElement elem=(LongElement)columnMap.get(i);
			int colNo=(int)elem.getLong();
			Object val=elem.getValue();
			Object realVal=aeitem.getColumnValue(colNo);
			// The identity test lets null match null; otherwise equals decides, with the stored
			// value as receiver.
			if (val==realVal) continue;
			if (val!=null && realVal!=null && val.equals(realVal)) continue;
			return false;
		}
		return true;
	}
	/**
	 * Reports every property as relevant, since the checked columns are given by index.
	 */
	@Override
	public boolean appliesToProperty(Object propertyId) {
		return true;
	}
}

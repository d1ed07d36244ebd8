/*
 * Vaadin container filter that accepts an item only when the named property's value is in a set; a
 * null set accepts every item. The hash code is computed once in the constructor, and equals
 * compares the column name and the sets.
 */
package com.jalnonia.db;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;

import java.io.Serializable;
import java.util.HashSet;

/**
* Filter passing only items whose column value is in the given set
*/
public class AEInFilter implements Container.Filter, Serializable {
	private static final long serialVersionUID = -5579490577623796943L;
	public String columnName;
	public HashSet<?> origin;
	int hashcode;

	public AEInFilter(String columnName, HashSet<?> origin) {
		this.columnName=columnName;
		this.origin=origin;
		// The hash depends only on the column name and on whether the set is null, not on its
		// contents. Equal filters therefore get equal hashes.
		hashcode= columnName.hashCode() ^ 0x12ca0d8;
		if (origin != null) hashcode ^=0x131d116;
	}

	@Override
	public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
		if(origin==null) return true;
		Property property = item.getItemProperty(columnName);
		// A missing property or a null value never passes, whatever the set holds.
		if(property==null) return false;
		Object value = property.getValue();
		if(value==null) return false;
		return origin.contains(value);
	}

	@Override
	public boolean appliesToProperty(Object propertyId) {
		return columnName.equals(propertyId);
	}

	@Override
	public boolean equals(Object obj) {
		if (!this.getClass().equals(obj.getClass())) return false;
		AEInFilter filt=(AEInFilter)obj;
		if (!columnName.equals(filt.columnName)) return false;
		if (origin==null && filt.origin==null) return true;
		if (origin!=null && filt.origin != null && origin.equals(filt.origin)) return true;
		return false;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}
}

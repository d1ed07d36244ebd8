package com.jalnonia.db;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The key values of one row in a unique index; two entries are equal when their key values are.
 */
public class AEUniqueIndexItem implements Serializable {
	private static final long serialVersionUID = -1957463385003387645L;
	private Object keyValues[];
	/** the row, or null for a look-up sample */
	private AERawItem item;

	public AEUniqueIndexItem(Object keyValues[], AERawItem item) {
		// The array is kept, not copied, so changing it after the entry is in a set loses the
		// entry.
		this.keyValues = keyValues;
		this.item = item;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AEUniqueIndexItem))
			return false;
		// The row is left out, so a sample with a null row finds the entry that has the same keys.
		return Arrays.equals(keyValues, ((AEUniqueIndexItem) obj).keyValues);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(keyValues);
	}

	@Override
	public String toString() {
		return "item " + item + " with key " + Arrays.toString(keyValues);
	}
}

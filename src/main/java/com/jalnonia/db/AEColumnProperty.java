package com.jalnonia.db;

import com.vaadin.data.Property;

/**
 * One cell of an AERawItem. The cell keeps its current value and its stored value, the one that
 * commit() makes and rollback() returns to.
 */
public class AEColumnProperty implements Property {
	private static final long serialVersionUID = -3179450521983412675L;
	private AERawItem item;
	private Object value;
	private Object storedValue;
	private Class<?> type;
	private AEFieldFormatter formatter;
	private int columnNo;
	private boolean readOnly = false;

	/**
	 * The cell starts unmodified: value and stored value are the same object.
	 */
	public AEColumnProperty(AERawItem item, Object value, Class<?> type, AEFieldFormatter formatter, int columnNo) {
		this.item = item;
		this.value = value;
		this.storedValue = value;
		this.type = type;
		this.formatter = formatter;
		this.columnNo = columnNo;
	}

	/**
	 * Converts a value to the column type: an item to its key, any other value through the type's
	 * String constructor from the value's text. A failed conversion throws when throwing is set,
	 * otherwise the value stays as it was.
	 */
	public static Object conversion(Class<?> type, Object value, boolean throwing) {
		// A row stands for its key, so a column that refers to another row holds that row's key as
		// a Long.
		if (value instanceof AERawItem)
			value = new Long(((AERawItem) value).getIdKey());
		if ((value == null) || (type == null) || type.isInstance(value))
			return value;
		try {
			// Example: a Long column turns the String "12", or an Integer 12, into Long 12 through
			// the constructor Long(String).
			return type.getConstructor(String.class).newInstance(value.toString());
		} catch (Exception e) {
			if (throwing)
				throw new Property.ConversionException(e);
			// Without throwing, a value that cannot be converted is kept as it came, so the cell
			// can hold another type.
			return value;
		}
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object newValue) throws Property.ReadOnlyException, Property.ConversionException {
		// The read-only check comes first, so a read-only cell never reports a conversion error.
		if (readOnly)
			throw new Property.ReadOnlyException();
		// Conversion runs before the comparison, so "12" against a held Long 12 counts as no
		// change.
		newValue = conversion(type, newValue, true);
		// Null is a change only when the old value was not null; an equal value leaves the item
		// unmarked.
		boolean changed = (newValue == null) ? (value != null) : !newValue.equals(value);
		value = newValue;
		if (changed)
			item.setModified(true);
	}

	/** Makes the value the stored one, as given: no conversion and no marking */
	public void setUncheckedValue(Object newValue) {
		value = newValue;
		storedValue = newValue;
	}

	public void commit() {
		storedValue = value;
	}

	public void rollback() {
		// Only the value goes back; the item's modified mark is left as it is.
		value = storedValue;
	}

	public Class<?> getType() {
		return type;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean newStatus) {
		readOnly = newStatus;
	}

	@Override
	public String toString() {
		return (value == null) ? null : value.toString();
	}
}

/*
 * Filter that keeps rows whose column value is among the distinct values of a joined container,
 * narrowed by whereFilters. The allowed set is computed in the constructor and recomputed whenever
 * the joined container's item set changes, through a listener. When the set differs, the parent
 * container is refiltered. The parent comes from setParentContainer; until then, after
 * onCloseEvent, or once the parent is no longer opened, updates are skipped and the listener
 * reports closed.
 */
package com.jalnonia.db;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;

import java.io.Serializable;
import java.util.HashSet;

/**
* The filter allowed only row containing given set of referenced id
*/
public class AEJoinWithPrimaryIdFilter implements Serializable, AEExtendedFilter {
	private static final long serialVersionUID = -8842645998396795526L;
	private AETableContainer parentContainer=null;
	/** referenced container */
	public AETableContainer joinedContainer;

	/** filters to referenced container */
	public Container.Filter[] whereFilters;

	/** primary key column name */
	public String columnName;

	/** the origin set, references to the container primary column */
	private HashSet<?> origin;

	/** cached hash code */
	int hashcode;

	/** ItemSetChangeListener, what to do on joined column change */
	private Container.ItemSetChangeListener listener = null;

	/** Constructor */
	public AEJoinWithPrimaryIdFilter(final AETableContainer joinedContainer,
			String columnName, Container.Filter[] whereFilters) {
		this.joinedContainer = joinedContainer;
		this.whereFilters=whereFilters;
		this.columnName = columnName;
		// This first snapshot of allowed values is taken before any parent container is attached.
		origin=joinedContainer.getDistinctColumnValues(null, whereFilters);
		// XOR mixes the joined container's hash, the column name and each where filter's hash, the
		// same parts equals compares. origin is left out because it changes over time.
		hashcode= joinedContainer.hashCode() ^ columnName.hashCode();
		if (whereFilters!=null){
			for (int i=0;i<whereFilters.length;i++) hashcode ^= whereFilters[i].hashCode();
		}

		// The listener counts as closed whenever this filter has no parent container.
		listener = new AEListenerClosable(){
			private static final long serialVersionUID = 1L;
			@Override
			public void containerItemSetChange(Container.ItemSetChangeEvent event) {
				updateFilter();
			}
			public boolean isClosed() {
				return isFilterClosed();
			}
		};
		joinedContainer.addListener(listener);
	}

	/** Object closed, even not deallocated? */
	public final boolean isFilterClosed() {
		if (parentContainer==null) return true;
		return false;
	}

	/** if joined column changed, recalculate */
	public final void updateFilter() {
		if (parentContainer==null) return;
		// Once the parent is no longer opened, the references are cleared so later events do
		// nothing. The listener is removed from the joined container only in onCloseEvent.
		if (!parentContainer.opened){
			parentContainer=null;
			listener=null;
			joinedContainer=null;
			return;
		}
		HashSet<?> neworigin=joinedContainer.getDistinctColumnValues(null, whereFilters);
		// The parent is refiltered only when the set really differs, so changes that leave it the
		// same cost no refilter.
		if (!origin.equals(neworigin)){
			origin=neworigin;
			parentContainer.refilter_resorter();
		}
	}

	@Override
	public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
		Property property = item.getItemProperty(columnName);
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
	public void onCloseEvent() {
		this.parentContainer=null;
		// The listener is detached from the joined container before the references are cleared,
		// since the container is needed for removeListener.
		if (listener != null && joinedContainer != null) joinedContainer.removeListener(listener);
		listener=null;
		joinedContainer=null;
	}

	@Override
	public void setParentContainer(AETableContainer container) {
		parentContainer=container;
	}

	@Override
	public boolean equals(Object obj) {
		if (!this.getClass().equals(obj.getClass())) return false;
		AEJoinWithPrimaryIdFilter filt=(AEJoinWithPrimaryIdFilter)obj;
		if (!columnName.equals(filt.columnName)) return false;
		// Joined containers compare by identity, and whereFilters must match element by element in
		// the same order.
		if (this.joinedContainer != filt.joinedContainer) return false;
		if (whereFilters==null && filt.whereFilters==null) return true;
		if (whereFilters != null  && filt.whereFilters != null && whereFilters.length==filt.whereFilters.length) {
			int n=whereFilters.length;
			for (int i=0;i<n;i++){
				if (!whereFilters[i].equals(filt.whereFilters[i])) return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}
}

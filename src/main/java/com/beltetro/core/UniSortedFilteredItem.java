/*
 * A Comparable item that carries a filtered flag and a filtered position.
 */
package com.beltetro.core;

public interface UniSortedFilteredItem extends Comparable {
    public boolean isFiltered();
    public void setFiltered(boolean filtered);
    public int getFilteredPlace();
    public void setFilteredPlace(int place);
}

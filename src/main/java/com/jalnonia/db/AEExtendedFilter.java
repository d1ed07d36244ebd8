package com.jalnonia.db;

import com.vaadin.data.Container;

/**
 * Filter that is told which container it filters and when it is removed from it.
 */
public interface AEExtendedFilter extends Container.Filter {
	public void onCloseEvent();
	/**
	 * Gives the filter the container whose rows it tests.
	 */
	public void setParentContainer(AETableContainer container);
}

package com.jalnonia.db;

import com.vaadin.data.Container;

/**
* ItemSetChangeListener removable at leaving scope
*/
public interface AEListenerClosable extends Container.ItemSetChangeListener {
	/** Is object closed? */
	public boolean isClosed();
}

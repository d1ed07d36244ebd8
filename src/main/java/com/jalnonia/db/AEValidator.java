package com.jalnonia.db;

/**
 * Decides whether an item is acceptable for a container.
 */
public interface AEValidator{
	
	/*
	 * Returns whether the given item is valid within the given container.
	 */
	public boolean isValid(AETableContainer container, AERawItem item);

}

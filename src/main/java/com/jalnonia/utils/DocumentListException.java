/*
 * Checked exception with an optional message and no other state.
 */
package com.jalnonia.utils;

public class DocumentListException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentListException() {
		super();
	}

	public DocumentListException(String msg) {
		super(msg);
	}

}

package com.jalnonia.db;

/** exception thrown when some data is incompatible with table structure */
public class AEInvalidItemException extends Exception {
	private static final long serialVersionUID = -3406958841295747232L;
	/** Constructor */ 
	public AEInvalidItemException(){}
	/** Constructor */
	public AEInvalidItemException(String s){ super(s); }
}

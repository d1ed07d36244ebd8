package com.jalnonia.db;

/**
 * Thrown when a removed row is still referenced by a row of another table.
 */
public class AEForeignKeyException extends AEContainerException {

	private static final long serialVersionUID = -5213920987345610931L;

	public AEForeignKeyException(){
		super();
	}

	/**
	 * The message goes up unchanged to AEContainerException.
	 */
	public AEForeignKeyException(String message){
		super(message);
	}

}

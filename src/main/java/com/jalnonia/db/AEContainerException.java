package com.jalnonia.db;

/**
 * Base of the exceptions a container throws when its rows break one of its rules.
 */
public class AEContainerException extends Exception {

	private static final long serialVersionUID = 2934781093457701123L;

	public AEContainerException(){
		super();
	}

	/**
	 * Subclasses pass up the text that names the broken rule.
	 */
	public AEContainerException(String message){
		super(message);
	}

}

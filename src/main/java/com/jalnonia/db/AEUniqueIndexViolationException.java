/*
 * Signals a unique-index violation as a container exception, with or without a message.
 */
package com.jalnonia.db;

public class AEUniqueIndexViolationException extends AEContainerException {

	private static final long serialVersionUID = -428325090073586854L;
	
	public AEUniqueIndexViolationException(){
		super();
	}
	
	public AEUniqueIndexViolationException(String message){
		super(message);
	}

}

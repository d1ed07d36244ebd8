/*
 * Callbacks GAERegistration uses: the application, one-time form setup, and forms for signed-in
 * and anonymous users.
 */
package com.jalnonia.utils;

import com.vaadin.Application;

public interface RegistrationUnit {
	Application getApplication();
	void minimum_initMainAppForm();
	boolean isAuthetincationFormAlreadyBuilt();
	void showFormForRegisteredUser(String userName, String displayName, 
			boolean isAdmin, String logoutURL);
	void showFormForUnregisteredUser(String fullnameofuser, String loginURL);

}

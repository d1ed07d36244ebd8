package com.jalnonia.utils;

import com.google.appengine.api.users.UserService;
import com.google.appengine.api.users.UserServiceFactory;
import com.vaadin.Application;
import com.vaadin.service.ApplicationContext;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.Principal;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the Vaadin application user in step with the App Engine login on each request and switches
 * the UI between the registered and unregistered forms.
 */
public class GAERegistration implements Serializable {
    private static final long serialVersionUID = 401772299029612443L;

    private RegistrationUnit regunit;
    private boolean userInitCompleted=false;

	public GAERegistration(RegistrationUnit regunit) {
		this.regunit=regunit; 
	}

	/**
	 * Static and keyed by context, so init() adds at most one listener per ApplicationContext even
	 * when called repeatedly or from several instances. The context's own listener list keeps the
	 * listener; the map holds both weakly, so an ended session's context is let go.
	 */
	private static WeakHashMap<ApplicationContext, WeakReference<ApplicationContext.TransactionListener>> requestListeners = 
			new WeakHashMap<ApplicationContext, WeakReference<ApplicationContext.TransactionListener>>();

	private boolean isInitialized=false;
	public void init() {
		Application application = regunit.getApplication();
		// One registration at a time, as several sessions may start together.
		synchronized (requestListeners) {
			// With no context nothing is registered, and a later init() call can still register.
			if (application.getContext()!=null && 
					requestListeners.get(application.getContext())==null) {
				ApplicationContext.TransactionListener listener = 
						new ApplicationContext.TransactionListener() {
					private static final long serialVersionUID = -8490216576436646032L;

					@Override
					public void transactionStart(Application application, Object transactionData) {
						// Runs the minimal main form setup once, on the first request, before the
						// first login check.
						if (!isInitialized) {
							regunit.minimum_initMainAppForm();
							isInitialized=true;
						}
						// The transaction data passed here is the servlet request.
						checkLoginLogout((HttpServletRequest) transactionData);
					}               
					@Override
					public void transactionEnd(Application application, Object transactionData) {
					}

				};                
				application.getContext().addTransactionListener(listener);
				requestListeners.put(application.getContext(), new WeakReference<ApplicationContext.TransactionListener>(listener));
			}
		}
	}

	private void checkLoginLogout(HttpServletRequest request) { 
		//do a check to see if the user has already logged in 
		Principal user=request.getUserPrincipal();                
		Application application = regunit.getApplication();
		// Skip when the form exists and the login state is unchanged: both logged in with user
		// setup finished, or both logged out.
		if (regunit.isAuthetincationFormAlreadyBuilt() && 
				(user!=null && application.getUser()!=null && userInitCompleted || 
				user==null && application.getUser()==null)) return;
		// Cleared first, so if the registered-user form throws, the next request repeats the
		// setup.
		userInitCompleted=false;
		UserService userService = UserServiceFactory.getUserService();                
		if (request.getUserPrincipal() != null) {                    
			String userName = request.getUserPrincipal().getName();
			application.setUser(userName);                   
			// is admin?                    
			boolean isInternalUserAdmin = userService.isUserAdmin();                    
			// logout link that returns to the current page
			String logoutURL = userService.createLogoutURL(request.getRequestURI());                    

			regunit.showFormForRegisteredUser(userName, userName,isInternalUserAdmin, logoutURL);
			userInitCompleted=true;
		} else {                    
			// Keeps the previous user so the unregistered form can show who logged out; null if
			// nobody was logged in.
			Object recentUser = application.getUser();
			application.setUser(null);
			String loginURL = userService.createLoginURL(request.getRequestURI());
			regunit.showFormForUnregisteredUser(recentUser==null? null: recentUser.toString(),loginURL);
		}
	}
}

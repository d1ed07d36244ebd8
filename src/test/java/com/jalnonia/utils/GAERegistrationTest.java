/*
 * Checks GAERegistration through a Vaadin Application that records which form it is asked to show,
 * with the local user service set as logged in and admin. Context runs request transactions
 * through WebApplicationContext.startTransaction with a proxy HttpServletRequest whose principal
 * decides the signed-in user. The tests expect a form only when that user changes, the one-time
 * set-up to run once even if init is called again, and neither the application nor its context to
 * stay reachable after a request.
 */
package com.jalnonia.utils;

import static org.junit.Assert.*;

import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.google.appengine.tools.development.testing.LocalUserServiceTestConfig;
import com.vaadin.Application;
import com.vaadin.terminal.gwt.server.WebApplicationContext;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GAERegistrationTest {
	/**
	 * The environment is logged in as an admin, which matches the true admin flag the first test
	 * expects.
	 */
	private final LocalServiceTestHelper helper = new LocalServiceTestHelper(new LocalUserServiceTestConfig())
		.setEnvIsLoggedIn(true).setEnvEmail("ann@example.com").setEnvAuthDomain("example.com").setEnvIsAdmin(true);

	/** The caller's application: records what it is asked to show. */
	static class App extends Application implements RegistrationUnit {
		private static final long serialVersionUID = 1L;
		final List<String> shown = new ArrayList<String>();
		int minimumInits;

		@Override
		public void init() {
			// Each init call builds a new GAERegistration for this application.
			new GAERegistration(this).init();
		}

		public Application getApplication() {
			return this;
		}

		public void minimum_initMainAppForm() {
			minimumInits++;
		}

		public boolean isAuthetincationFormAlreadyBuilt() {
			// Counts as built once any form has been shown.
			return !shown.isEmpty();
		}

		public void showFormForRegisteredUser(String userName, String displayName, boolean isAdmin, String logoutURL) {
			shown.add("registered " + userName + " " + displayName + " " + isAdmin + " " + logoutURL);
		}

		public void showFormForUnregisteredUser(String fullnameofuser, String loginURL) {
			shown.add("unregistered " + fullnameofuser + " " + loginURL);
		}
	}

	/** Vaadin's own context, as its servlet holds it. */
	static class Context extends WebApplicationContext {
		private static final long serialVersionUID = 1L;

		void request(Application application, final String user) {
			// The proxy answers only the request URI and, when a user is given, the principal;
			// every other request method returns null.
			startTransaction(application, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getRequestURI"))
							return "/app/page";
						if (method.getName().equals("getUserPrincipal") && user != null)
							return new Principal() {
								public String getName() {
									return user;
								}
							};
						return null;
					}
				}));
		}
	}

	@Before
	public void setUp() {
		helper.setUp();
	}

	@After
	public void tearDown() {
		helper.tearDown();
	}

	@Test
	public void loginAndLogoutSwitchTheForms() throws Exception {
		App app = new App();
		Context context = new Context();
		// start binds the application to the context and runs init.
		app.start(new URL("http://localhost/app/"), new Properties(), context);
		// A request with a principal sets the application user and shows the registered form.
		context.request(app, "ann");
		assertEquals("ann", app.getUser());
		assertEquals(1, app.shown.size());
		assertTrue(app.shown.get(0), app.shown.get(0).matches("registered ann ann true .*logout.*%2Fapp%2Fpage.*"));
		// A request without a principal clears the user; the unregistered form still carries the
		// last user's name.
		context.request(app, null);
		assertNull(app.getUser());
		assertEquals(2, app.shown.size());
		assertTrue(app.shown.get(1), app.shown.get(1).matches("unregistered ann .*login.*%2Fapp%2Fpage.*"));
	}

	@Test
	public void unchangedStateShowsNothingAndSetUpRunsOnce() throws Exception {
		App app = new App();
		Context context = new Context();
		app.start(new URL("http://localhost/app/"), new Properties(), context);
		// A second init on top of the one start ran must not repeat the minimum set-up.
		app.init();
		context.request(app, "ann");
		// Repeating the same user state shows no new form.
		context.request(app, "ann");
		assertEquals(1, app.shown.size());
		context.request(app, null);
		context.request(app, null);
		assertEquals(2, app.shown.size());
		assertEquals(1, app.minimumInits);
	}

	@Test
	public void endedSessionsAreNotKept() throws Exception {
		App app = new App();
		Context context = new Context();
		app.start(new URL("http://localhost/app/"), new Properties(), context);
		context.request(app, "ann");
		// Only a weak reference is left; once the strong ones are dropped, collection must clear
		// it within 20 tries, so nothing set up during the request may keep the context reachable.
		WeakReference<Context> ended = new WeakReference<Context>(context);
		app = null;
		context = null;
		for (int i = 0; i < 20 && ended.get() != null; i++)
			System.gc();
		assertNull(ended.get());
	}
}

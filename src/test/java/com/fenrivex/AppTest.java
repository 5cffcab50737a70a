/*
 * Shared base for the app's Robolectric tests. Before each test class it makes sure one local web
 * service runs for the whole JVM and points the app at it through a system property. It also puts
 * a no-op default uncaught-exception handler in place and installs a security manager that refuses
 * only the app's own process exits. Subclasses drive activities with await, which pumps the main
 * looper until a condition holds, and read launches with started.
 */
package com.fenrivex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.WebServiceStandIn;

/**
 * Base of the app's tests: the stand-in web service runs on a free loopback port and ModelXML's
 * setting points at it before the app's classes first load (every Robolectric test extends this
 * class, so that no test loads ModelXML with the outside address).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so every test class in the JVM shares one service; EntitiesTest replaces it when it
	 * restarts the service on the same port.
	 */
	protected static WebServiceStandIn service;

	@BeforeClass
	public static void startService() throws IOException {
		platformHandler();
		if (service == null) {
			// Port 0 lets the system choose a free port; the property is set once, so the URL
			// stays the same for every later test class.
			service = WebServiceStandIn.start(0);
			System.setProperty("fenrivex.ws.url", service.baseUrl());
		}
		// The app's crash handlers end the process with System.exit: refuse that, and only that.
		if (!(System.getSecurityManager() instanceof NoAppExit)) {
			System.setSecurityManager(new NoAppExit());
		}
	}

	/**
	 * Stands for the platform's default handler, in place on a device before the Application
	 * starts (the app's handler kills the process before reaching it). Without it, each test's
	 * Application in this JVM would chain to the earlier ones' handlers and to ACRA's, which fails,
	 * and crashes again, with no handler under it.
	 */
	private static void platformHandler() {
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
		});
	}

	@After
	public void resetPlatformHandler() {
		// Done after every test as well, so the next test's Application chains to the no-op
		// handler and not to this test's handler.
		platformHandler();
	}

	/** Runs the main looper and waits for the app's background work until the condition holds. */
	protected static void await(BooleanSupplier condition) {
		// The deadline is 15 s of real time; each pass idles the main looper first, so results
		// posted by background work are delivered before the check.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met in time");
	}

	/** The next activity the given one started, or null. */
	protected static Intent started(Activity activity) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so two calls give
		// two successive launches; peekNextStartedActivity looks without removing.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	private static final class NoAppExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// Walks the current call stack and refuses the exit only when a class of
			// com.fenrivex.application is on it, so exits from anywhere else still go through.
			for (StackTraceElement e : new Throwable().getStackTrace()) {
				if (e.getClassName().startsWith("com.fenrivex.application.")) {
					throw new SecurityException("exit refused in a test");
				}
			}
		}
	}
}

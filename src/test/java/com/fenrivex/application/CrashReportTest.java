/*
 * Checks the crash path end to end. An exception thrown on a worker thread reaches the app's
 * default handler, which opens ErrorHandlerActivity with the exception as an extra. That screen
 * mails a report to the SMTP server named by the mail.report system properties, shows an apology
 * dialog, starts SplashActivity and then exits; AppTest's security manager turns that exit into a
 * SecurityException. A local GreenMail server on a free port receives the mail, and a port nothing
 * listens on serves as an unreachable server.
 */
package com.fenrivex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenrivex.AppTest;
import com.fenrivex.R;
import com.fenrivex.vue.SplashActivity;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CrashReportTest extends AppTest {

	@After
	public void clearMailSettings() {
		// Cleared after every test, so later tests in the JVM don't inherit the address of a
		// server that has already stopped.
		System.clearProperty("mail.report.host");
		System.clearProperty("mail.report.port");
		System.clearProperty("mail.report.to");
	}

	@Test
	public void uncaughtExceptionOpensErrorScreenWithIt() throws Exception {
		RuntimeException boom = new IllegalStateException("boom in a worker");
		Intent intent = crash(boom);
		assertEquals(ErrorHandlerActivity.class.getName(), intent.getComponent().getClassName());
		assertSame(boom, intent.getSerializableExtra("exception"));
	}

	@Test
	public void errorScreenMailsReportThenRestartsApp() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			System.setProperty("mail.report.host", "127.0.0.1");
			System.setProperty("mail.report.port", String.valueOf(smtp.getSmtp().getPort()));
			System.setProperty("mail.report.to", "crash@fenrivex.example");
			ErrorHandlerActivity error = Robolectric.buildActivity(ErrorHandlerActivity.class,
					crash(new IllegalStateException("boom to mail"))).setup().get();
			// The report is sent in the background, so the received mail is polled; the match is
			// on the exception's toString, "java.lang.IllegalStateException: boom to mail".
			await(() -> report(smtp, "java.lang.IllegalStateException: boom to mail") != null);
			MimeMessage mail = report(smtp, "java.lang.IllegalStateException: boom to mail");
			assertEquals("crash@fenrivex.example", mail.getAllRecipients()[0].toString());
			// The exception was created inside this test method, so its stack trace has frames of
			// this class; finding one shows the body carries the trace, one "\tat" line per frame.
			assertTrue(((String) mail.getContent()).contains("\tat " + CrashReportTest.class.getName()));
			restarts(error);
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void unreachableSmtpStillApologisesAndRestarts() throws Exception {
		System.setProperty("mail.report.host", "127.0.0.1");
		// No server is started on this port, so sending fails; the dialog and the restart are
		// still expected.
		System.setProperty("mail.report.port", String.valueOf(freePort()));
		ErrorHandlerActivity error = Robolectric.buildActivity(ErrorHandlerActivity.class,
				crash(new IllegalStateException("boom unsent"))).setup().get();
		restarts(error);
	}

	/** Throws on a thread of its own, so the default handler AnnonceAutomobile installed takes it. */
	private static Intent crash(Throwable t) throws InterruptedException {
		Thread thread = new Thread(() -> {
			// The cast is needed because a Runnable can throw only unchecked exceptions; a checked
			// Throwable passed in would fail here with ClassCastException instead.
			throw (RuntimeException) t;
		});
		thread.start();
		// join makes sure the handler has run and started its activity before the application's
		// queue of started activities is read.
		thread.join();
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The mail whose report holds the given text (ACRA also sends the reports it still has). */
	private static MimeMessage report(GreenMail smtp, String text) {
		for (MimeMessage mail : smtp.getReceivedMessages()) {
			try {
				// Bodies are read as a plain String; any error while reading one fails the test
				// through the IllegalStateException.
				if (((String) mail.getContent()).contains(text)) {
					return mail;
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	private static void restarts(ErrorHandlerActivity error) {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().startsWith("Oups"));
		try {
			// OK ends the process through System.exit, which NoAppExit turns into a
			// SecurityException; reaching fail would mean no exit was attempted.
			dialog.findViewById(R.id.buttonOk).performClick();
			fail("the app should end its process");
		} catch (SecurityException exitRefused) {
		}
		// The restart launch was queued before the refused exit, so it can still be read here.
		Intent restart = shadowOf(error).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
	}

	private static int freePort() throws Exception {
		// Binding port 0 and then closing the socket yields a port with nothing listening on it at
		// that moment.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}

/*
 * Sends each ACRA crash report as a plain-text email. send reads the SMTP host, port and address
 * from system properties and turns the report into one line per field. It then builds a UTF-8
 * message that goes to and comes from the same address, and hands it to JavaMail's Transport. Any
 * failure, messaging or runtime, is logged and thrown again as a ReportSenderException, so ACRA
 * sees that the send failed.
 */
package com.fenrivex.application;

import android.util.Log;

import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * ACRA report sender: mails the report, one "FIELD: value" line per field listed in
 * AnnonceAutomobile's @ReportsCrashes (STACK_TRACE included), through an SMTP server.
 * <p>
 * The settings come from Java system properties, each with a default:
 * <ul>
 * <li>mail.report.host: the SMTP server (default "localhost")</li>
 * <li>mail.report.port: its port (default "25")</li>
 * <li>mail.report.to: the address the reports go to, and come from (default
 * "crash-reports@localhost", a placeholder)</li>
 * </ul>
 * Nothing in the app sets them: they are set with System.setProperty (or on the command line of
 * a JVM test run) before a crash is reported.
 */
public class MailService implements ReportSender {

	private static final String TAG = "MailService";

	@Override
	public void send(CrashReportData report) throws ReportSenderException {
		// These are read on every send, so a property changed after startup applies to the next
		// report.
		String host = System.getProperty("mail.report.host", "localhost");
		String port = System.getProperty("mail.report.port", "25");
		String to = System.getProperty("mail.report.to", "crash-reports@localhost");

		try {
			// The report holds the fields ACRA was told to collect (the @ReportsCrashes list), in
			// the order of the ReportField enum.
			StringBuilder body = new StringBuilder();
			for (Map.Entry<ReportField, String> field : report.entrySet()) {
				body.append(field.getKey().toString()).append(": ").append(field.getValue()).append("\n");
			}

			Properties props = new Properties();
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", port);
			// Only the host and port are set, so the connection is plain SMTP with no
			// authentication. Session.getInstance builds a new session for each report instead of
			// sharing the default one.
			Session session = Session.getInstance(props);

			MimeMessage message = new MimeMessage(session);
			// The reports are sent from the address they go to.
			message.setFrom(new InternetAddress(to));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			// The subject ends with the app's version name, or with "null" when the report holds
			// none.
			message.setSubject("Rapport de crash Annonces Automobile "
					+ report.getProperty(ReportField.APP_VERSION_NAME), "UTF-8");
			message.setText(body.toString(), "UTF-8");
			Transport.send(message);
		}
		catch (MessagingException e) {
			Log.e(TAG, "Echec de l'envoi du rapport de crash", e);
			throw new ReportSenderException("Echec de l'envoi du rapport de crash", e);
		}
		catch (RuntimeException e) {
			// Unchecked exceptions are wrapped the same way, so every failure reaches ACRA as a
			// ReportSenderException.
			Log.e(TAG, "Echec de l'envoi du rapport de crash", e);
			throw new ReportSenderException("Echec de l'envoi du rapport de crash", e);
		}
	}
}

package com.id.shared.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A simple mail client that sends an email with the java-mail API.
 */
public class SimpleMailSender {

	String recipient = null;

	String sender = null;

	String subject = null;

	String text = null;

	String smtphost = null;

	String smtpUsername = null;

	String smtpPassword = null;

	public SimpleMailSender() {
	}

	/**
	 * @param smtphost
	 *            The smtphost to set.
	 */
	public void setSmtpHost(String smtphost) {
		this.smtphost = smtphost;
	}

	/**
	 * @param smtpUsername
	 *            the smtpUsername to set
	 */
	public void setSmtpUsername(String smtpUsername) {
		this.smtpUsername = smtpUsername;
	}

	/**
	 * @param smtpPassword
	 *            The smtpPassword to set.
	 */
	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	/**
	 * @param recipient
	 *            The recipient to set.
	 */
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	/**
	 * @param sender
	 *            The sender to set.
	 */
	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * @param subject
	 *            The subject to set.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @param text
	 *            The text to set.
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Încearcă să expedieze mesajul.
	 */
	public void sendMessage() throws AddressException, MessagingException {
		// create some properties and get a new Session
		Properties props = new Properties();
		// This lets session.getTransport() with no argument return an SMTP transport.
		props.put("mail.transport.protocol", "smtp");
		if (this.smtphost != null) {
			props.put("mail.smtp.host", this.smtphost);
		}
		// turn on SMTP authentication required
		if (this.smtpUsername != null) {
			props.put("mail.smtp.auth", "true");
		}
		// getInstance returns a new session built from these properties and this authenticator,
		// so each call uses its own host and credentials.
		Session session = Session.getInstance(props,
				new ForcedAuthenticator());
		Transport tr = session.getTransport();
		// create a message
		Message msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(sender));
		// The recipient may be a comma-separated list. Passing false selects lenient parsing.
		InternetAddress[] addresses = InternetAddress.parse(recipient, false);
		msg.setRecipients(Message.RecipientType.TO, addresses);
		msg.setSubject(subject);
		// get the current date time
		msg.setSentDate(new java.util.Date());
		msg.setText(text);
		// connect() with no arguments takes host and credentials from the session, so the
		// authenticator is asked for the current username and password.
		tr.connect();
		try {
			tr.sendMessage(msg, msg.getRecipients(Message.RecipientType.TO));
		} finally {
			tr.close();
		}
	}

	/**
	 * As an inner class it reads smtpUsername and smtpPassword when called, not when created.
	 */
	class ForcedAuthenticator extends javax.mail.Authenticator {
		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(smtpUsername, smtpPassword);
		}
	}

	/**
	 * Takes seven arguments in this order: host, username, password, recipient, sender, subject,
	 * text. With fewer, nothing is sent.
	 */
	public static void main(String[] args) {
		if (args != null) {
			if (args.length > 6) {
				try {
					SimpleMailSender s = new SimpleMailSender();
					s.setSmtpHost(args[0]);
					s.setSmtpUsername(args[1]);
					s.setSmtpPassword(args[2]);
					s.setRecipient(args[3]);
					s.setSender(args[4]);
					s.setSubject(args[5]);
					s.setText(args[6]);
					s.sendMessage();
				} catch (Exception e) {
					// Failures are only printed; the exit status does not reflect them.
					e.printStackTrace();
				}
			}
		}
	}
}

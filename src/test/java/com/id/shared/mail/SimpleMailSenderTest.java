package com.id.shared.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

class SimpleMailSenderTest
{
	/**
	 * Runs main in a JVM of its own: it takes the JVM-wide default mail session, which the mail server here needs
	 * as well (with no authenticator).
	 */
	private static String runMain(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin"
				+ File.separator + "java", "-cp", System.getProperty("java.class.path"), SimpleMailSender.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		return out;
	}

	@Test
	void mainSendsWithAuthAndSendsNothingOnAWrongPasswordOrAnInvalidRecipient() throws Exception
	{
		// main names no port: the SMTP server listens on the standard port 25 of the loopback address
		GreenMail greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser("sender@localhost", "user", "secret");
		greenMail.start();
		try {
			runMain("127.0.0.1", "user", "secret", "a@localhost, b@localhost", "sender@localhost", "Hello", "Some text");
			MimeMessage[] received = greenMail.getReceivedMessages();
			assertEquals(2, received.length);
			MimeMessage msg = received[0];
			assertEquals("Hello", msg.getSubject());
			assertEquals("Some text", ((String) msg.getContent()).trim());
			assertEquals("sender@localhost", msg.getFrom()[0].toString());
			assertEquals("[a@localhost, b@localhost]", Arrays.toString(msg.getRecipients(Message.RecipientType.TO)));

			// errors are only printed: nothing more is sent
			String out = runMain("127.0.0.1", "user", "wrong", "a@localhost", "sender@localhost", "Again", "More text");
			assertTrue(out.contains("AuthenticationFailedException"), out);
			out = runMain("127.0.0.1", "user", "secret", "<c@localhost", "sender@localhost", "Again", "More text");
			assertTrue(out.contains("AddressException"), out);
			assertEquals(2, greenMail.getReceivedMessages().length);
		} finally {
			greenMail.stop();
		}
	}
}

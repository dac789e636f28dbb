/*
 * Sends mail through the SMTP tab to a GreenMail SMTP server on a free port. The test then checks
 * the delivered MIME message with Jakarta Mail: the Cc copy, the subject, the body part and each
 * attachment byte for byte. It also checks that a missing attachment stops the whole send, and
 * that SMTP sign-in fails with the wrong password and succeeds with the right one. Every field is
 * set through reflection before the send button is clicked.
 */
package demo;

import static demo.Panels.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

class SmtpClientTest {
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("bob@example.test", "bob", "secret"));

    @TempDir
    File folder;

    /** The SMTP tab with the server, From, To and Subject typed in. */
    private SmtpClient tab() throws Exception {
        SmtpClient tab = new SmtpClient(null);
        ((JTextField) field(tab, "hostNameField")).setText("127.0.0.1");
        ((JTextField) field(tab, "portField")).setText("" + greenMail.getSmtp().getPort());
        ((JTextField) field(tab, "fromField")).setText("alice@example.test");
        ((JTextField) field(tab, "toField")).setText("bob@example.test");
        ((JTextField) field(tab, "subjectField")).setText("Report");
        return tab;
    }

    @Test
    void sendMailDeliversBodyAndEveryAttachment() throws Exception {
        // 5000 random bytes with a fixed seed give a binary attachment that must go through
        // encoding. The text file has CR LF endings, so line endings must survive the trip.
        byte[] data = new byte[5000];
        new Random(3).nextBytes(data);
        File report = new File(folder, "report.pdf");
        File notes = new File(folder, "notes.txt");
        Files.write(report.toPath(), data);
        Files.write(notes.toPath(), "first\r\nsecond\r\n".getBytes());

        SmtpClient tab = tab();
        ((JTextField) field(tab, "ccField")).setText("carol@example.test");
        ((JTextArea) field(tab, "bodyField")).setText("Hello Bob,\nthe report is attached.\n\nAlice");
        ((JTextField) field(tab, "attachField")).setText(report.getPath() + "," + notes.getPath());
        ((JButton) field(tab, "sendButton")).doClick();

        assertEquals("OK", ((JTextArea) field(tab, "statusField")).getText());
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertTrue(greenMail.getUserManager().getUserByEmail("carol@example.test") != null); // the Cc got a copy
        assertTrue(received[0].getSubject().startsWith("Report"));
        assertEquals("carol@example.test", received[0].getHeader("cc", null));
        // The message has three parts: the body first, then the attachments in the order they were
        // listed.
        MimeMultipart parts = (MimeMultipart) received[0].getContent();
        assertEquals(3, parts.getCount());
        assertTrue(((String) parts.getBodyPart(0).getContent()).startsWith("Hello Bob,\nthe report is attached.\n\nAlice"));
        BodyPart first = parts.getBodyPart(1);
        assertEquals("report.pdf", first.getFileName());
        // getInputStream undoes the transfer encoding, so the bytes must equal the bytes of the
        // original file.
        assertArrayEquals(data, first.getInputStream().readAllBytes());
        BodyPart second = parts.getBodyPart(2);
        assertEquals("notes.txt", second.getFileName());
        assertArrayEquals("first\r\nsecond\r\n".getBytes(), second.getInputStream().readAllBytes());

        // A path that cannot be read stops the send and says so.
        ((JTextField) field(tab, "attachField")).setText(report.getPath() + "," + new File(folder, "missing.txt").getPath());
        ((JButton) field(tab, "sendButton")).doClick();
        // The first path is readable but the second is not. The send must stop before anything is
        // delivered.
        assertTrue(((JTextArea) field(tab, "statusField")).getText().startsWith("Cannot read attachment"));
        // The count of received messages is unchanged, so the readable attachment was not sent on
        // its own either.
        assertEquals(received.length, greenMail.getReceivedMessages().length);
    }

    @Test
    void signInWithTheBoxChecked() throws Exception {
        SmtpClient tab = tab();
        ((JCheckBox) field(tab, "authenticationCheckBox")).setSelected(true);
        ((JTextField) field(tab, "userNameField")).setText("bob");
        ((JTextField) field(tab, "passwordField")).setText("wrong");
        ((JButton) field(tab, "sendButton")).doClick();
        // With the box checked, a wrong password must deliver nothing. The status must start with
        // the server's 535 reply.
        assertEquals(0, greenMail.getReceivedMessages().length);
        assertTrue(((JTextArea) field(tab, "statusField")).getText().startsWith("535"));

        ((JTextField) field(tab, "passwordField")).setText("secret");
        ((JButton) field(tab, "sendButton")).doClick();
        // The same tab with the right password delivers, which shows that a failed sign-in does
        // not block a later send.
        assertTrue(greenMail.getReceivedMessages().length > 0);
    }
}

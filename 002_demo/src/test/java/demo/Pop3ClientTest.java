/*
 * Runs the POP3 tab against GreenMail, which provides SMTP and POP3 on free ports and one mailbox
 * user. Each test first sends mail to that mailbox through the library's EmailMessage over SMTP.
 * It then fills in the tab's sign-in fields, clicks its buttons, and reads the results from the
 * header table and the body area.
 */
package demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import biz.norlerix.util.mail.EmailMessage;
import biz.norlerix.util.mail.MimeEncoder;
import biz.norlerix.util.mail.MsgPart;

class Pop3ClientTest {
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3))
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("bob@example.test", "bob", "secret"));

    private static void send(String subject, String body) {
        EmailMessage message = new EmailMessage();
        message.from = "alice@example.test";
        message.addRecipient("bob@example.test");
        message.subject = subject;
        MsgPart part = new MsgPart();
        // The body is quoted-printable encoded, so line breaks in the text must come back as they
        // were sent.
        part.setData(body, MimeEncoder.QUOTED);
        message.addPart(part);
        message.smtpServer = "127.0.0.1";
        message.smtpPort = greenMail.getSmtp().getPort();
        // sendMail returns 0 when the server accepted the message.
        assertEquals(0, message.sendMail());
    }

    /** The POP3 tab with the server and the given sign-in typed in. */
    private static Pop3Client tab(String password) {
        Pop3Client tab = new Pop3Client(null);
        tab.hostNameField.setText("127.0.0.1");
        tab.portField.setText("" + greenMail.getPop3().getPort());
        tab.userNameField.setText("bob");
        tab.passwordField.setText(password);
        return tab;
    }

    @Test
    void headersAreListedAndTheSelectedBodyShown() throws Exception {
        send("Lunch", "Lunch at noon?");
        send("Minutes", "Minutes of the meeting:\n1. budget\n2. plans");
        Pop3Client tab = tab("secret");
        tab.getMailHeadersButton.doClick();
        // Row 1 is the second message sent. Column 0 holds its number, column 1 the sender, column
        // 2 the subject and column 3 the date.
        assertEquals(2, tab.mailHeadersTableModel.getRowCount());
        assertEquals("2", tab.mailHeadersTableModel.getValueAt(1, 0));
        assertEquals("alice@example.test", tab.mailHeadersTableModel.getValueAt(1, 1));
        assertTrue(((String) tab.mailHeadersTableModel.getValueAt(1, 2)).startsWith("Minutes"));
        // The date must have two digits, a three-letter word, two digits, an hours:minutes time
        // and a signed four-digit zone offset.
        assertTrue(((String) tab.mailHeadersTableModel.getValueAt(1, 3)).matches("\\d\\d \\w{3} \\d\\d \\d\\d:\\d\\d [+-]\\d{4}"));

        tab.mailHeadersTable.setRowSelectionInterval(1, 1);
        // Getting a message runs on a GetMailUtil thread, so the loop joins every such thread that
        // is still alive before the body is read. A thread that has already finished is not
        // listed, so it is never waited on.
        tab.getMailButton.doClick();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof GetMailUtil)
                thread.join();
        assertTrue(tab.bodyField.getText().startsWith("Minutes of the meeting:\n1. budget\n2. plans"));
    }

    @Test
    void wrongPasswordListsNothing() {
        send("Lunch", "Lunch at noon?");
        Pop3Client tab = tab("wrong");
        tab.getMailHeadersButton.doClick();
        // A failed sign-in leaves the header table empty.
        assertEquals(0, tab.mailHeadersTableModel.getRowCount());
    }
}

/*
 * Delivers mail through GreenMail's SMTP server and reads it back over its POP3 server with
 * PopClient, using one test account. Each test fetches message 1, so it expects its own mail to be
 * the first in the mailbox. The checks cover a multipart message, with a text part holding dot
 * lines plus a binary attachment, and a plain message with a folded header.
 */
package biz.norlerix.util.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

class PopClientTest {
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3))
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("bob@example.test", "bob", "secret"));

    @TempDir
    File folder;

    /**
     * popPort must be set before connect, which reads it; connect throws nothing, so a failed
     * login shows only as numberMessages 0.
     */
    private PopClient connect() {
        PopClient pop = new PopClient();
        pop.popPort = greenMail.getPop3().getPort();
        pop.connect("127.0.0.1", "bob", "secret");
        return pop;
    }

    @Test
    void attachmentsAndADottedLineComeBackWhole() throws Exception {
        byte[] data = new byte[10000];
        new Random(1).nextBytes(data);
        File sent = new File(folder, "photo.jpg");
        Files.write(sent.toPath(), data);
        EmailMessage message = new EmailMessage();
        message.from = "alice@example.test";
        message.addRecipient("bob@example.test");
        MsgPart text = new MsgPart();
        // Lines made of dots check that the dot handling of sending and of retrieveMsg together
        // leave the text as it was.
        text.setData("Dear Bob\n.\n.. see the photo", MimeEncoder.QUOTED);
        message.addPart(text);
        message.addFile(sent);
        message.smtpServer = "127.0.0.1";
        message.smtpPort = greenMail.getSmtp().getPort();
        assertEquals(0, message.sendMail());

        PopClient pop = connect();
        assertEquals(1, pop.numberMessages);
        EmailMessage received = pop.retrieveMsg(1);
        pop.disconnect();
        assertEquals("alice@example.test", received.from);
        assertEquals(2, received.partCounter);
        // startsWith, since the part's data may carry line breaks after the text.
        assertTrue(received.getPart(1).getData().startsWith("Dear Bob\n.\n.. see the photo"));
        MsgPart attachment = received.getPart(2);
        assertEquals("photo.jpg", attachment.FileName);
        // Matched with its case, since makePart keeps the subtype as the header writes it.
        assertEquals("Octet-Stream", attachment.ContentSubType);
        File saved = new File(folder, "saved.jpg");
        // saveToFile writes the decoded attachment, so the file must equal the 10000 bytes sent.
        assertTrue(attachment.saveToFile(saved.getPath()));
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    @Test
    void foldedHeaderLinesAreJoined() throws Exception {
        // Once folded, the header holds a CRLF before a space; splitHeader turns the CRLF and the
        // space into one space, so the subject compares equal.
        String subject = "A subject long enough that the sending library folds it over two header lines";
        GreenMailUtil.sendTextEmail("bob@example.test", "alice@example.test", subject, "Plain body",
                greenMail.getSmtp().getServerSetup());
        PopClient pop = connect();
        EmailMessage received = pop.retrieveMsg(1);
        pop.disconnect();
        assertEquals(subject, received.subject);
        // A single-part message has no boundary, so retrieveMsg makes the whole body one part.
        assertEquals(1, received.partCounter);
        assertTrue(received.getPart(1).getData().startsWith("Plain body"));
    }
}

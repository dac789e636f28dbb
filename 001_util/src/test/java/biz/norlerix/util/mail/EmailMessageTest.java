package biz.norlerix.util.mail;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

class EmailMessageTest {
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("bob@example.test", "bob", "secret"));

    /** A message as the SMTP tab builds it, for the given sign-in. */
    private static EmailMessage message(int autMethod, String password) {
        EmailMessage message = new EmailMessage();
        message.from = "alice@example.test";
        message.addRecipient("bob@example.test");
        message.subject = "Hello";
        MsgPart part = new MsgPart();
        part.setData("Hi Bob", MimeEncoder.QUOTED);
        message.addPart(part);
        message.authUser = "bob";
        message.authPwd = password;
        message.autMethod = autMethod;
        message.smtpServer = "127.0.0.1";
        message.smtpPort = greenMail.getSmtp().getPort();
        return message;
    }

    @Test
    void signInByLoginAndPlainDeliversAndAWrongPasswordGets535() {
        EmailMessage login = message(1, "secret");
        assertEquals(0, login.sendMail());
        EmailMessage plain = message(login.AUTH_PLAIN, "secret");
        assertEquals(0, plain.sendMail());
        assertEquals(2, greenMail.getReceivedMessages().length);

        assertEquals(535, message(login.AUTH_LOGIN, "wrong").sendMail());
        assertEquals(2, greenMail.getReceivedMessages().length);
    }

    @Test
    void dateHeaderGivesTheTimeOfSending() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now afternoon, where a 12-hour clock would differ.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
            EmailMessage message = message(2, "");
            long before = System.currentTimeMillis() / 60000 * 60000;
            assertEquals(0, message.sendMail());
            long after = System.currentTimeMillis();
            long sent = new SimpleDateFormat("dd MMM yy HH:mm Z", Locale.US).parse(message.smtpDate).getTime();
            assertTrue(sent >= before && sent <= after, message.smtpDate);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void recipientsAreListedWithCommasAndBccIsHidden() throws Exception {
        EmailMessage message = message(2, "");
        message.addRecipient("carol@example.test");
        message.addCC("dave@example.test");
        message.addCC("erin@example.test");
        message.addBCC("frank@example.test");
        assertEquals(0, message.sendMail());
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals(5, greenMail.getReceivedMessages().length);
        assertEquals(2, received.getRecipients(Message.RecipientType.TO).length);
        assertEquals(2, received.getRecipients(Message.RecipientType.CC).length);
        assertEquals(null, received.getHeader("bcc"));
    }

    @Test
    void partsKeepTheirDataAndDotsAndNameTheEncodingTheyHold() throws Exception {
        // Base64 data set as text is saved as its bytes.
        MsgPart binary = new MsgPart();
        binary.setData("\u0001\u00ffdata", MimeEncoder.BASE64);
        File file = File.createTempFile("part", ".bin");
        assertTrue(binary.saveToFile(file.getPath()));
        assertArrayEquals(new byte[] { 1, -1, 'd', 'a', 't', 'a' }, Files.readAllBytes(file.toPath()));
        file.delete();

        // Only a dot that starts a line is doubled, not one after the cut of a long line.
        MsgPart text = new MsgPart();
        String line = "x".repeat(82) + ".end";
        text.setData(".start\r\n" + line, MimeEncoder.NO_ENCODE);
        assertEquals("..start\r\n" + line + "\r\n\r\n", text.getData());

        // A received quoted-printable part is written decoded, so not marked quoted-printable.
        MsgPart received = new MsgPart();
        received.Encoding = MimeEncoder.QUOTED;
        received.setCodedData("a =3D b");
        MsgPart parent = new MsgPart();
        parent.addPart(received);
        String written = parent.getData();
        assertTrue(written.contains("\r\n\r\na = b\r\n"), written);
        assertFalse(written.contains("quoted-printable"), written);
    }

    /**
     * Runs sendMail against a peer that sends the first reply at once and each further one after
     * a command line; then it waits for the client to close, or drops the connection itself.
     */
    private static int sendToPeer(EmailMessage message, boolean untilClosed, String... replies) throws Exception {
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            message.smtpServer = "127.0.0.1";
            message.smtpPort = peer.getLocalPort();
            FutureTask<Integer> send = new FutureTask<>(message::sendMail);
            new Thread(send).start();
            try (Socket session = peer.accept()) {
                session.setSoTimeout(120000); // guards against a wait without end
                BufferedReader in = new BufferedReader(new InputStreamReader(session.getInputStream()));
                for (int i = 0; i < replies.length; i++) {
                    if (i > 0)
                        in.readLine();
                    session.getOutputStream().write((replies[i] + "\r\n").getBytes());
                }
                while (untilClosed && in.readLine() != null)
                    ;
            }
            return send.get();
        }
    }

    @Test
    void aRefusedOrDroppedSessionIsClosedAndFails() throws Exception {
        assertEquals(554, sendToPeer(message(2, ""), true, "554 No service"));

        // Dropped while the message is written, so the writing fails.
        EmailMessage large = message(2, "");
        MsgPart data = new MsgPart();
        data.setBinaryData(new byte[1000000]);
        large.addPart(data);
        assertEquals(-1, sendToPeer(large, false, "220 Ready", "250 Hello", "250 Sender", "250 Recipient", "354 Go on"));

        // A server that stops answering after its greeting (this waits 50 seconds).
        assertEquals(-1, sendToPeer(message(2, ""), true, "220 Ready"));
    }
}

package biz.norlerix.util.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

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
    void dateHeaderGivesTheHourOfTheDay() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now afternoon, where a 12-hour clock would differ.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (15 - utcHour + 36) % 24 - 12)));
            EmailMessage message = message(2, "");
            int before = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            assertEquals(0, message.sendMail());
            int after = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int hour = Integer.parseInt(message.smtpDate.split(" ")[3].split(":")[0]);
            assertEquals(true, hour == before || hour == after, message.smtpDate);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

package demo;

import static demo.Panels.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramSocket;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import biz.norlerix.util.mail.Verifier;

/**
 * dnsmasq on a free loopback port answers for example.test with an MX record naming localhost,
 * where GreenMail's SMTP listens on port 25, knows nomx.test without one, and closed.test with one
 * naming 127.0.0.2, where no mail server listens.
 */
class VerifierClientTest {
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    static Process dnsmasq;
    static String dnsName;

    @BeforeAll
    static void startDnsmasq() throws Exception {
        int port;
        // Binding to port 0 lets the system choose a free UDP port. The socket is closed again so
        // that dnsmasq can bind to that port.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            port = socket.getLocalPort();
        }
        // Verifier and the tab take the DNS server as host:port.
        dnsName = "127.0.0.1:" + port;
        // The empty config file, --no-resolv and --no-hosts leave only the records given here.
        // stderr is merged into stdout, so one reader sees all of dnsmasq's log.
        dnsmasq = new ProcessBuilder("dnsmasq", "--keep-in-foreground", "--conf-file=/dev/null", "--pid-file",
                "--log-facility=-", "--port=" + port, "--listen-address=127.0.0.1", "--bind-interfaces",
                "--no-resolv", "--no-hosts", "--mx-host=example.test,localhost,10",
                "--host-record=nomx.test,127.0.0.1", "--mx-host=closed.test,127.0.0.2,10").redirectErrorStream(true).start();
        BufferedReader log = new BufferedReader(new InputStreamReader(dnsmasq.getInputStream()));
        String line;
        // Its first lines are written once its sockets are open; on failure it ends.
        while ((line = log.readLine()) != null && !line.contains("started"))
            ;
        // A null line means dnsmasq exited before logging "started", for example because the port
        // was taken or the program is not installed.
        assertTrue(line != null, "dnsmasq did not start");
    }

    @AfterAll
    static void stopDnsmasq() {
        // The process runs in the foreground, so it must be stopped here or it would outlive the
        // tests.
        dnsmasq.destroy();
    }

    @Test
    void verifyAsksTheDnsAndTheMailServer() throws Exception {
        VerifierClient tab = new VerifierClient(null);
        ((JTextField) field(tab, "dnsText")).setText(dnsName);
        ((JTextField) field(tab, "emailText")).setText("bob@example.test");
        ((JCheckBox) field(tab, "ifServerChoice")).setSelected(true);
        ((JButton) field(tab, "verifyButton")).doClick();
        // example.test has an MX record pointing to localhost, where GreenMail answers on port 25.
        assertEquals("Good Email", ((JLabel) field(tab, "resultLabel")).getText());

        ((JTextField) field(tab, "emailText")).setText("bob@closed.test");
        ((JButton) field(tab, "verifyButton")).doClick();
        assertEquals("Verify failed", ((JLabel) field(tab, "resultLabel")).getText());

        ((JTextField) field(tab, "emailText")).setText("bob@nomx.test");
        ((JButton) field(tab, "verifyButton")).doClick();
        // nomx.test has only an address record and no MX record.
        assertEquals("Bad Email", ((JLabel) field(tab, "resultLabel")).getText());
    }

    @Test
    void addressMustReadLocalAtDomain() throws Exception {
        // The rejected forms are: no @, an empty local part, a doubled @, a domain without a dot,
        // and a space before the @.
        for (String address : new String[] { "bob", "@example.test", "bob@@example.test", "bob@example", "bob @example.test" })
            assertFalse(new Verifier(dnsName, address, false).validateEmailAddress(), address);
        assertTrue(new Verifier(dnsName, "bob@example.test", false).validateEmailAddress());
    }

    @Test
    void domainWithoutMxRecordIsBad() throws Exception {
        // A name with only an address record fails the same way as a name dnsmasq refuses.
        assertFalse(new Verifier(dnsName, "bob@nomx.test", false).validateEmailAddress());
        // A name it does not serve, which it refuses.
        assertFalse(new Verifier(dnsName, "bob@elsewhere.test", false).validateEmailAddress());
    }
}

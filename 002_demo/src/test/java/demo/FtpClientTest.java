/*
 * Drives the FTP tab through its private fields, using an FtpTestServer that serves the temporary
 * folder. The test checks the state after a good sign-in, after disconnecting, and after a sign-in
 * with a wrong password. The status area records server replies with an "S: " prefix.
 */
package demo;

import static demo.Panels.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import biz.norlerix.util.ftp.FtpTestServer;

class FtpClientTest {
    @TempDir
    File home;

    private static FtpClient connect(int port, String password) throws Exception {
        // The assertions that follow read the fields right after doClick, so they expect the
        // connect handler to finish within the click.
        FtpClient tab = new FtpClient(null);
        ((JTextField) field(tab, "hostField")).setText("127.0.0.1");
        ((JTextField) field(tab, "portField")).setText("" + port);
        ((JTextField) field(tab, "userNameField")).setText("alice");
        ((JTextField) field(tab, "passwordField")).setText(password);
        ((JButton) field(tab, "connectButton")).doClick();
        return tab;
    }

    @Test
    void connectShowsTheCurrentPathAndTheListing() throws Exception {
        Files.write(new File(home, "readme.txt").toPath(), "hello".getBytes());
        try (FtpTestServer server = new FtpTestServer(home)) {
            FtpClient tab = connect(server.port, "secret");
            // The root of the served folder is shown as "/".
            assertEquals("/", ((JTextField) field(tab, "currentPathField")).getText());
            assertTrue(((JTextArea) field(tab, "remoteFileListField")).getText().contains("readme.txt"));
            ((JButton) field(tab, "disconnectButton")).doClick();
            // Disconnecting must clear the path field, and the server's 221 reply must appear in
            // the status area.
            assertEquals("", ((JTextField) field(tab, "currentPathField")).getText());
            assertTrue(((JTextArea) field(tab, "statusField")).getText().contains("S: 221"));

            tab = connect(server.port, "wrong");
            // A rejected sign-in, which the server answers with 530, leaves the connected flag
            // false.
            assertEquals(false, field(tab, "connected"));
            assertTrue(((JTextArea) field(tab, "statusField")).getText().contains("S: 530"));
        }
    }
}

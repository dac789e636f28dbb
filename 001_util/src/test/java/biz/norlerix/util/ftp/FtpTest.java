/*
 * Runs the FTP client classes against an FTP server started for each test on a loopback port, with
 * a fresh server root and a fresh local folder. Each test drives a client and then checks the
 * effect on disk or the replies the client logged. FTPClient covers the high-level actions, and
 * FtpAction covers single commands such as a restarted RETR or APPE.
 */
package biz.norlerix.util.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class FtpTest {
    /**
     * The server's root, which the test user sees as "/"; results are checked here directly on
     * disk.
     */
    @TempDir
    File home;
    @TempDir
    File local;
    FtpTestServer server;

    @BeforeEach
    void start() throws Exception {
        server = new FtpTestServer(home);
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Seeded with the size, so a given size always gives the same bytes, and the 70000- and
     * 90000-byte arrays differ.
     */
    private static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /** Every action of the FTP tab, in the order and form in which demo.FtpClient calls them. */
    @Test
    void ftpTabActionsChangeTheServersFolder() throws Exception {
        Files.write(new File(home, "readme.txt").toPath(), "hello".getBytes());
        FTPClient client = server.client("secret");
        assertTrue(client.connect());
        assertEquals("/", client.getCurrentWorkingDirectory());
        assertTrue(client.getFileList().contains("readme.txt"));

        client.createremoteDirectory("docs");
        assertTrue(new File(home, "docs").isDirectory());
        client.changeWorkingDirectory("docs");
        assertEquals("/docs", client.getCurrentWorkingDirectory());

        // Random bytes rather than text, so any change to line ends or characters during transfer
        // fails the byte comparison.
        byte[] data = randomBytes(70000);
        File upload = new File(local, "data.bin");
        Files.write(upload.toPath(), data);
        client.uploadLocalFile(upload.getName(), upload.getPath());
        assertArrayEquals(data, Files.readAllBytes(new File(home, "docs/data.bin").toPath()));
        assertTrue(client.getFileList().contains("data.bin"));

        File download = new File(local, "copy.bin");
        // The local file is longer than the download, so the comparison fails unless its old tail
        // is cut off rather than left after the new bytes.
        Files.write(download.toPath(), randomBytes(90000)); // an older, longer copy
        client.downloadRemoteFile("data.bin", download.getPath());
        assertArrayEquals(data, Files.readAllBytes(download.toPath()));

        client.renameRemoteFile("data.bin", "renamed.bin");
        assertTrue(new File(home, "docs/renamed.bin").isFile());
        client.deleteRemoteFile("renamed.bin");
        assertFalse(new File(home, "docs/renamed.bin").exists());

        client.changeToParentDirectory();
        assertEquals("/", client.getCurrentWorkingDirectory());
        client.removeRemoteDirectory("docs");
        assertFalse(new File(home, "docs").exists());

        client.disconnect();
        assertEquals(null, client.getCurrentWorkingDirectory());
    }

    @Test
    void currentPathKeepsQuotesInsideTheName() {
        FTPClient client = server.client("secret");
        client.connect();
        // The name holds double quotes, which also enclose the path in the server's directory
        // reply; the assertion checks that they survive the client's parsing.
        client.createremoteDirectory("say \"hi\"");
        client.changeWorkingDirectory("say \"hi\"");
        assertEquals("/say \"hi\"", client.getCurrentWorkingDirectory());
    }

    @Test
    void restartedDownloadWritesTheRestAtItsOffset() throws Exception {
        byte[] data = randomBytes(5000);
        Files.write(new File(home, "big.bin").toPath(), data);
        File partial = new File(local, "big.bin");
        byte[] head = new byte[2000];
        System.arraycopy(data, 0, head, 0, head.length);
        // The local copy already holds the first 2000 bytes; with offset 2000 only the last 3000
        // are fetched, and they must land after them to give the whole 5000-byte file.
        Files.write(partial.toPath(), head);

        FtpAction action = new FtpAction();
        action.setHostName("127.0.0.1");
        action.setPort(server.port);
        // A manual login in which && stops at the first failing step, so a refused USER sends no
        // password.
        assertTrue(action.userPIOpenControlConnection() && action.sendUSERCommand("alice") && action.sendPASSCommand("secret"));
        action.sendRETRCommand("big.bin", partial.getPath(), head.length);
        assertArrayEquals(data, Files.readAllBytes(partial.toPath()));
    }

    /** A blank line inside a reply, here the greeting, and a server that goes away. */
    @Test
    void repliesWithBlankLinesAndAClosedConnection() throws Exception {
        server.close();
        server = new FtpTestServer(home, "Welcome.\n\nThis server is for tests.");
        FTPClient client = server.client("secret");
        assertTrue(client.connect());
        assertEquals("/", client.getCurrentWorkingDirectory());

        // With the server gone, the client gives null for the directory and the listing instead of
        // throwing, and changeWorkingDirectory returns normally.
        server.close();
        assertEquals(null, client.getCurrentWorkingDirectory());
        client.changeWorkingDirectory("docs");
        assertEquals(null, client.getFileList());
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // guards against a wait without end
    void appendAddsToTheRemoteFileOfItsNameAndARefusalReturns() throws Exception {
        File file = new File(local, "notes.txt");
        Files.write(file.toPath(), "text".getBytes());
        Files.write(new File(home, "notes.txt").toPath(), "old ".getBytes());
        FtpAction action = new FtpAction();
        action.setHostName("127.0.0.1");
        action.setPort(server.port);
        StringBuffer log = new StringBuffer();
        action.addStatusListener(event -> log.append(event.getStatus()));
        assertTrue(action.userPIOpenControlConnection() && action.sendUSERCommand("alice") && action.sendPASSCommand("secret"));
        // Only the local path is given; the remote file of the same name gains the local content,
        // so "old " plus "text" gives "old text".
        action.sendAPPECommand(file.getPath());
        assertEquals("old text", Files.readString(new File(home, "notes.txt").toPath()));

        // A folder of that name makes the server refuse it.
        new File(home, "docs/notes.txt").mkdirs();
        // Inside docs, notes.txt names the folder made above.
        action.sendCWDCommand("docs");
        // Cleared so the checks see only the refused append and the NOOP.
        log.setLength(0);
        action.sendAPPECommand(file.getPath());
        assertTrue(log.toString().contains("S: 550"), log.toString());
        assertFalse(log.toString().contains("Opening binary data connection"));
        action.sendNOOPCommand();
        // The log must end with NOOP's own reply; a reply left over from the refused transfer
        // would put the client one reply behind and fail this check.
        assertTrue(log.toString().endsWith("S: 200 Command NOOP okay.\r\n"), log.toString());
    }
}

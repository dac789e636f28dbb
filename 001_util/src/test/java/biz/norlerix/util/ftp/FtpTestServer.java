/*
 * Starts an Apache FtpServer bound to loopback on a port the system picks, with one writable
 * account rooted in a given folder, and hands out FTPClient objects set up for it. An optional
 * greeting is written to a temporary message file that replaces the standard 220 text.
 */
package biz.norlerix.util.ftp;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.message.MessageResourceFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer on a free loopback port with the user "alice", password "secret", whose
 * writable home is the given folder, and, if one is given, a greeting of its own.
 */
public class FtpTestServer implements AutoCloseable {
    /**
     * Known only after start, since the listener asks for port 0.
     */
    public final int port;
    private final FtpServer server;

    public FtpTestServer(File home) throws Exception {
        this(home, null);
    }

    public FtpTestServer(File home, String greeting) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        if (greeting != null) {
            // The message directory and its file are deleted once the message resource has been
            // built from them.
            File messages = Files.createTempDirectory("messages").toFile();
            File file = new File(messages, "FtpStatus.gen");
            // Line breaks become the two characters backslash and n, so the entry stays on one
            // line of the file.
            Files.writeString(file.toPath(), "220=" + greeting.replace("\n", "\\n"));
            MessageResourceFactory messageFactory = new MessageResourceFactory();
            messageFactory.setCustomMessageDirectory(messages);
            serverFactory.setMessageResource(messageFactory.createMessageResource());
            file.delete();
            messages.delete();
        }
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        Listener listener = listenerFactory.createListener();
        serverFactory.addListener("default", listener);
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // Write permission lets the account create, rename and delete in its home, as the FTP
        // tests require.
        user.setAuthorities(List.of(new WritePermission()));
        users.save(user);
        serverFactory.setUserManager(users);
        server = serverFactory.createServer();
        server.start();
        port = listener.getPort();
    }

    /** A client set up as the FTP tab sets it up before Connect. */
    public FTPClient client(String password) {
        FTPClient client = new FTPClient();
        client.setHostName("127.0.0.1");
        client.setPort(port);
        client.setUserName("alice");
        client.setPassword(password);
        return client;
    }

    public void close() {
        server.stop();
    }
}

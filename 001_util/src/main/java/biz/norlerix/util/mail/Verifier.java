package biz.norlerix.util.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

/**
 * Checks an email address: its form, the MX records of its domain, and, when asked, whether the
 * domain's mail server accepts it as a recipient.
 */
public class Verifier
{
	private String dnsName;
	private String email;
	private boolean useServerVerify;

	/**
	 * aDnsName names the DNS server, with an optional ":port"; blank asks the system's servers.
	 */
	public Verifier(String aDnsName, String aEmail, boolean aUseServerVerify)
	{
		dnsName = aDnsName.trim();
		email = aEmail;
		useServerVerify = aUseServerVerify;
	}

	/**
	 * Returns false for an address not of the form local@domain, for a domain without MX records
	 * and, with server verify, when the mail server of the lowest MX preference does not answer
	 * RCPT TO with 250 or 251. A DNS or mail server that cannot be reached throws.
	 */
	public boolean validateEmailAddress() throws Exception
	{
		int at = email.indexOf('@');
		if (at < 1 || at != email.lastIndexOf('@') || email.indexOf('.', at) < 0 || email.matches(".*\\s.*"))
			return false;
		String domain = email.substring(at + 1);

		Hashtable env = new Hashtable();
		env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
		env.put("java.naming.provider.url", "dns://" + dnsName);
		String mailServer = null;
		int lowest = Integer.MAX_VALUE;
		try
		{
			Attribute mx = new InitialDirContext(env).getAttributes(domain, new String[] { "MX" }).get("MX");
			if (mx == null)
				return false;
			NamingEnumeration records = mx.getAll();
			while (records.hasMore())
			{
				// Each record reads "preference host.", e.g. "10 mail.example.com."
				String[] record = records.next().toString().trim().split("\\s+");
				int preference = Integer.parseInt(record[0]);
				if (preference < lowest)
				{
					lowest = preference;
					mailServer = record[1].endsWith(".") ? record[1].substring(0, record[1].length() - 1) : record[1];
				}
			}
		}
		catch (CommunicationException e)
		{
			throw e;
		}
		catch (NamingException e)
		{
			// The server does not know the name or refuses to answer for it.
			return false;
		}
		if (mailServer == null)
			return false;
		if (!useServerVerify)
			return true;
		return askServer(mailServer);
	}

	/**
	 * Runs greeting, HELO, MAIL FROM, RCPT TO and QUIT on port 25; true when RCPT gets 250 or 251.
	 * The address itself is the sender: some servers take MAIL FROM:<> but then refuse RCPT.
	 */
	private boolean askServer(String aMailServer) throws IOException
	{
		Socket socket = new Socket(aMailServer, 25);
		try
		{
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			if (reply(in) != 220)
				return false;
			String[] commands = { "HELO " + socket.getLocalAddress().getHostAddress(), "MAIL FROM:<" + email + ">", "RCPT TO:<" + email + ">" };
			int code = 0;
			for (int i = 0; i < commands.length; i++)
			{
				out.write((commands[i] + "\r\n").getBytes());
				out.flush();
				code = reply(in);
				if (code / 100 != 2)
					break;
			}
			out.write("QUIT\r\n".getBytes());
			out.flush();
			return code == 250 || code == 251;
		}
		finally
		{
			socket.close();
		}
	}

	/**
	 * Reads one SMTP reply, all of its lines, and returns its code.
	 */
	private static int reply(InputStream aIn) throws IOException
	{
		String line;
		do
		{
			StringBuffer buffer = new StringBuffer();
			int c;
			while ((c = aIn.read()) != '\n')
			{
				if (c == -1)
					throw new IOException("Connection closed by the mail server");
				buffer.append((char) c);
			}
			line = buffer.toString();
		}
		while (line.length() > 3 && line.charAt(3) == '-');
		return Integer.parseInt(line.substring(0, 3));
	}
}

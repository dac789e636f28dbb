package biz.norlerix.util.mail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.regex.Pattern;

/**
 * Reads a POP3 mailbox: the message count, and each message as an EmailMessage with its parts.
 */
public class PopClient
{
	public int numberMessages = 0;
	public int popPort = 110;

	private Socket socket;
	private PopSocketReader sin;
	private OutputStream sout;

	/**
	 * Logs in with USER and PASS and reads the message count with STAT. Throws nothing: on any
	 * failure numberMessages stays 0 and the reason is printed on the console.
	 */
	public void connect(String aHost, String aUser, String aPassword)
	{
		numberMessages = 0;
		try
		{
			socket = new Socket(aHost, popPort);
			sin = new PopSocketReader(socket);
			sout = socket.getOutputStream();
			readResponse(false);
			sendCommand("USER " + aUser, false);
			sendCommand("PASS " + aPassword, false);
			String stat = sendCommand("STAT", false);
			numberMessages = Integer.parseInt(stat.split("\\s+")[1]);
		}
		catch (Exception e)
		{
			System.out.println("POP3 connect failed: " + e.getMessage());
		}
	}

	/**
	 * Sends QUIT and closes the connection. Throws nothing.
	 */
	public void disconnect()
	{
		try
		{
			sendCommand("QUIT", false);
		}
		catch (Exception e)
		{
		}
		try
		{
			socket.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Fetches message aIndex (1-based) with RETR. From, Subject and Date fill from, subject and
	 * smtpDate; each body part of a multipart message, or else the whole body, becomes a MsgPart.
	 */
	public EmailMessage retrieveMsg(int aIndex) throws IOException
	{
		String reply = sendCommand("RETR " + aIndex, true);
		// Drops the status line and the final "." line, and undoes the dot-stuffing.
		String text = reply.substring(reply.indexOf("\r\n") + 2, reply.length() - 3).replace("\r\n..", "\r\n.");
		if (text.startsWith(".."))
			text = text.substring(1);

		EmailMessage em = new EmailMessage();
		String[] headerAndBody = splitHeader(text);
		String header = headerAndBody[0];
		em.from = headerValue(header, "From");
		em.subject = headerValue(header, "Subject");
		em.smtpDate = headerValue(header, "Date");

		String boundary = parameter(headerValue(header, "Content-Type"), "boundary");
		if (boundary.length() == 0)
		{
			em.addPart(makePart(header, headerAndBody[1]));
			return em;
		}
		// Each delimiter line starts on a line of its own, so "--" + boundary is looked for after
		// a CRLF; the body itself may start with the first one.
		String[] sections = ("\r\n" + headerAndBody[1]).split(Pattern.quote("\r\n--" + boundary));
		for (int i = 1; i < sections.length; i++)
		{
			// The section after the closing delimiter begins with "--".
			if (sections[i].startsWith("--"))
				break;
			int lineEnd = sections[i].indexOf("\r\n");
			String[] part = splitHeader(lineEnd < 0 ? "" : sections[i].substring(lineEnd + 2));
			em.addPart(makePart(part[0], part[1]));
		}
		return em;
	}

	/**
	 * Builds a part from its header and its still encoded body.
	 */
	private MsgPart makePart(String aHeader, String aBody)
	{
		MsgPart part = new MsgPart();
		String type = headerValue(aHeader, "Content-Type");
		int slash = type.indexOf('/');
		if (slash > 0)
		{
			part.ContentType = type.substring(0, slash).trim();
			part.ContentSubType = type.substring(slash + 1).split(";")[0].trim();
		}
		part.FileName = parameter(aHeader, "filename");
		String encoding = headerValue(aHeader, "Content-Transfer-Encoding").trim().toLowerCase();
		if (encoding.equals("base64"))
			part.Encoding = MimeEncoder.BASE64;
		else if (encoding.equals("quoted-printable"))
			part.Encoding = MimeEncoder.QUOTED;
		part.setCodedData(aBody);
		return part;
	}

	/**
	 * Splits at the first empty line: the header, with folded lines joined, and the body.
	 */
	private static String[] splitHeader(String aText)
	{
		int end = aText.startsWith("\r\n") ? 0 : aText.indexOf("\r\n\r\n");
		String header = end < 0 ? aText : aText.substring(0, end);
		String body = end < 0 ? "" : aText.substring(end + (end == 0 ? 2 : 4));
		return new String[] { header.replaceAll("\r\n[ \t]+", " "), body };
	}

	/**
	 * Returns the value of the named header field, or "" when there is none.
	 */
	private static String headerValue(String aHeader, String aName)
	{
		String[] lines = aHeader.split("\r\n");
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].regionMatches(true, 0, aName + ":", 0, aName.length() + 1))
				return lines[i].substring(aName.length() + 1).trim();
		}
		return "";
	}

	/**
	 * Returns a parameter such as boundary="..." from header text, without its quotes, or "".
	 */
	private static String parameter(String aText, String aName)
	{
		int start = aText.toLowerCase().indexOf(aName.toLowerCase() + "=");
		if (start < 0)
			return "";
		String value = aText.substring(start + aName.length() + 1).trim();
		if (value.startsWith("\""))
			return value.substring(1, value.indexOf('"', 1));
		return value.split("[;\\s]")[0];
	}

	/**
	 * Sends one command and returns the whole reply; a reply other than +OK throws.
	 */
	private String sendCommand(String aCommand, boolean aMultiLine) throws IOException
	{
		sout.write((aCommand + "\r\n").getBytes());
		sout.flush();
		return readResponse(aMultiLine);
	}

	/**
	 * Polls the reader until a whole reply is in: its first line, and with aMultiLine after +OK
	 * everything up to the line holding only ".". Throws when the reply is -ERR, or when none is
	 * whole after 50 seconds.
	 */
	private String readResponse(boolean aMultiLine) throws IOException
	{
		StringBuffer reply = new StringBuffer();
		long now = System.currentTimeMillis();
		for (;;)
		{
			String chunk = sin.readAvailable();
			reply.append(chunk);
			String text = reply.toString();
			int lineEnd = text.indexOf("\r\n");
			if (lineEnd >= 0 && !text.startsWith("+OK"))
				throw new IOException(text.substring(0, lineEnd));
			if (lineEnd >= 0 && (!aMultiLine || text.endsWith("\r\n.\r\n")))
				return text;
			if (System.currentTimeMillis() - now > 50000)
				throw new IOException("No response");
			if (chunk.length() == 0)
				Thread.yield();
		}
	}
}

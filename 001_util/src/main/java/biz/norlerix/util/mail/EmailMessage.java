/*
 * Builds an internet mail message from public fields and added recipients and parts, then sends it
 * over a plain socket in one SMTP exchange. Callers set the fields and call addRecipient, addCC,
 * addBCC, addPart or addFile before calling sendMail. sendMail fills any missing Message-ID, Date
 * and boundary through initHeaders, then joins the headers and part bodies into one string. An
 * anonymous object inside sendMail opens the socket, sends the SMTP commands with optional LOGIN
 * or PLAIN authentication, and writes each step into smtpStatus, which the caller reads together
 * with the returned code.
 */
package biz.norlerix.util.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EmailMessage
{
	public static void MailMsg()
	{

	}

	public String from = "";
	public String nameFrom = "";
	public String subject = "";
	public String smtpServer = "";
	/**
	 * Each list holds at most 100 entries; a further addCC or addBCC throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] ccAddresses = new String[100], bccAddresses = new String[100];
	public String timeZoneStr = "";
	public String replyTo = "";
	public String msgId = "";
	public String charSet = "us-ascii";
	/**
	 * The message-level type is written into the header only when there is more than one part;
	 * addPart sets Multipart/Mixed if these are still empty.
	 */
	public String ContentType = "";
	public String ContentSubType = "";
	/**
	 * Each entry is added as its own header line exactly as given; unlike the address fields, it
	 * is not passed through singleLine.
	 */
	public String[] otherFields;
	/**
	 * Each session step overwrites this, so after a failed send it holds the last step or the
	 * server's reason.
	 */
	public String smtpStatus;
	/**
	 * Sent as the HELO and EHLO argument and used as the domain part of a generated Message-ID.
	 */
	public String smtpOwnAddress = "127.0.0.1";
	public int smtpPort = 25;
	/**
	 * Holds the message text up to the blank line before the first body: the multipart headers, or
	 * the headers plus the header of the single part.
	 */
	public String mailHeader;
	public String jMsg;
	public MailAction liste;
	public String FileName;
	public String smtpDate = "";
	public String authUser = "";
	public String authPwd = "";
	/**
	 * These values select the branch in runSession; with the default AUTH_NONE no EHLO or AUTH
	 * command is sent.
	 */
	public final int AUTH_LOGIN = 1;
	public final int AUTH_PLAIN = 0;
	public final int AUTH_NONE = 2;
	public int autMethod = AUTH_NONE;

	/**
	 * Stays empty until initHeaders fills it; a value set beforehand is kept.
	 */
	private String boundary = "",
		mimeVersion = "MIME-Version: 1.0";
	String[] recipients = new String[100];
	int recipientCount = 0,
		ccCount = 0,
		bccCount = 0;
	/**
	 * At most 50 parts; partCounter is both the count and the next free slot.
	 */
	MsgPart[] parts = new MsgPart[50];
	public int partCounter = 0;
	String message;
	public boolean debug = false;

	private void setSmtpStatus(String aSmtpStatus)
	{
		smtpStatus = aSmtpStatus;
	}

	/**
	 * Removes CR and LF so a value cannot add lines to the header or to an SMTP command; null is
	 * returned unchanged.
	 */
	private static String singleLine(String aValue)
	{
		if (aValue == null)
			return null;
		return aValue.replace("\r", "").replace("\n", "");
	}

	/**
	 * The index is 1-based: getPart(1) returns the first part added, and an index above
	 * partCounter gives null.
	 */
	public MsgPart getPart(int aIndex)
	{
		if (aIndex <= partCounter)
			return parts[aIndex - 1];
		else
			return null;
	}

	private void initHeaders()
	{
		String mSmtpTime = "";
		String mCurMonthStr = null;

		// Cleared on every call, so the zone offset is taken again each time a Date is generated.
		timeZoneStr = "";

		try
		{
			// A Message-ID set by the caller is kept; otherwise "Email", a timestamp, "@" and
			// smtpOwnAddress are joined.
			if (msgId.compareTo("") == 0)
			{
				SimpleDateFormat format = new SimpleDateFormat("yy_MM_dd_mm_ss_SSS");
				msgId = "Email" + format.format(Calendar.getInstance().getTime()) + "@" + smtpOwnAddress;
			}

			if (smtpDate.compareTo("") == 0)
			{

				// The seconds and milliseconds kept here later become the boundary suffix, so a
				// preset smtpDate leaves the boundary as the bare prefix.
				SimpleDateFormat format = new SimpleDateFormat("ss_SSS");
				mSmtpTime = format.format(Calendar.getInstance().getTime());
				format = new SimpleDateFormat("dd  yy HH:mm ");
				smtpDate = format.format(Calendar.getInstance().getTime());
				// Calendar.MONTH runs from 0 to 11, so the chain maps 0 to "Jan" up to 11 to "Dec"
				// with fixed English names.
				int mt = Calendar.getInstance().get(Calendar.MONTH);
				if (mt == 0) mCurMonthStr = "Jan";
				if (mt == 1) mCurMonthStr = "Feb";
				if (mt == 2) mCurMonthStr = "Mar";
				if (mt == 3) mCurMonthStr = "Apr";
				if (mt == 4) mCurMonthStr = "May";
				if (mt == 5) mCurMonthStr = "Jun";
				if (mt == 6) mCurMonthStr = "Jul";
				if (mt == 7) mCurMonthStr = "Aug";
				if (mt == 8) mCurMonthStr = "Sep";
				if (mt == 9) mCurMonthStr = "Oct";
				if (mt == 10) mCurMonthStr = "Nov";
				if (mt == 11) mCurMonthStr = "Dec";
				if (timeZoneStr.length() == 0) timeZoneStr = new SimpleDateFormat("Z").format(Calendar.getInstance().getTime());

				// The pattern leaves a double space after the day so the month name fits in at
				// index 3, e.g. "dd  yy HH:mm " becomes "dd Mon yy HH:mm +0100" in a zone one hour
				// east of UTC.
				smtpDate = smtpDate.substring(0, 3) + mCurMonthStr + smtpDate.substring(3, smtpDate.length());
				smtpDate = smtpDate + timeZoneStr;
			}
		}
		catch (Exception e)
		{
		}

		// The boundary is built after the try block, so it is set even if header generation throws
		// partway.
		if (boundary.compareTo("") == 0)
			boundary = "--=EMail_" + mSmtpTime;

	}

	public boolean addFile(File mFile)
	{
		MsgPart mPart = new MsgPart();
		mPart.ContentType = "Application";
		mPart.ContentSubType = "Octet-Stream";
		mPart.Encoding = MimeEncoder.BASE64;
		mPart.FileName = mFile.getName();
		try
		{
			// The whole file is read into one array sized by its length; any exception returns
			// false and adds no part.
			byte[] mData = new byte[(int)mFile.length()];
			FileInputStream mFis = new FileInputStream(mFile);
			mFis.read(mData);
			mFis.close();
			mPart.setBinaryData(mData);
		}
		catch (Exception ex)
		{
			return false;
		}
		addPart(mPart);
		return true;
	}

	/**
	 * On the second part, an empty ContentType and ContentSubType become Multipart and Mixed; a
	 * single part leaves them empty.
	 */
	public void addPart(MsgPart aPart)
	{
		parts[partCounter] = aPart;
		partCounter++;
		if (partCounter > 1 && ContentType.compareTo("") == 0)
			ContentType = "Multipart";
		if (partCounter > 1 && ContentSubType.compareTo("") == 0)
			ContentSubType = "Mixed";
	}

	public void addRecipient(String aRecipient)
	{
		// At most 100 recipients; a further call throws ArrayIndexOutOfBoundsException.
		recipients[recipientCount] = aRecipient;
		recipientCount++;
	}

	public void addCC(String aCC)
	{
		ccAddresses[ccCount] = aCC;
		ccCount++;
	}

	public void addBCC(String aBCC)
	{
		bccAddresses[bccCount] = aBCC;
		bccCount++;
	}

	/**
	 * Builds the full message into jMsg, then runs one SMTP session. Returns 0 on success, -1 when
	 * the socket or its streams cannot be opened, the connection fails or a reply does not come,
	 * or else the reply code that stopped the session. Bcc addresses get the mail but no header.
	 */
	public int sendMail()
	{
		initHeaders();

		//Header
		if (nameFrom.length() > 0)
			message = "From: \"" + singleLine(nameFrom) + "\" <" + singleLine(from) + ">";
		else
			message = "From: " + singleLine(from);

		// Several addresses are folded onto continuation lines: a comma, CRLF and five spaces go
		// before each address after the first.
		message += "\r\n" + "To: ";
		for (int i = 0; i < recipientCount; i++)
		{
			if (i > 0)
				message += "," + '\r' + '\n' + "     ";
			message += singleLine(recipients[i]);
		}

		message += "\r\n" + "Subject: " + (singleLine(subject) + "JAVAWISDOM DEMO");
		message += "\r\n" + "Date: " + smtpDate;
		message += "\r\n" + "Message-ID: " + msgId;

		// Bcc addresses are never written into the header; they only appear as RCPT commands
		// later.
		if (ccCount > 0)
		{
			message += "\r\n" + "cc: ";
			for (int i = 0; i < ccCount; i++)
			{
				if (i > 0)
					message += "," + '\r' + '\n' + "     ";
				message += singleLine(ccAddresses[i]);
			}
		}
		if (replyTo.compareTo("") != 0)
			message += "\r\n" + "Reply-To: " + singleLine(replyTo);
		if (otherFields != null)
		{
			for (int i = 0; i < otherFields.length; i++)
			{
				message += "\r\n" + otherFields[i];
			}
		}

		message += "\r\n" + mimeVersion;

		// Only a multipart message gets a top-level Content-Type with the boundary; a single part
		// relies on its own header from getHeader.
		if (partCounter > 1)
		{
			message += "\r\n" + "Content-Type: " + ContentType + "/" + ContentSubType + ";";
			message += "\r\n" + "     boundary=\"" + boundary + "\"";
			mailHeader = message;
			message += "\r\n";
		}

		String tmpStr = "";

		// Each multipart body starts with "--" plus the boundary, then the part header, a blank
		// line and the part data.
		for (int i = 0; i < partCounter; i++)
		{

			if (partCounter > 1)
			{
				message += "\r\n" + "--" + boundary;
			}
			tmpStr = parts[i].getHeader();
			if (tmpStr.compareTo("") != 0)
				message += "\r\n" + tmpStr;
			if (partCounter == 1)
				mailHeader = message;
			message += "\r\n";
			tmpStr = parts[i].getData();
			message += "\r\n" + tmpStr;
			message += "\r\n";
		}
		if (partCounter > 1)
		{
			// The closing delimiter adds "--" after the boundary to mark the end of the last part.
			message += "\r\n" + "--" + boundary + "--";
		}

		jMsg = message;

		//--------------- Class SMTP --------------------------
		return new Object(){
			// runSession uses these by index: 0 HELO, 1 MAIL FROM:, 2 RCPT TO:, 3 DATA, 4 QUIT, 14
			// CRLF, 15 space and 16 AUTH.
			final String[] commands = {
				 "HELO", "MAIL FROM:", "RCPT TO:", "DATA", "QUIT", "NOOP", "TURN", "RSET", "VRFY", "EXPN", "SEND FROM:", "SOML FROM:", "SAML FROM:",
				 "\r\n.\r\n", "\r\n", " ", "AUTH", "EHLO"};
			String response = "";

			{
				// Runs when the object is created, so the status reads "Disconnected" before
				// SendMail starts connecting.
				setSmtpStatus("Disconnected");
			}

			// Maps a reply code to fixed text for smtpStatus; an unlisted code gives an empty
			// string.
			public String getErrorDesc(int e)
			{
				if (e == 500) return "Syntax error, command unrecognized";
				if (e == 501) return "Syntax error in parameters or arguments";
				if (e == 502) return "Command not implemented";
				if (e == 503) return "Bad sequence of commands";
				if (e == 504) return "Command parameter not implemented";
				if (e == 211) return "System status, or system help reply";
				if (e == 214) return "Help message";
				if (e == 220) return "<domain> Service ready";
				if (e == 221) return "<domain> Service closing transmission channel";
				if (e == 421) return "<domain> Service not available, closing transmission channel";
				if (e == 250) return "Requested mail action okay, completed";
				if (e == 251) return "User not local; will forward to <forward-path>";
				if (e == 450) return "Requested mail action not taken: mailbox unavailable";
				if (e == 550) return "Requested action not taken: mailbox unavailable";
				if (e == 451) return "Requested action aborted: error in processing";
				if (e == 551) return "User not local; please try <forward-path>";
				if (e == 452) return "Requested action not taken: insufficient system storage";
				if (e == 552) return "Requested mail action aborted: exceeded storage allocation";
				if (e == 553) return "Requested action not taken: mailbox name not allowed";
				if (e == 354) return "Start mail input; end with <CRLF>.<CRLF>";
				if (e == 554) return "Transaction failed";
				return "";
			}

			// Polls readLine until the reply's last line (the code followed by a space, not a
			// hyphen) has ended. Returns the 3-digit reply code from the first characters, or -1 if
			// they are not a number or after 50 seconds without a whole reply.
			private int readResponse(SocketReader sin) throws IOException
			{
				if (debug)
				{
					System.out.println("");
					System.out.print("Response: ");
				}
				long now = System.currentTimeMillis();
				response = "";
				for (;;)
				{
					if (System.currentTimeMillis() - now < 50000)
					{
						response += sin.readLine();
						// The search starts before the final character, so a trailing newline does
						// not count as the start of the last line. For "250-a\r\n" lastLine is 0
						// and the character at index 3 is '-', so reading goes on; after "250
						// ok\r\n" arrives, lastLine is 7 and the character at index 10 is a space,
						// so the reply is complete.
						int lastLine = response.lastIndexOf('\n', response.length() - 2) + 1;
						if (response.endsWith("\n") && !(response.length() > lastLine + 3 && response.charAt(lastLine + 3) == '-'))
						{
							if (debug) System.out.println(response);
							try
							{
								// The code is taken from the first line; every line of a
								// multi-line reply starts with the same code.
								int res = Integer.parseInt(response.substring(0, 3));
								setSmtpStatus("SRV: " + res + " " + getErrorDesc(res));
								return res;
							}
							catch (NumberFormatException e)
							{
								setSmtpStatus("Unknown response");
								return -1;
							}
						}
					}
					else
					{
						setSmtpStatus("No response");
						return -1;
					}
				}
			}

			// Expects greeting 220, then 250 for HELO, and for authentication 250 for EHLO. LOGIN
			// then expects 334, 334 and 235, and PLAIN expects 334 and 235. MAIL FROM and each To
			// address must get 250 or 251, DATA 354, the end of data 250 and QUIT 221. The first
			// unexpected code is returned; 0 means every step passed.
			private int runSession(SocketReader sin, SocketWriter sout) throws IOException
			{
				int res = readResponse(sin);
				if (res != 220)
				{
					setSmtpStatus("Connection failed");
					return res;
				}
				else
				{
					setSmtpStatus("Connected to server");
					setSmtpStatus("HELO...");
					sout.writeLine(commands[0]);
					sout.writeLine(commands[15]);
					sout.writeLine(smtpOwnAddress);
					sout.writeLine(commands[14]);
					if (debug) System.out.println("Connecting");
					if ((res = readResponse(sin)) != 250)
					{
						setSmtpStatus(getErrorDesc(res));
						return res;
					}
					else
					{
						setSmtpStatus("OK");
					}

					// AUTHENTICATION BEGIN -----------------
					if (autMethod != AUTH_NONE)
					{
						sout.writeLine("EHLO " + smtpOwnAddress + commands[14]);
						if ((res = readResponse(sin)) != 250)
						{
							setSmtpStatus(getErrorDesc(res));
							return res;
						}
					}
					//LOGIN AUTHENTIFICATION
					if (autMethod == AUTH_LOGIN)
					{
						sout.writeLine(commands[16] + " LOGIN" + commands[14]);
						if ((res = readResponse(sin)) != 334)
						{
							setSmtpStatus(getErrorDesc(res));
							return res;
						}
						setSmtpStatus("OK");

						sout.writeLine(MimeEncoder.encodeB64(authUser.getBytes()) + commands[14]);
						if ((res = readResponse(sin)) != 334)
						{
							setSmtpStatus(getErrorDesc(res));
							return res;
						}
						sout.writeLine(MimeEncoder.encodeB64(authPwd.getBytes()) + commands[14]);
						if ((res = readResponse(sin)) != 235)
						{
							setSmtpStatus(getErrorDesc(res));
							return res;
						}
						setSmtpStatus("OK");
					}

					//PLAIN AUTHENTICATION
					if (autMethod == AUTH_PLAIN)
					{
						sout.writeLine(commands[16] + " PLAIN" + commands[14]);
						if ((res = readResponse(sin)) != 334)
						{
							setSmtpStatus(getErrorDesc(res));
							return res;
						}
						setSmtpStatus("OK");
						// PLAIN credentials are a NUL, the user, a NUL and the password, sent
						// Base64-encoded in one line.
						String message = "\000" + authUser + "\000" + authPwd;
						sout.writeLine(MimeEncoder.encodeB64(message.getBytes()) + commands[14]);
						if ((res = readResponse(sin)) != 235)
						{
							setSmtpStatus(getErrorDesc(res));
							return res;
						}
						setSmtpStatus("OK");
					}
					//AUTHENTIFICATION END -------------------
					sout.writeLine(commands[1] + "<" + singleLine(from) + ">" + commands[14]);
					if (debug) System.out.println("Email from " + from);
					if ((res = readResponse(sin)) != 250)
					{
						setSmtpStatus(getErrorDesc(res));
						return res;
					}
					else
					{
						setSmtpStatus("OK");
					}
					for (int i = 0; i < recipientCount; i++)
					{
						setSmtpStatus("RCPT...");
						if (debug) System.out.println("Recipient " + recipients[i]);
						sout.writeLine(commands[2] + "<" + singleLine(recipients[i]) + ">" + commands[14]);
						if ((res = readResponse(sin)) != 250 && res != 251)
						{
							setSmtpStatus(getErrorDesc(res));
							return res;
						}
						else
						{
							setSmtpStatus("OK");
						}
					}

					//CC
					if (ccCount > 0)
					{
						// A refused cc address only updates the status and the loop goes on,
						// unlike To addresses, which end the session.
						for (int i = 0; i < ccCount; i++)
						{
							setSmtpStatus("CC...");
							sout.writeLine(commands[2] + "<" + singleLine(ccAddresses[i]) + ">" + commands[14]);
							if ((res = readResponse(sin)) == -1)
							{
								return res;
							}
							else if (res == 0)
							{
								return res;
							}
							else if (res != 250 && res != 251)
							{
								setSmtpStatus(getErrorDesc(res));
							}
							setSmtpStatus("OK");
						}
					}
					//BCC
					if (bccCount > 0)
					{
						for (int i = 0; i < bccCount; i++)
						{
							sout.writeLine(commands[2] + "<" + singleLine(bccAddresses[i]) + ">" + commands[14]);
							if ((res = readResponse(sin)) == -1)
							{
								return res;
							}
							else if (res == 0)
							{
								return res;
							}
							else if (res != 250 && res != 251)
							{
								setSmtpStatus(getErrorDesc(res));
							}
							setSmtpStatus("OK");
						}
					}
					setSmtpStatus("DATA...");
					if (debug) System.out.println("Data ");
					sout.writeLine(commands[3]);
					sout.writeLine(commands[14]);
					if ((res = readResponse(sin)) != 354)
					{
						setSmtpStatus(getErrorDesc(res));
						return res;
					}
					else
					{
						setSmtpStatus("OK");
					}
					setSmtpStatus("DATA...");
					if (debug) System.out.println("Mail ");

					// send the message in chunks that end at a line break, each about 800 characters or less
					int pos = 0;
					int posCR = 0;
					int posLF = 0;
					int lfStep = 1;
					while (message.length() > pos)
					{
						// A bare LF that comes before the next CRLF is taken as the break and
						// skipped with step 1; a CRLF is skipped with step 2.
						posCR = message.indexOf("\r\n", pos);
						posLF = message.indexOf("\n", pos);
						lfStep = 2;
						if (posLF < posCR && posCR > -1)
						{
							posCR = posLF;
							lfStep = 1;
						}
						// This finds the first break 800 or more characters after pos. With
						// 300-character lines, breaks lie at 300, 602 and 904, so one chunk of
						// characters 0 to 903 is written and pos moves to 906.
						while (posCR != -1 && posCR - pos < 800)
						{
							posCR = message.indexOf("\r\n", posCR + lfStep);
							posLF = message.indexOf("\n", posCR + lfStep);
							lfStep = 2;
							if (posLF < posCR && posCR > -1)
							{
								posCR = posLF;
								lfStep = 1;
							}
						}

						if (posCR == -1)
						{
							sout.writeLine(message.substring(pos, message.length()));
							pos = message.length();
						}
						else
						{
							sout.writeLine(message.substring(pos, posCR));
							pos = posCR + lfStep;
						}
						// Every chunk, whatever its original break, is sent followed by CRLF.
						sout.writeLine(commands[14]);
					}
					// The last chunk already ended with CRLF, so this sends a line holding only
					// "." to end the DATA input.
					sout.writeLine("." + commands[14]);
					if (debug) System.out.println("END ");

					if ((res = readResponse(sin)) != 250)
					{
						setSmtpStatus(getErrorDesc(res));
						return res;
					}
					else
					{
						setSmtpStatus("OK");
					}
					if (debug) System.out.println("QUIT ");
					setSmtpStatus("QUIT...");
					sout.writeLine(commands[4]);
					sout.writeLine(commands[14]);
					if ((res = readResponse(sin)) != 221)
					{
						setSmtpStatus(getErrorDesc(res));
						return res;
					}
					else
					{
						setSmtpStatus("BYE");
					}
					return 0;
				}
			}

			// Any failure to open the socket or its streams returns -1. An IOException during the
			// session also leaves -1, while a refused step returns its reply code.
			public int SendMail()
			{
				int port = smtpPort;
				Socket s = null;

				setSmtpStatus("Connecting " + smtpServer + " at port " + port);
				try
				{
					s = new Socket(smtpServer, port);
				}
				catch (Exception e)
				{
					setSmtpStatus("unable to connect " + e.getMessage());
					return -1;
				}
				SocketReader sin = null;
				try
				{
					sin = new SocketReader(s);
				}
				catch (Exception e)
				{
					setSmtpStatus("unable to connect (IS)" + e.getMessage());
					return -1;
				}
				SocketWriter sout = null;
				try
				{
					sout = new SocketWriter(s);
				}
				catch (Exception e)
				{
					setSmtpStatus("unable to connect (OS)" + e.getMessage());
					return -1;
				}
				setSmtpStatus("connected");
				int result = -1;
				try
				{
					result = runSession(sin, sout);
				}
				catch (IOException e)
				{
					setSmtpStatus("error");
				}
				// After a failure only the socket is closed; the status keeps the reason, and the
				// reply code or -1 is returned.
				if (result != 0)
				{
					// Closing the socket also closes its streams; the status keeps the reason.
					try
					{
						s.close();
					}
					catch (IOException e)
					{
					}
					return result;
				}
				setSmtpStatus("disconnecting ...");
				try
				{
					sout.close();
				}
				catch (Exception e)
				{
					setSmtpStatus("error closing OUTPUT" + e.getMessage());
				}
				try
				{
					sin.close();
				}
				catch (Exception e)
				{
					setSmtpStatus("error closing INPUT" + e.getMessage());
				}
				// If the socket closes, "OK" replaces any earlier stream-close error in the
				// status.
				try
				{
					s.close();
					setSmtpStatus("OK");
					return 0;
				}
				catch (Exception e)
				{
					setSmtpStatus("error closing SOCKET" + e.getMessage());
					return -1;
				}
			}

			//Inline klasse Readera
			private class SocketReader
			{
				private InputStream input = null;

				SocketReader(Socket aSock) throws IOException
				{
					this.input = aSock.getInputStream();
				}

				/**
				 * Returns only the bytes already waiting, at most 255, each mapped one byte to one
				 * char. It does not stop at a line end and may return "", so readResponse calls it
				 * repeatedly.
				 */
				final String readLine() throws IOException
				{
					String tmp = "";
					while (input.available() > 0 && tmp.length() < 255)
					{
						tmp = tmp + (char)input.read();
					}
					return tmp;
				}

				final void close() throws IOException
				{
					input.close();
					input = null;
				}
			}
			//Innerclass Writera
			private class SocketWriter
			{
				private OutputStream output = null;

				SocketWriter(Socket aSock) throws IOException
				{
					this.output = aSock.getOutputStream();
				}

				/**
				 * No line ending is added; callers send CRLF separately or append it. Empty
				 * strings send nothing, and the text is encoded with the platform default charset.
				 */
				final void writeLine(String aData) throws IOException
				{
					if (aData.length() > 0)
						output.write(aData.getBytes());
				}

				final void close() throws IOException
				{
					output.close();
					output = null;
				}
			}
		}.SendMail();
	}

}

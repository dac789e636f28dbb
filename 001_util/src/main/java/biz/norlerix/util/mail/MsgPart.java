package biz.norlerix.util.mail;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One MIME part. A part with sub-parts is written as multipart, delimited by its own boundary.
 */
public class MsgPart
{
			// Other fields
			public String ContentType = "Text";
			public String ContentSubType = "Plain";
			public int Encoding = MimeEncoder.NO_ENCODE; // No=0, B64=1, Q-P=2
			public String partName = ""; //content-type part-name
			public int partCounter = 0;
			public String FileName = "";
			public String header = "";

			/**
			 * Holds at most 50 sub-parts; a 51st addPart throws ArrayIndexOutOfBoundsException.
			 */
			MsgPart[] parts = new MsgPart[50];

			public String boundary = "";

			// Encoded, original and decoded data + flag to indicate if data is decoded if found
			// needed to avoid repeated decode attempts
			private boolean dataDecoded = true;
			String codedData = "";
			byte[] binaryData;

			char carriageReturn = 0x0D;
			char lineFeed = 0x0A;

			public MsgPart()
			{

			}

			/**
			 * Sets already encoded data; it is decoded on first access.
			 */
			public void setCodedData(String data)
			{
							codedData = data;
							dataDecoded = false;
			}

			/**
			 * Returns the sub-part at the given 1-based position, or null if there is none.
			 */
			public MsgPart getPart(int index)
			{
							// The index is 1-based and must be at least 1; zero or less throws.
							if (index <= partCounter)
										return parts[index - 1];
							return null;
			}

			/**
			 * Adds a sub-part, making this a multipart part
			 */
			public void addPart(MsgPart part)
			{
							parts[partCounter] = part;
							partCounter++;
							// Any type other than multipart, in any case, is overwritten. The
							// subtype becomes Mixed only if it is empty and there are two or more
							// parts.
							if (ContentType.toLowerCase().compareTo("multipart") != 0)
										ContentType = "Multipart";
							if ((partCounter > 1) && (ContentSubType.compareTo("") == 0))
										ContentSubType = "Mixed";
							String out = "";
							try
							{
										// The boundary comes from seconds and milliseconds; for
										// example, 07_123 gives "--=JvMail_07_123". It is replaced
										// on every addPart, so the last call decides it.
										SimpleDateFormat fmt = new SimpleDateFormat("ss_SSS");
										Calendar now = Calendar.getInstance();
										out = fmt.format(now.getTime());
							}
							catch (Exception e)
							{

							}
							boundary = "--=JvMail_" + out;
			}

			public void setBinaryData(byte[] data)
			{
							// binaryData and its encoded form are set together, so no decode is
							// needed to read it back.
							Encoding = MimeEncoder.BASE64;
							binaryData = data;
							codedData = MimeEncoder.encodeB64(data);
			}

			// Splits lines longer than 82 characters and doubles a leading '.'
			private void foldLines()
			{
							int index = 0;
							int nextCrLf = 0;
							int startPos = 0;
							String workingResult = "";
							while (codedData.length() > startPos)
							{
											// A bare LF before the next CRLF ends the line one
											// character earlier, with jumpCode 1 instead of 2.
											nextCrLf = codedData.indexOf("" + carriageReturn + lineFeed, startPos);
											int tmp = codedData.indexOf("" + lineFeed, startPos);
											int jumpCode = 2;
											if ((tmp < nextCrLf) && (nextCrLf > -1))
											{
															jumpCode = 1;
															nextCrLf = tmp;
											}
											// A run longer than 82 characters is cut after 80 plus
											// jumpCode characters. No break is inserted, so a piece
											// that does not start a line keeps its leading dot.
											if (nextCrLf - startPos > 82)
											{
															nextCrLf = startPos + 80;
											}
											String check;
											if (nextCrLf == -1)  // We've reached the end of working data
											{
															check = codedData.substring(startPos, codedData.length());
															startPos = codedData.length();
											}
											else
											{
															check = codedData.substring(startPos, nextCrLf + jumpCode);
															startPos = nextCrLf + jumpCode;
											}

											// See if the first char in a text line is a ".", if so, we have to add another one to it
											if ((check.length() > 0) && (check.charAt(0) == '.') && ((workingResult.length() == 0) || workingResult.endsWith("" + lineFeed)))
															check = "." + check;
											workingResult = workingResult + check;
							}
							// Example: "ab\r\n.c" becomes "ab\r\n..c".
							codedData = workingResult;
			}

			/**
			 * Sets the data of this part. "Data" has to be encoded to one of three types :
			 *  B64, Q-P, or 7bit ASCII. In case of 7bit no encoding is done.
			 */
			public void setData(String data, int encoding)
			{
							this.Encoding = encoding;
							// Construct the message body for NO-ENCODING
							if (this.Encoding == MimeEncoder.NO_ENCODE)
							{
											// Two CRLFs close the body before lines are checked.
											data = data + carriageReturn + lineFeed + carriageReturn + lineFeed;
											this.codedData = data;
											foldLines();
							}

							// Construct the message body for QUOTED-PRINTABLE
							if (this.Encoding == MimeEncoder.QUOTED)
							{
											data = data + carriageReturn + lineFeed + carriageReturn + lineFeed;
											this.codedData = MimeEncoder.encodeQuoted(data);
											foldLines();
							}

							// Construct the binary data for B64
							if (this.Encoding == MimeEncoder.BASE64)
							{
											// Each char is cast to a byte, keeping only its low 8
											// bits.
											binaryData = new byte[data.length()];
											for (int i = 0; i < data.length(); i++)
											{
															binaryData[i] = (byte) data.charAt(i);
											}
											// Call encoder to format pure data as base 64
											this.codedData = MimeEncoder.encodeB64(binaryData);
							}

			}

			/**
			 * Gets data of current part or its sub-parts.
			 */
			public String getData()
			{
							// Decoding first means a quoted-printable part returns its decoded
							// text.
							decodeData(); // decode the data if it hasn't been decoded yet
							if (partCounter > 0)
							{
											String tmp = "";
											for (int i = 0; i < partCounter; i++)
											{
															// The boundary already begins with "--", so each
															// delimiter line starts with four dashes; the last
															// one adds "--" to close.
															tmp = tmp + carriageReturn + lineFeed + "--" + boundary + carriageReturn + lineFeed;
															tmp = tmp + parts[i].getHeader();
															tmp = tmp + carriageReturn + lineFeed;
															tmp = tmp + carriageReturn + lineFeed;
															tmp = tmp + parts[i].getData();
															tmp = tmp + carriageReturn + lineFeed;
											}
											tmp = tmp + carriageReturn + lineFeed + "--" + boundary + "--";
											return tmp;
							}
							return codedData;
			}

			/**
			 * Gets data as binary array -> needed for files.
			 */
			private byte[] getBinaryData()
			{
							decodeData(); // decode the data if it hasn't been decoded yet
							return binaryData;
			}

			/**
			 * Selects the appropriate decoder and calls it to decode data if it has not been done already.
			 */
			private void decodeData()
			{
							// Runs once per setCodedData, which clears the flag so the next read
							// decodes again.
							if (dataDecoded)
										return; // data has been already decoded at an earlier point
							if (Encoding == MimeEncoder.BASE64)
							{
											// BASE64 leaves codedData untouched and fills
											// binaryData, while QUOTED replaces codedData with the
											// decoded text, which is then no longer encoded.
											binaryData = MimeEncoder.decodeB64(codedData);
							}
							if (Encoding == MimeEncoder.QUOTED)
							{
											codedData = MimeEncoder.decodeQuoted(codedData);
											Encoding = MimeEncoder.NO_ENCODE;
							}
							dataDecoded = true;
			}

			/**
			 * Saves part data to file (binary, text or b64).
			 */
			public boolean saveToFile(String output)
			{
							FileOutputStream out;
							try
							{
											out = new FileOutputStream(output);
											// Parts that are not BASE64 are written with getBytes,
											// which uses the platform default charset.
											if (Encoding == MimeEncoder.BASE64)
														out.write(getBinaryData());
											else
														out.write(getData().getBytes());
											out.close();
											return true;
							}
							catch (Exception e)
							{
											System.out.println(e.getMessage());
											return false;
							}
			}

			/**
			 * Returns current part header
			 */
			public String getHeader()
			{
							// Decoded first, so the transfer encoding named below is that of getData
							decodeData();
							// Some formatting related strings
							String tmp = "Content-Type: " + ContentType + "/" + ContentSubType;

							// For multi-parts only
							if (ContentType.toLowerCase().compareTo("multipart") == 0)
							{// for multipart's
											// Continuation lines start with spaces so they fold
											// into the previous header line.
											tmp = tmp + ";" + '\r' + '\n' + "     boundary=\"" + boundary + "\"";
							}

							if (partName.compareTo("") != 0)
										tmp = tmp + ";" + '\r' + '\n' + "     name=\"" + partName + "\"";

							if (FileName.compareTo("") != 0)
							{
											// Add some file specific stuff, disposition and filename
											tmp = tmp + '\r' + '\n' + "Content-Disposition: attachment;";
											tmp = tmp + '\r' + '\n' + "     filename=\"" + FileName + "\"";
							}
							if (Encoding == MimeEncoder.BASE64)
										tmp = tmp + '\r' + '\n' + "Content-Transfer-Encoding: base64";
							if (Encoding == MimeEncoder.QUOTED)
										tmp = tmp + '\r' + '\n' + "Content-Transfer-Encoding: quoted-printable";
							// The built header is also cached in the public header field.
							header = tmp;
							return header;
			}
}

package biz.norlerix.util.mail;

/**
 * The MimeEncoder class encodes/decodes all provided data:
 * BASE64, Quoted Printable and No Encoding.
 */
public class MimeEncoder
{
	// Encoding types
	public static final int NO_ENCODE = 0;
	public static final int BASE64 = 1;
	public static final int QUOTED = 2;

	/**
	 * Position in this string is the 6-bit value. '=' is absent, so indexOf returns -1 for
	 * padding.
	 */
	private static String base64Alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Decodes BASE64 encoded string, returns decoded binary data.
	 */
	public static byte[] decodeB64(String codedSequence)
	{
		// Decoded output is at most three quarters of the input length, so this size always
		// suffices; it is trimmed to outputLength at the end.
		byte[] output = new byte[codedSequence.length()];
		int outputLength = 0;
		byte[] quad = new byte[4];
		int count = 0;
		int i = 0;
		// Fewer than four characters left ends the loop. A final group with fewer than four
		// non-whitespace characters is dropped.
		while ((i + 3) < codedSequence.length())
		{
			quad[0] = '=';
			quad[1] = '=';
			quad[2] = '=';
			quad[3] = '=';
			count = 0;
			while ((count < 4) && (i < codedSequence.length()))
			{
				quad[count] = (byte) codedSequence.charAt(i);
				// Spaces, CR and LF are skipped and do not count toward the quad.
				if ((quad[count] != ' ') && (quad[count] != '\r') && (quad[count] != '\n'))
					count++;
				i++;
			}
			if (count < 4)
				break;
			byte[] rest = decodeB64Quad(quad);
			for (int j = 0; j < rest.length; j++)
				output[j + outputLength] = rest[j];

			outputLength += rest.length;
		}
		byte[] trueOutput = new byte[outputLength];
		for (int k = 0; k < outputLength; k++)
			trueOutput[k] = output[k];

		return trueOutput;
	}

	/**
	 * Decodes a BASE64 4-byte sequence from input string.
	 */
	private static byte[] decodeB64Quad(byte[] input)
	{
		int holeTest;
		byte[] output1b = new byte[1];
		byte[] output2b = new byte[2];
		byte[] output3b = new byte[3];

		// Get the four bytes' characters
		char b1 = (char) input[0];
		char b2 = (char) input[1];
		char b3 = (char) input[2];
		char b4 = (char) input[3];

		// The indexes of the matching characters
		byte index1 = 0;
		byte index2 = 0;
		byte index3 = 0;
		byte index4 = 0;

		// Get the indexes
		// A character outside the alphabet, including '=', leaves its index at 0. 'A' is 0 as
		// well, so the > 0 test loses nothing.
		if ((holeTest = base64Alphabet.indexOf(b1)) > 0)
			index1 = (byte) holeTest;

		if ((holeTest = base64Alphabet.indexOf(b2)) > 0)
			index2 = (byte) holeTest;

		if ((holeTest = base64Alphabet.indexOf(b3)) > 0)
			index3 = (byte) holeTest;

		if ((holeTest = base64Alphabet.indexOf(b4)) > 0)
			index4 = (byte) holeTest;

		// Transform indexes into 3 bytes
		byte bit11 = (byte) (((index1 << 2) & 0xFF) | ((index2 >>> 4) & 0x03));
		// Example: "TWFu" gives indexes 19, 22, 5 and 46, and bytes 77, 97 and 110 ("Man").
		byte bit21 = (byte) (((index2 << 4) & 0xFF) | ((index3 >>> 2) & 0x0F));
		byte bit31 = (byte) (((index3 << 6) & 0xFF) | (index4 & 0x3F));

		// Fill the output array
		output1b[0] = bit11;
		output2b[0] = bit11;
		output2b[1] = bit21;
		output3b[0] = bit11;
		output3b[1] = bit21;
		output3b[2] = bit31;

		// Adapt the output array
		if (b3 == '=')
			return output1b;
		else if (b4 == '=')
			return output2b;
		else
			return output3b;
	}

	/**
	 * Encodes data and returns BASE64 encoded string.
	 */
	public static String encodeB64(byte[] input)
	{
		byte[] p1b = new byte[1];
		byte[] p2b = new byte[2];
		byte[] p3b = new byte[3];
		String encodedGroup = null;
		// Worst-case size is 4/3 of the input plus 4, plus 2 bytes per 70 of that for CRLFs.
		// Example: 57 bytes give 80 + 2.28, truncated to 82, against 78 actually written.
		int maxOutputSize = (int) ((((input.length * 4.0) / 3.0) + 4.0) + (((((input.length * 4.0) / 3.0) + 4.0) / 70.0) * 2.0));
		byte[] output = new byte[maxOutputSize];
		int col = 0;
		int outputCounter = 0;
		for (int i = 0; i < input.length; i += 3)
		{
			int bytesGroup = 3;

			// The last group may hold only one or two bytes; encodeB64Group pads those with '='.
			if (i + 3 > input.length)
				bytesGroup = input.length - i;

			p1b[0] = input[i];
			p2b[0] = input[i];
			p3b[0] = input[i];
			encodedGroup = "";
			if (bytesGroup == 1)
				encodedGroup = encodeB64Group(p1b);
			if (bytesGroup == 2)
			{
				p2b[1] = input[i + 1];
				encodedGroup = encodeB64Group(p2b);
			}
			if (bytesGroup > 2)
			{
				p3b[2] = input[i + 2];
				p3b[1] = input[i + 1];
				encodedGroup = encodeB64Group(p3b);
			}
			col += 4;

			// Construct output, decide if a new line is needed
			output[outputCounter] = (byte) encodedGroup.charAt(0);
			output[outputCounter + 1] = (byte) encodedGroup.charAt(1);
			output[outputCounter + 2] = (byte) encodedGroup.charAt(2);
			output[outputCounter + 3] = (byte) encodedGroup.charAt(3);
			outputCounter += 4;
			// A CRLF follows every 19th group, so full lines are 76 characters.
			if (col > 72)
			{
				output[outputCounter] = 13;
				output[outputCounter + 1] = 10;
				outputCounter += 2;
				col = 0;
			}
		}
		return new String(output, 0, outputCounter);
	}

	/**
	 * Encodes a BASE64 3-byte sequence from input array and returns 4 bytes BASE64 encoded string.
	 * Note: the input array might be shorter than 3 bytes !
	 */
	private static String encodeB64Group(byte[] input)
	{
		// b1, b2, b3 :     base Ascii bytes
		// bit11 bit21 bit31:  sext bits
		byte b1, b2, b3;

		// eb1, eb2 : whether the second and third input bytes exist;
		// when this boolean is false we need to add '='
		boolean eb1 = true, eb2 = true;

		b1 = input[0];
		if (input.length > 1)
		{
			b2 = input[1];
		}
		else
		{
			b2 = 0x00;
			eb1 = false;
		}

		if (input.length > 2)
		{
			b3 = input[2];
		}
		else
		{
			b3 = 0x00;
			eb2 = false;
		}

		// Shifts act on sign-extended ints and are masked back to 6 bits, so negative bytes still
		// give indexes 0 to 63.
		byte bit11 = (byte) ((b1 >>> 2) & 0x3F);
		byte bit21 = (byte) (((b1 << 4) & 0x3F) | ((b2 >>> 4) & 0x0F));
		byte bit31 = (byte) (((b2 << 2) & 0x3F) | ((b3 >>> 6) & 0x03));
		byte bit41 = (byte) (b3 & 0x3F);
		char a1 = base64Alphabet.charAt(bit11);
		char a2 = base64Alphabet.charAt(bit21);
		char a3 = base64Alphabet.charAt(bit31);
		char a4 = base64Alphabet.charAt(bit41);
		if (!eb1)
		{
			a3 = '=';
			a4 = '=';
		}
		if (!eb2)
		{
			a4 = '=';
		}

		return "" + a1 + a2 + a3 + a4;
	}

	/**
	 * Decodes quoted printable encoded message.
	 * Returns decoded string.
	 */
	public static String decodeQuoted(String input)
	{
		String output = "";
		char crtChar;
		for (int i = 0; i < input.length(); i++)
		{
			boolean jumpCycle = false;
			crtChar = input.charAt(i);
			// An '=' in the last two positions has no room for two hex digits and is copied as is.
			if ((crtChar == '=') && ((i + 2) < input.length()))
			{
				// A soft line break ('=' followed by CRLF) is removed entirely.
				if ((input.charAt(i + 1) == '\r') && (input.charAt(i + 2) == '\n'))
				{
					jumpCycle = true;
					i = i + 2;
				}
				else
				{
					char realChar = ' ';
					try
					{
						// Extract the two hex digits following '='
						String lH = "" + input.charAt(i + 1) + input.charAt(i + 2);
						// Example: "=3D" gives 61, which is '='. Digits that are not hex leave a
						// space in their place, and both are still skipped.
						// Convert HEX digit to ASCII
						realChar = (char) Integer.parseInt(lH, 16);
					}
					catch (Exception ex)
					{

					}

					output = output + realChar;
					i = i + 2;
					jumpCycle = true;
				}
			}
			if (jumpCycle == false)
				output = output + crtChar;
		}
		return output;
	}

	/**
	 * Encodes specified string 8bit data to quoted printable 7bit data stream.
	 */
	public static String encodeQuoted(String input)
	{
		String output = "";
		char crtChar = 0;
		int lineLength = 0;
		int lineLengthLimit = 72;
		for (int i = 0; i < input.length(); i++)
		{
			boolean written = false;
			crtChar = input.charAt(i);

			// A soft break ('=' followed by CRLF) goes before the next character once a line
			// passes 72 characters.
			if (lineLength > lineLengthLimit)
			{
				output += "=";
				output += '\r';
				output += '\n';
				lineLength = 0;
			}

			// Printable chars in range 33 - 126, except '=' (61), are added directly
			if (((crtChar >= 33) && (crtChar <= 60)) || ((crtChar >= 62) && (crtChar <= 126)))
			{
				output = output + crtChar;
				written = true;
				lineLength++;
			}

			// Exception -  white space
			if (((crtChar == 9) || (crtChar == 32)) && (lineLength < lineLengthLimit))
			{
				output = output + crtChar;
				lineLength++;
				written = true;
			}

			// If not written yet then it is 8bit data, switch to quoted printable encoding
			if (!written)
			{
				// Only the low two hex digits are kept, and a single digit gets a leading zero.
				// toHexString is lowercase, so LF becomes "=0a".
				String str = Integer.toHexString(crtChar);
				if (str.length() > 2)
					str = str.substring(str.length() - 2, str.length());
				if (str.length() == 1)
					str = "0" + str;
				output = output + "=" + str;
				lineLength += 3;
			}
		}
		return output;
	}
}

package biz.norlerix.util.ftp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A FtpUtil class implements the user data transfer process (UserDTP).
 */
public class FtpUtil {
	/**
	 * Stream from which binary data has to be read from server.
	 */
	private DataInputStream binaryInputStream;

	/**
	 * Stream to which binary data has to be written to server.
	 */
	private DataOutputStream dataOutputStream;

	/**
	 * Random access file from which data has to be read to store in
	 * data output stream or the file to which data has to be written
	 * present in data input stream.
	 */
	private RandomAccessFile fileRandom;

	/**
	 * Server socket for creating data socket for data connection.
	 */
	private ServerSocket serverSocket;

	/**
	 * Data socket for establishing data transfer connection.
	 */
	private Socket dataSocket;

	/**
	 * Reads data in ascii mode.
	 */
	private BufferedReader asciiReader;

	/**
	 * Prints data in ascii mode to socket.
	 */
	private PrintWriter printWriter;

	/**
	 * Both sockets start null. Every stream method checks dataSocket and does nothing while it is
	 * null.
	 */
	public FtpUtil() {
		serverSocket = null;
		dataSocket = null;
	}

	/**
	 * Returns binary input stream from which binary data has to be read
	 * from server.
	 */
	public DataInputStream getBinaryInputStream() {
		return binaryInputStream;
	}

	/**
	 * Obtains an available port and a server socket to bind to that port.
	 * @return available port number, on error returns -1.
	 */
	public int userDTPGetServerSocket() {
		try {
			// Port 0 asks the system for any free port, so the actual number has to be read back
			// from the socket.
			serverSocket = new ServerSocket(0);
			return serverSocket.getLocalPort();
		} catch (IOException ex) {
			System.err.println("Error: Can not create server socket");
			return -1;
		}
	}

	/**
	 * Waits for the client/server to connect to it.
	 */
	public void userDTPOpenDataConnection() {
		try {
			// Blocks until the peer connects and requires a successful userDTPGetServerSocket
			// first. On failure dataSocket stays null, so later stream calls are skipped.
			dataSocket = serverSocket.accept();
		} catch (IOException ex) {
			System.err.println("UserDTP accept failed");
		}
	}

	/**
	 * Opens an input stream to read data in binary mode from server.
	 */
	public void userDTPOpenBinaryInputStream() {
		if (dataSocket != null) {
			try {
				binaryInputStream = new DataInputStream(dataSocket.getInputStream());
			} catch (IOException ex) {
				System.err.println("UserDTP can not open binary input stream");
			}
		}
	}

	/**
	 * Closes the binary input stream which is used to read data from server.
	 */
	public void userDTPCloseBinaryInputStream() {
		if (dataSocket != null) {
			try {
				binaryInputStream.close();
			} catch (IOException ex) {
				System.err.println("Exception occured while closing the binary input stream");
			}
		}
	}

	/**
	 * Opens an output stream to write data in binary mode to server.
	 */
	public void userDTPOpenBinaryOutputStream() {
		if (dataSocket != null) {
			try {
				dataOutputStream = new DataOutputStream(dataSocket.getOutputStream());
			} catch (IOException ex) {
				System.err.println("UserDTP can not open binary output stream");
			}
		}
	}

	/**
	 * Closes the binary output stream which is used to write data to server.
	 */
	public void userDTPCloseBinaryOutputStream() {
		if (dataSocket != null) {
			try {
				dataOutputStream.close();
			} catch (IOException ex) {
				System.err.println("Exception occured while closing the binary output stream");
			}
		}
	}

	/**
	 * Closes the data socket used to establish data transfer connection
	 * and server socket, user should close the binary streams before
	 * invoking this method.
	 */
	public void userDTPCloseDataConnection() {
		// Both references are cleared only when both closes succeed; a failed close leaves them
		// set. Without a data socket, as after a failed accept, the server socket is still closed.
		if (serverSocket != null) {
			try {
				if (dataSocket != null)
					dataSocket.close();
				serverSocket.close();
				dataSocket = null;
				serverSocket = null;
			} catch (IOException ex) {
				System.err.println("Exception occured while closing the data connection");
			}
		}
	}

	/**
	 * Sends the binary data from specified file to server with specified offset.
	 */
	public void userDTPSendBinaryData(File fileSend, long offset) {
		if (dataSocket != null) {
			int bytesRead;
			byte[] dataRead = new byte[1024];
			try {
				// Opened read-only. The seek lets a transfer start at offset; for example, 2048
				// skips the first two 1024-byte buffers.
				fileRandom = new RandomAccessFile(fileSend,"r");
				fileRandom.seek(offset);
				while ((bytesRead = fileRandom.read(dataRead)) != -1)
					dataOutputStream.write(dataRead, 0, bytesRead);
				// Closing the socket's output stream also closes the data socket, which ends the
				// transfer for the server.
				dataOutputStream.close();
				fileRandom.close();
			} catch (IOException ex) {
				System.err.println("Exception occured while sending binary data");
			}
		}
	}

	/**
	 * Opens an input stream to read data in ascii mode from server.
	 */
	public void userDTPOpenAsciInputStream() {
		if (dataSocket != null) {
			try {
				asciiReader = new BufferedReader(new InputStreamReader(dataSocket.getInputStream()));
			} catch (IOException ex) {
				System.err.println("Error: Can not open ascii input stream");
			}
		}
	}

	/**
	 * Closes the output stream which can be used to send the ascii data
	 * to server.
	 */
	public void userDTPCloseAsciOutputStream() {
		if (dataSocket != null)
			printWriter.close();
	}

	/**
	 * Closes the stream which can be used to read the ascii data from
	 * server.
	 */
	public void userDTPCloseAsciInputStream() {
		if (dataSocket != null) {
			try {
				asciiReader.close();
			} catch (IOException ex) {
				System.err.println("Exception occured while closing the ascii input stream");
			}
		}
	}

	/**
	 * Opens an output stream to write data in ascii mode to server.
	 */
	public void userDTPOpenAsciOutputStream() {
		if (dataSocket != null) {
			try {
				printWriter = new PrintWriter(dataSocket.getOutputStream());
			} catch (IOException ex) {
				System.err.println("UserDTP can not open ascii output stream");
			}
		}
	}

	/**
	 * Writes the binary data received from server to specified file
	 * at specified offset.
	 */
	public void userDTPGetBinaryData(File fileSave, long offset) {
		if (dataSocket != null) {
			int bytesRead;
			byte[] dataRead = new byte[1024];
			try {
				// Mode "rw" creates the file if missing and does not truncate it, so setLength
				// cuts the file where the received data ends.
				fileRandom = new RandomAccessFile(fileSave, "rw");
				fileRandom.seek(offset);
				while ((bytesRead = binaryInputStream.read(dataRead)) != -1)
					fileRandom.write(dataRead, 0, bytesRead);
				fileRandom.setLength(fileRandom.getFilePointer());
				// Reading ends at end of stream, that is, when the server closes the data
				// connection.
				binaryInputStream.close();
				fileRandom.close();
			} catch (IOException ex) {
				System.err.println("Exception occured while receiving binary data");
			}
		}
	}

	/**
	 * Returns the output stream which can be used to send the ascii data
	 * to server.
	 */
	public OutputStream getOutputStream() {
		try {
			// Any failure, including a null dataSocket, yields null instead of an exception.
			return dataSocket.getOutputStream();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Returns the ascii data received from server.
	 */
	public String userDTPGetAsciData() {
		if (dataSocket != null) {
			String strData = "";
			String strLine;
			try {
				// Every line is rejoined with CRLF, so bare LF endings become CRLF and a final
				// unterminated line gains one. On an IOException the lines read so far are
				// returned.
				while ((strLine = asciiReader.readLine()) != null)
					strData += (strLine + "\r\n");
				return strData;
			} catch (IOException ex) {
				System.err.println("Exception occured while receiving ascii data");
				return strData;
			}
		}
		else
			return null;
	}
}

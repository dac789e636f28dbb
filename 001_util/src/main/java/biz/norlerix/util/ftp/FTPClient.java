package biz.norlerix.util.ftp;

/**
 * A FTPClient class provides the FTP client functionality. It provides
 * methods to connect/disconnect to an server, create/remove/delete remote
 * directory, list out the files/sub-directories in a specified directory,
 * download/upload file, change the remote working directory, rename the
 * remote file/directory. It also supports obtaining the current working
 * directory.
 * In addition to doing all these it facilitate its user to add
 * multiple listeners for getting the status of the transfers.
 */
public class FTPClient {
	/**
	 * Stays empty until setHostName accepts a name; getHostName returns this field, not a value
	 * read from ftpAction.
	 */
	private String hostName = new String("");
	private String userName;
	private String password;
	private int port;

	/**
	 * Performs the FTP commands on the control and data connections.
	 */
	private FtpAction ftpAction;

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an FTPClient with the properties, hostName as null or empty
	 * string, userName as null or empty string, password as null or empty
	 * string and port as 21.
	 */
	public FTPClient() {
		// These defaults stay in this object; ftpAction receives host, port, user name and
		// password only through the setters below.
		port = FtpAction.DEFAULT_FTP_PORT;
		userName = new String("");
		password = new String("");
		ftpAction = new FtpAction();
	}

	/**
	 * Connects to the server with specified hostName and port.<br>
	 * Any problem in connecting to server or transmitting a command will
	 * immediately terminate the established connection.
	 */
	public boolean connect() {
		boolean conStatus;

		// Short-circuit order matters: USER is sent only after the control connection opens, and
		// PASS only after USER succeeds. Any false skips the remaining steps.
		conStatus = ftpAction.userPIOpenControlConnection()
				&& ftpAction.sendUSERCommand(userName)
				&& ftpAction.sendPASSCommand(password);

		return conStatus;
	}

	/**
	 * Disconnects from the server.<br>
	 * Any problem in sending a command will immediately terminate
	 * the currently established connection.
	 */
	public void disconnect() {
		boolean conStatus;

		// QUIT needs an open control connection. The socket is closed only if QUIT succeeded;
		// otherwise it stays open.
		if (ftpAction.isExistControlConnection()) {
			conStatus = ftpAction.sendQUITCommand();
			if (conStatus)
				ftpAction.userPICloseControlConnection();
		}
		else
			System.out.println("Control connection not exists.");
	}

	/**
	 * Appends the specified status event listener to receive status events.
	 * The specified status event listener will subscribe to receive only
	 * file transfer status event of this FTPClient's data transfer objects.
	 */
	public void addStatusListener(StatusListener statusListener) {
		// Listeners are held by ftpAction, so they receive events from its transfers.
		ftpAction.addStatusListener(statusListener);
	}

	/**
	 * Removes the specified status event listener so that it no longer
	 * receives file transfer status events from this FTPClient's
	 * data transfer objects. If the specified status event listener is not
	 * currently a listener then method call has no effect.
	 */
	public void removeStatusListener(StatusListener statusListener) {
		ftpAction.removeStatusListener(statusListener);
	}

	/**
	 * Returns the name of the server to which client is connected.
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * Returns the current port value.
	 * Default value is 21.
	 */
	public int getPort() { return port; }

	/**
	 * Returns the current user name.
	 * Default value is null or empty string.
	 */
	public String getUserName() { return userName; }

	/**
	 * Returns the current password.
	 * Default value is null or empty string.
	 */
	public String getPassword() { return password; }

	/**
	 * Changes the server name to which client has to connect to.
	 */
	public void setHostName(String remoteHostName) {
		// A null or blank name is rejected with a console message and the previous host is kept.
		// The other setters follow the same pattern.
		if (remoteHostName == null || remoteHostName.trim().equals(""))
			System.out.println("Host not specified.");
		else {
			this.hostName = remoteHostName;
			ftpAction.setHostName(this.hostName);
		}
	}

	/**
	 * Changes the port number of the server to which client has to connect to.
	 */
	public void setPort(int port) {
		// Accepts 0 to 65535 inclusive; an out-of-range value leaves the previous port in place.
		if (port < 0 || port > 65535)
			System.out.println("Invalid port range.");
		else {
			this.port = port;
			ftpAction.setPort(this.port);
		}
	}

	/**
	 * Changes the user name to be sent for login purpose.
	 */
	public void setUserName(String userName) {
		if (userName == null || userName.trim().equals(""))
			System.out.println("User name not specified.");
		else {
			this.userName = userName;
			ftpAction.setUserName(this.userName);
		}
	}

	/**
	 * Changes the password to be sent for login purpose.
	 */
	public void setPassword(String password) {
		// Null is ignored silently. An empty password is accepted, unlike an empty user name.
		if (password == null)
			return;
		this.password = password;
		ftpAction.setPassword(this.password);
	}

	/**
	 * Changes the working directory of the server to which client
	 * is connected.
	 * @param dirPath path of the directory to which working directory
	 * has to be changed.
	 */
	public void changeWorkingDirectory(String dirPath) {
		// Only null and the empty string are rejected here, so a blank path such as " " is still
		// sent. uploadLocalFile, by contrast, trims first.
		if (dirPath == null || dirPath.equals(""))
			System.out.println("Remote path not specified");
		else
			ftpAction.sendCWDCommand(dirPath);
	}

	/**
	 * Changes the remote working directory of the server to the parent
	 * directory.
	 */
	public void changeToParentDirectory() {
		ftpAction.sendCDUPCommand();
	}

	/**
	 * Creates a directory on the server.
	 * @param dirPath path of the new directory.
	 */
	public void createremoteDirectory(String dirPath) {
		if (dirPath == null || dirPath.equals(""))
			System.out.println("Remote path not specified");
		else
			ftpAction.sendMKDCommand(dirPath);
	}

	/**
	 * Removes a directory from the server.
	 * @param dirPath path of the directory to be removed.
	 */
	public void removeRemoteDirectory(String dirPath) {
		if (dirPath == null || dirPath.equals(""))
			System.out.println("Remote path not specified");
		else
			ftpAction.sendRMDCommand(dirPath);
	}

	/**
	 * Deletes a file from the server.
	 * @param filePath path of the file to be deleted.
	 */
	public void deleteRemoteFile(String filePath) {
		if (filePath == null || filePath.equals(""))
			System.out.println("Remote path not specified");
		else
			ftpAction.sendDELECommand(filePath);
	}

	/**
	 * Changes the name of the remote file/directory.
	 * @param oldPath old path of the file/directory.
	 * @param newPath new path of the file/directory.
	 */
	public void renameRemoteFile(String oldPath, String newPath) {
		if (oldPath == null || oldPath.equals(""))
			System.out.println("Old path not specified");
		else if (newPath == null || newPath.equals(""))
			System.out.println("New path not specified");
		else {
			// RNFR must precede RNTO, since the server pairs the new name with the name just
			// given.
			ftpAction.sendRNFRCommand(oldPath);
			ftpAction.sendRNTOCommand(newPath);
		}
	}

	/**
	 * Obtains the file/sub-directory list in a particular
	 * directory of the server.
	 * @return File list as string.
	 */
	public String getFileList() {
		return ftpAction.sendLISTCommand();
	}

	/**
	 * Gets the remote current working directory.
	 */
	public String getCurrentWorkingDirectory() {
		return ftpAction.sendPWDCommand();
	}

	/**
	 * Downloads the remote file present in the current working
	 * directory of the server.
	 * @param strRemoteFileName name of the file to be downloaded.
	 * @param strLocalDir local directory and filename of the downloaded
	 * file is stored in this string.
	 */
	public void downloadRemoteFile(String strRemoteFileName,
									String strLocalDir) {
		// Only null is rejected; empty names are passed through to RETR.
		if (strRemoteFileName == null)
			System.out.println("Remote path not specified");
		else if (strLocalDir == null)
			System.out.println("Local path not specified");
		else
			ftpAction.sendRETRCommand(strRemoteFileName,strLocalDir);
	}

	/**
	 * Uploads the local file to server.
	 * @param strRemoteFileName remote directory and filename of
	 * the uploaded file are stored in this string.
	 * @param strLocalDir path of the local file to be uploaded.
	 */
	public void uploadLocalFile(String strRemoteFileName,
								String strLocalDir) {
		// Both names are checked after trim, so whitespace-only values are refused.
		if ((strRemoteFileName == null) ||
					(strRemoteFileName.trim().equals("")))
			System.out.println("Remote file name not specified");
		else if ((strLocalDir == null) || (strLocalDir.trim().equals("")))
			System.out.println("Local path not specified");
		else
			ftpAction.sendSTORCommand(strRemoteFileName, strLocalDir);
	}
}

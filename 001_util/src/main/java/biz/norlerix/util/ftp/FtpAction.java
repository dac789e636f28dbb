/*
 * Implements the client side of an FTP session over a single control socket. Commands go out as
 * CRLF-terminated lines through userPISendCommand, and each reply is read back by
 * userPIGetServerResponse, with multi-line replies merged, and reported to listeners. The control
 * connection must be opened first with userPIOpenControlConnection; each command method checks
 * controlSocket and, when it is null, only fires a status event. Transfers use active mode: a
 * fresh FtpUtil listens locally, its address and port go out with PORT, then the transfer command
 * is sent, and the data connection is opened only after a preliminary reply. Progress, replies and
 * caught failures reach the caller as StatusEvents sent to the registered StatusListener objects,
 * not as exceptions.
 */
package biz.norlerix.util.ftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ftp动作类，实现对ftp的相关处理
 */

public class FtpAction {

	/**
	 * 主机名
	 */
	private String hostName=new String("");

	/**
	 * 用户名
	 */
	private String userName;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 连接控制socket
	 */
	private transient Socket controlSocket;

	/**
	 * 与控制socket相关的输入流
	 */
	private transient  BufferedReader controlReader;

	/**
	 * 与控制socket相关的输出流
	 */
	private transient  PrintWriter controlWriter;

	/**
	 * 数据传输用的FtpUtil对象
	 */
	private FtpUtil userDTP;

	/**
	 * 状态监听器列表
	 */
        private Vector statusListeners;

	/**
	 * 缺省连接端口号
	 */
	  public static final int DEFAULT_FTP_PORT = 21;

    /**
     * 连接端口号
     */
	  private int port=DEFAULT_FTP_PORT;

    /**
     * 是否已经连接到ftp server
     */
	  private transient boolean connected;

	/**
	 * 缺省构造器
	 */
	 public FtpAction() {
		 // Empty strings rather than null let the getters return a usable value before any setter
		 // has run. A setter that rejects its input leaves these defaults in place.
		 userName=new String("");
		 password=new String("");
		 controlSocket=null;
		 controlReader=null;
		 controlWriter=null;
		 userDTP=null;
		 connected=false;
		 // The listener list must exist before any setter or command runs, because each of them
		 // can call fireStatusChanged.
		 statusListeners=new Vector();
	}


	/**
	 * 设置服务器的主机名
	 *
	 *@param  argHostName  服务器的主机名
	 */
	public void setHostName(String argHostName) {
		// A null, empty or whitespace-only name is rejected. Only a status event is fired, and the
		// previous hostName stays, which is "" unless it was set earlier. An accepted name keeps
		// any leading and trailing spaces, because trim is used only for the test.
		if ( argHostName==null || argHostName.trim().equals("") )
			fireStatusChanged( new StatusEvent(this, "Host not specified") );
		else {
			hostName=argHostName;
		}
	}


	/**
	 * 设置用户名参数
	 *
	 *@param  argUserName  用户名参数
	 */
	public  void setUserName(String argUserName) {
		// Same rule as setHostName: a blank name fires an event and leaves the earlier userName
		// unchanged.
		if ( argUserName==null || argUserName.trim().equals("") )
			fireStatusChanged( new StatusEvent(this, "User name not specified") );
		else
			userName=argUserName;
	}


	/**
	 * ftp登陆密码参数
	 *
	 *@param  argPassword  登陆密码
	 */
	public  void setPassword(String argPassword) {
		// Unlike the other setters, an empty password is accepted as it is. Only null is replaced
		// by "", and that case is reported to listeners.
		if (argPassword==null)	{
			this.password="";
			fireStatusChanged( new StatusEvent(this, "Password not specified") );
		} else
			this.password=argPassword;
	}


	/**
	 * 设置连接端口号
	 *
	 * @param argPort ftp连接端口号
	 */
	public void setPort(int argPort){
		// The bounds are inclusive, so 0 and 65535 are both stored. A rejected value leaves the
		// previous port in place, which is DEFAULT_FTP_PORT unless set earlier.
		if (argPort < 0 || argPort > 65535 )
			fireStatusChanged( new StatusEvent(this, "Invalid port range") );
		else {
			this.port=argPort;
		}
	}

	/**
	 *调用ftpserver的PASS命令
		*
		*@param  argPassword  口令参数
		*@return  boolean true表示密码验证通过，允许访问资源，否则false
		*/
	public boolean sendPASSCommand(String argPassword) {
		// The result depends on the first three characters of the merged reply. The seven listed
		// codes give false, and the 421 that a failed read produces is one of them. Any other code
		// gives true, e.g. 230 for a completed login, but also an unexpected one such as 331.
		if (controlSocket != null) {
		// The status event for this line shows placeholder text instead of the password, because
		// userPISendCommand looks for a leading "pass".
		userPISendCommand( "PASS " + argPassword );
		String response=userPIGetServerResponse();
		fireStatusChanged( new StatusEvent(this, "S: " + response) );
		if (response.startsWith("202"))
			return false;
		else if (response.startsWith("530"))
			return false;
		else if (response.startsWith("500"))
			return false;
		else if (response.startsWith("501"))
			return false;
		else if (response.startsWith("503"))
			return false;
		else if (response.startsWith("421"))
			return false;
		else if (response.startsWith("332"))
			return false;
		else
			return true;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending PASS command to server") );
			return false;
		}
	}



	/**
	 * 调用ftpserver的NLST命令
	 */
	public String sendNLSTCommand() 	{
		// The sequence is: a new local listener and a PORT pointing at it, ASCII type, then NLST.
		// The port parameter is built before the command is sent, so userDTP is already listening
		// when the server connects back.
		if (controlSocket != null) {
			String list=null;
			sendPORTCommand( userPIGetPortParamLocalHost() );
			sendTYPECommand("a");
			userPISendCommand("NLST");
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			// The codes 125 and 150 are preliminary replies; 226 and 250 are completion codes and
			// are accepted too. Any other code returns null without touching the data connection,
			// e.g. a 550 for a missing path or the 421 from a failed read.
			if (response.startsWith("125") || response.startsWith("150") || response.startsWith("226") || response.startsWith("250") ) {
				userPIOpenReceiveAsciDataConnection();
				list=userPIGetAsciData();
				userPICloseReceiveAsciDataConnection();
				// This second read takes the reply that ends the transfer. The list is returned
				// only if this reply also carries one of the four codes, so a listing that was
				// received but followed by an error reply is discarded.
				response=userPIGetServerResponse();
				fireStatusChanged( new StatusEvent(this, "S: " + response) );
				if (response.startsWith("125") || response.startsWith("150") || response.startsWith("226") || response.startsWith("250") ) {
					return list;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending NLST command to server") );
			return null;
		}
	}

	/** 
	 * 调用ftpserver的ABOR命令
	 */
	public void sendABORCommand() 	{
		// The reply goes only to listeners. Neither 225 nor 226 changes any state here, and the
		// method returns nothing.
		if (controlSocket != null) {
			userPISendCommand("ABOR" );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("225"))
			;
			else if (response.startsWith("226"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending ABOR command to server") );
		}
	}


	/**
	 * 调用ftpserver的CDUP命令
	 */
	public void sendCDUPCommand() 	{
		// Moves the server's working directory to its parent. The reply is reported but not
		// returned.
		if (controlSocket != null) {
			userPISendCommand("CDUP" );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("200"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending CDUP command to server") );
		}
	}


	/**
	 * 调用ftpserver的MODE命令
	 *
	 *@param  argTypeCode  类型码参数
	 */
	public void sendMODECommand(String argTypeCode) 	{
		// argTypeCode is appended unchanged after a space, and only the reply text reaches the
		// caller, through listeners.
		if (controlSocket != null) {
			userPISendCommand("MODE " + argTypeCode );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("200"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending MODE command to server") );
		}
	}

	/**
	 * 获得用于PORT命令的地址和端口号参数
	 *
	 *@param  argHosts  主机地址
	 *@param  argPort   端口号
	 *@return           String类型的用于PORT命令的地址和端口号参数
	 */
	public String userPIGetPortParam(String argHosts, int argPort)	{
		// Resolves argHosts, which may be a name or a dotted address, and packs it with argPort
		// into the six-number PORT form. If the host cannot be resolved, a status event is fired
		// and "" is returned.
		byte[] address;
		String portParam="";
		try{
			address=InetAddress.getByName(argHosts).getAddress();
			portParam=toPortArgument(address, argPort);
		}catch (UnknownHostException e){
			fireStatusChanged( new StatusEvent(this, "Exception occured while getting port parameter") );
		}
		return portParam;
	}


	/**
	 * 获得用于PORT命令的地址和端口号参数
	 *
	 *@return    String类型的用于PORT命令的地址和端口号参数
	 */
	public String userPIGetPortParamLocalHost() 	{
		// The address sent is the local end of the control socket, so the server is asked to
		// connect back to the interface it already talks to. The port is whatever userDTP reports
		// for its new server socket.
		byte[] address;
		//在创建FtpUtil对象之前一定要创建UserPI对象并打开控制连接
		// The previous transfer's listening socket is closed before a new one is opened.
		if (userDTP != null)
			userDTP.userDTPCloseDataConnection();
		// Each call replaces userDTP, so every later data-connection method works on the object
		// made by the most recent call. A transfer must therefore call this before it opens its
		// data connection.
		userDTP=new FtpUtil();
		String portParam="";
		address=controlSocket.getLocalAddress().getAddress();
		int port;
		// A result of -1 means no listening port was obtained. In that case no argument is built
		// and "" is returned.
		if ( (port=userDTP.userDTPGetServerSocket()) != -1){
			portParam=toPortArgument(address, port);
		}
		return portParam;
	}


	/**
	 * 从byte[]表示的ip地址或端口号中得到用于PORT命令的地址和端口号参数
	 *
	 * @param  argAddress            地址用byte数组表示
	 * @param  argPort               端口号
	 * @return                       用于PORT命令的地址和端口号参数
	 */
	private String toPortArgument(byte[] argAddress, int argPort){
		String port[]=new String[6];
		for ( int i=0; i<4; ++i) {
			port[i]=toUnsignedString(argAddress[i]);
		}
		// The high byte comes first, as PORT expects, so the server recovers the port as 195 * 256
		// + 80 = 50000. The cast to byte keeps only the low eight bits of each half.
		port[4]=toUnsignedString( (byte)(argPort >> 8) );
		port[5]=toUnsignedString( (byte)argPort );
		return port[0] + "," + port[1] + "," + port[2] + "," + port[3] + "," + port[4] + "," + port[5];
	}

	/**
	 * 打开发送binary数据的连接
	 */
	public void userPIOpenSendBinaryDataConnection() 	{
		// Precondition: userPIGetPortParamLocalHost has run since the control connection was
		// opened, because userDTP is used here without a null check. The success event is fired as
		// soon as both calls return, since they give no result to check.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Opening binary data connection for sending...") );
			userDTP.userDTPOpenDataConnection();
			userDTP.userDTPOpenBinaryOutputStream();
			fireStatusChanged( new StatusEvent(this, "Successfully opened binary data connection for sending") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while opening binary data connection for sending") );
		}
	}

	/**
	 * 关闭发送binary数据的连接
	 */
	public void userPICloseSendBinaryDataConnection()
	{
		// Only the binary output stream is closed here; userDTPCloseDataConnection is not called.
		// The STOR, STOU and APPE methods call this before they read the completion reply.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Closing binary data connection for sending...") );
			userDTP.userDTPCloseBinaryOutputStream();
			fireStatusChanged( new StatusEvent(this, "Successfully closed binary data connection for sending") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while closing binary data connection for sending") );
		}
	}

	/**
	 * 打开接受binary数据的连接
	 */
	public void userPIOpenReceiveBinaryDataConnection()
	{
		// Same precondition on userDTP as the sending form. A binary input stream is opened on the
		// data connection in place of an output stream.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Opening binary data connection for receiving...") );
			userDTP.userDTPOpenDataConnection();
			userDTP.userDTPOpenBinaryInputStream();
			fireStatusChanged( new StatusEvent(this, "Successfully opened binary data connection for receiving") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while opening binary data connection for receiving") );
		}
	}

	/**
	 * 关闭接受binary数据的连接
	 */
	public void userPICloseReceiveBinaryDataConnection() {
		// Closes only the binary input stream. The RETR methods call it after the file has been
		// received and before they read the completion reply.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Closing binary data connection for receiving...") );
			userDTP.userDTPCloseBinaryInputStream();
			fireStatusChanged( new StatusEvent(this, "Successfully closed binary data connection for receiving") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while closing binary data connection for receiving") );
		}
	}

	/**
	 * 打开发送ascii数据的连接
	 */
	public void userPIOpenSendAsciDataConnection() 	{
		// ASCII counterpart of userPIOpenSendBinaryDataConnection. It relies on the same userDTP,
		// made by userPIGetPortParamLocalHost.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Opening ascii data connection for sending...") );
			userDTP.userDTPOpenDataConnection();
			userDTP.userDTPOpenAsciOutputStream();
			fireStatusChanged( new StatusEvent(this, "Successfully opened ascii data connection for sending") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while opening ascii data connection for sending") );
		}
	}

	/**
	 * 关闭发送ascii数据的连接
	 */
	public void userPICloseSendAsciDataConnection() 	{
		// Closes only the ascii output stream held by userDTP.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Closing ascii data connection for sending...") );
			userDTP.userDTPCloseAsciOutputStream();
			fireStatusChanged( new StatusEvent(this, "Successfully closed ascii data connection for sending") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while closing ascii data connection for sending") );
		}
	}

	/**
	 * 打开接受ascii数据的连接
	 */
	public void userPIOpenReceiveAsciDataConnection() {
		// Used by the listing methods once a preliminary reply has arrived. userDTP must come from
		// the PORT setup of the same call.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Opening ascii data connection for receiving...") );
			userDTP.userDTPOpenDataConnection();
			userDTP.userDTPOpenAsciInputStream();
			fireStatusChanged( new StatusEvent(this, "Successfully opened ascii data connection for receiving") );
		} else{
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while opening ascii data connection for receiving") );
		}
	}

	/**
	 * 关闭接受ascii数据的连接
	 */
	public void userPICloseReceiveAsciDataConnection() {
		// Closes the ascii input stream after userPIGetAsciData has read it, before the listing
		// methods read the completion reply.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Closing ascii data connection for receiving...") );
			userDTP.userDTPCloseAsciInputStream();
			fireStatusChanged( new StatusEvent(this, "Successfully closed ascii data connection for receiving") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while closing ascii data connection for receiving") );
		}
	}

	/**
	 * 获得ascii数据
	 *
	 */
	public String userPIGetAsciData() 	{
		// Returns whatever userDTP reads from the ascii stream, so it must follow
		// userPIOpenReceiveAsciDataConnection. It gives null when there is no control connection.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Getting ascii data...") );
			return userDTP.userDTPGetAsciData();
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while getting ascii data") );
			return null;
		}
	}

	/**
	 * 发送binary数据
	 */
	public void userPISendBinaryData(File argLocalfile,long argOffset) {
		// argOffset is passed to userDTP unchanged. The one-argument form below passes 0L.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Sending binary data...") );
			userDTP.userDTPSendBinaryData(argLocalfile,argOffset);
			fireStatusChanged( new StatusEvent(this, "Successfully send the binary data") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending binary data") );
		}
	}

	/**
	 * 发送binary数据
	 */
	public void userPISendBinaryData(File argLocalfile) {
		// Same as the form above with offset 0L, i.e. the whole file. The STOR, STOU and APPE
		// methods use it.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Sending binary data...") );
			userDTP.userDTPSendBinaryData(argLocalfile,0L);
			fireStatusChanged( new StatusEvent(this, "Successfully send the binary data") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending binary data") );
		}
	}

	/**
	 * 接收binary数据
	 */
	public void userPIGetBinaryData(File argLocalfile,long argOffset) 	{
		// The restart form of sendRETRCommand calls this with the same offset it sent in REST, so
		// the local side and the server agree on where the received bytes belong.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Getting binary data...") );
			userDTP.userDTPGetBinaryData(argLocalfile,argOffset);
			fireStatusChanged( new StatusEvent(this, "Successfully received the binary data") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while getting binary data") );
		}
	}

	/**
	 * 接收binary数据
	 */
	public void userPIGetBinaryData(File argLocalfile) 	{
		// Same as the form above with offset 0L. The plain RETR form uses it.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Getting binary data...") );
			userDTP.userDTPGetBinaryData(argLocalfile,0L);
			fireStatusChanged( new StatusEvent(this, "Successfully received the binary data") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while getting binary data") );
		}
	}

	/**
	 * 关闭数据连接
	 */
	public void userPICloseDataConnection() 	{
		// Unlike the stream-closing methods, this closes the data connection held by userDTP.
		// userPIGetPortParamLocalHost does the same for the old userDTP before it makes a new one.
		if (controlSocket != null) {
			fireStatusChanged( new StatusEvent(this, "Closing data connection") );
			userDTP.userDTPCloseDataConnection();
			fireStatusChanged( new StatusEvent(this, "Successfully closed the data connection") );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while closing data connection") );
		}
	}

	/**
	 * 打开到ftpserver的控制连接
	 *
	 *@return    boolean 成功打开返回true否则返回false
	 */
	public boolean userPIOpenControlConnection()
	{
		// Uses the hostName and port values current at call time. Later calls to setHostName or
		// setPort do not affect an open socket.
		try {
			fireStatusChanged( new StatusEvent(this, "Opening control connection to host: " + hostName + " on port " + port) );
			// The Socket constructor both resolves the host and connects. The UnknownHostException
			// catch must stay ahead of the IOException catch: it is a subclass, and Java rejects a
			// subclass catch placed after its superclass.
			controlSocket=new Socket(hostName, port);
			controlReader=new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
			// Autoflush in PrintWriter acts only on println, printf and format. userPISendCommand
			// uses print and therefore flushes explicitly. Both streams use the platform default
			// charset.
			controlWriter=new PrintWriter(controlSocket.getOutputStream(), true);
			//读取服务器的欢迎信息
			// All lines of a multi-line greeting are read, so none is taken for the reply to USER.
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			// connected is set only after the socket and both streams are open; on an exception
			// it keeps its previous value. A greeting that cannot be read comes back as a 421 reply.
			connected=true;
			return true;
		} catch (UnknownHostException e) {
			fireStatusChanged( new StatusEvent(this, "Can not connect to host " + hostName) );
			return false;
		} catch (IOException e) {
			fireStatusChanged( new StatusEvent(this, "Exception occured while connecting to host" + hostName) );
			return false;
		}
	}

	/**
	 * 关闭到ftpserver的控制连接
	 */
	public void userPICloseControlConnection() 	{
		// Precondition: a successful userPIOpenControlConnection, because the reader is closed
		// without a null check. The fields are cleared only after all three closes succeed. If one
		// throws, the catch leaves the fields and connected as they were, and the command methods
		// still see a non-null controlSocket.
		try {
			fireStatusChanged( new StatusEvent(this, "Closing contol connection...") );
			controlReader.close();
			controlWriter.close();
			controlSocket.close();
			controlReader=null;
			controlWriter=null;
			controlSocket=null;
			connected=false;
			fireStatusChanged( new StatusEvent(this, "Control connection closed successfully") );
		} catch (IOException e) {
			fireStatusChanged( new StatusEvent(this, "Exception occured while closing control connection") );
		}
	}

	/**
	 * 从控制连接读取服务器的应答，多行应答合并为一个字符串
	 *
	 *@return    String 服务器发送的信息
	 */
	public String userPIGetServerResponse() 	{
		try{
			if (controlSocket != null) {
				String response;
				String returnCode;
				// readLine strips the line ending, so line breaks are rebuilt below when lines are
				// joined.
				String returnString=controlReader.readLine();
				// The first three characters are the reply code. A line shorter than three
				// characters, or a null from a closed stream, throws here, and the catch below
				// turns that into a 421 reply, which every caller takes as a failure.
				returnCode=returnString.substring(0, 3);
				response=returnString;
				if (returnString.length() > 3) {
					// A hyphen after the code marks a multi-line reply. Reading goes on until a
					// line starts with the same code followed by a space, e.g. "211-Status" ...
					// "211 End". Lines in between, blank or short ones too, are kept but never end
					// the loop.
					if (returnString.charAt(3) == '-') {
						while ( true) {
							returnString=controlReader.readLine();
							// Lines are joined with CRLF, so a caller who splits the merged reply
							// gets the original lines back. Example: "211-Status", "x", "211 End"
							// becomes "211-Status\r\nx\r\n211 End".
							response=response + "\r\n" + returnString;
							if (returnString.startsWith(returnCode + " "))
								break;

						}
					}
				}
				// A one-line reply such as "200 OK" is returned exactly as read. A line of exactly
				// three characters, e.g. "200", is also single-line, because the hyphen test needs
				// a fourth character.
				return response;
			} else {
				fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while reading server response") );
				return null;
			}
		} catch(Exception e){
			fireStatusChanged( new StatusEvent(this, "Exception occurred while getting server response") );
			// Returning a reply string with code 421 instead of null lets callers test its code
			// without a null check. Callers cannot tell it apart from a 421 sent by the server
			// itself.
			return "421 No reply from the server";
		}
	}

	/**
	 * 通过控制连接发送命令
	 *
	 */
	public void userPISendCommand(String argCommand) {
		// The command ends with CRLF, as FTP requires, and is flushed at once so the server has it
		// before the following read blocks waiting for the reply.
		if (controlSocket != null) {
			controlWriter.print(argCommand + "\r\n");
			controlWriter.flush();
			// A command that starts with "pass" in any case after trimming is reported as fixed
			// text, so the password text never reaches listeners through this call. Every other
			// command is echoed as sent.
			if (argCommand.toLowerCase().trim().startsWith("pass"))
				fireStatusChanged( new StatusEvent(this, "C: Sending password to server...") );
			else
				fireStatusChanged( new StatusEvent(this, "C: " + argCommand) );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending command to server") );
		}
	}

    
        // ==================================================================
        //                            FTP命令
        // ==================================================================
        /**
	 * 调用ftpserver的USER命令
	 *
	 *@param    argUserName    用户名参数
	 *@return boolean 如果验证不通过返回false，否则true
	 */
	public boolean sendUSERCommand(String argUserName) {
		// Codes 530, 500, 501, 421 and 332 give false. Any other code gives true, e.g. 331 asking
		// for a password or 230 logging in at once, so true does not mean the login is complete.
		if (controlSocket != null) {
			userPISendCommand( "USER " + argUserName );
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("530"))
				return false;
			else if (response.startsWith("500"))
				return false;
			else if (response.startsWith("501"))
				return false;
			else if (response.startsWith("421"))
				return false;
			else if (response.startsWith("332"))
				return false;
			return true;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending USER command to server") );
			return false;
		}
	}



	/**
	 * 调用ftpserver的PORT命令
	 *
	 *@param  argPortArg  包含地址和端口号参数的字符串
	 */
	public void sendPORTCommand(String argPortArg) {
		// Every transfer method here calls this right after userPIGetPortParamLocalHost. The reply
		// is passed to listeners and not returned.
		if (controlSocket != null) {
			userPISendCommand( "PORT " + argPortArg );
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("200"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending PORT command to server") );
		}
	}

	/**
	 * 调用ftpserver的PASV命令
	 *
	 */
	public void sendPASVCommand() 	{
		// The 227 reply carries the server's own address and port, but it is only reported; the
		// transfer methods here still use PORT.
		if (controlSocket != null) {
			userPISendCommand("PASV" );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("227"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending PASV command to server") );
		}
	}

	/**
	 * 调用ftpserver的TYPE命令
	 *
	 *@param  argTypeCode  类型参数
	 */
	public void sendTYPECommand(String argTypeCode) {
		// The transfer methods send "a" before listings and "i" before file transfers. argTypeCode
		// is otherwise passed through unchanged.
		if (controlSocket != null) {
			userPISendCommand( "TYPE " + argTypeCode );
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("200"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending TYPE command to server") );
		}
	}

	/**
	 * 调用ftpserver的ALLO命令
	 *
	 *@param  argSize  尺寸
	 */
	public void sendALLOCommand(int argSize) {
		// argSize is written as a decimal int. The reply is reported but not checked.
		if (controlSocket != null) {
			userPISendCommand( "ALLO " + argSize );
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("200"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending ALLO command to server") );
		}
	}

	/**
	 * 调用ftpserver的REST命令
	 *
	 *@param  argOffset  偏移量
	 */
	public void sendRESTCommand(long argOffset) {
		// Only sends the offset. The restart form of sendRETRCommand sends its own REST line
		// instead of calling this.
		if (controlSocket != null) {
			userPISendCommand( "REST " + argOffset );
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("350"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending REST command to server") );
		}
	}


	/**
	 * 调用ftpserver的STRU命令
	 *
	 *@param  argStru  STRU参数
	 */
	public void sendSTRUCommand(String argStru) {
		// argStru is sent as given; the reply text goes only to listeners.
		if (controlSocket != null) {
			userPISendCommand( "STRU " + argStru );
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("200"))
				;
		} else{
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending STRU command to server") );
		}
	}


	/**
	 * 调用ftpserver的STOR命令
	 *
	 *@param  argRemoteFile 远程文件
	 *@param  argLocalFile  本地文件
	 */
	public void sendSTORCommand(String argRemoteFile, String argLocalFile)  {
		// Order: listener and PORT, binary type, STOR, then the data connection, opened only after
		// a preliminary 125, 150 or 110 reply. Any other reply, such as 550, ends the method with
		// no data sent and no data connection opened.
		if (controlSocket != null) {
			sendPORTCommand( userPIGetPortParamLocalHost() );
			sendTYPECommand("i");
			userPISendCommand( "STOR " + argRemoteFile );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("125") || response.startsWith("150") || response.startsWith("110")) {
				userPIOpenSendBinaryDataConnection();
				// argLocalFile is a local path. The remote name is argRemoteFile as given, so the
				// two names can differ.
				userPISendBinaryData(new File(argLocalFile));
				// The output stream is closed before the completion reply is read, because the
				// server sends that reply only after the uploaded data has ended.
				userPICloseSendBinaryDataConnection();
				// The completion reply, usually 226 or 250, is only reported. The method returns
				// nothing either way.
				response=userPIGetServerResponse();
				fireStatusChanged( new StatusEvent(this, "S: " + response) );
				if (response.startsWith("226"))
					;
				else if (response.startsWith("250"))
					;
			}
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending STOR command to server") );
		}
	}


	/**
	 * 调用ftpserver的DELE命令
	 *
	 *@param  argDeleteFileName  被删除的文件名
	 */
	public void sendDELECommand(String argDeleteFileName){
		// The file name is sent as given. A 250 reply means it was deleted, but the caller sees
		// that only through listeners.
		if (controlSocket != null) {
			userPISendCommand( "DELE " + argDeleteFileName );
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("250"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending DELE command to server") );
		}
	}

	/**
	 * 调用ftpserver的RNFR命令
	 *
	 *@param  argOldFileName  旧（现存）的文件名
	 */
	public void sendRNFRCommand(String argOldFileName) {
		// RNFR names the file to rename and must be followed by sendRNTOCommand, because the
		// server holds the name between the two commands. The listed error codes are only matched,
		// so a failure does not stop the caller from sending RNTO.
		if (controlSocket != null) {
			userPISendCommand("RNFR " + argOldFileName);
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this,  "S: " + response) );
			if (response.startsWith("450"))
				;
			else if (response.startsWith("550"))
				;
			else if (response.startsWith("500"))
				;
			else if (response.startsWith("501"))
				;
			else if (response.startsWith("502"))
				;
			else if (response.startsWith("421"))
				;
			else if (response.startsWith("530"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending RNFR command to server") );
		}
	}

	/**
	 * 调用ftpserver的RNTO命令
	 *
	 *@param  argNewFileName  新文件名
	 */
	public void sendRNTOCommand(String argNewFileName) {
		// Second half of a rename, sent after sendRNFRCommand. The reply goes only to listeners.
		if (controlSocket != null) {
			userPISendCommand("RNTO " + argNewFileName);
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this,  "S: " + response) );
			if (response.startsWith("250"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending RNTO command to server") );
		}
	}


	/**
	 * 调用ftpserver的RMD命令
	 *
	 *@param  argDirPath  目录路径
	 */
	public void sendRMDCommand(String argDirPath) {
		// Removes a directory on the server. argDirPath is sent unchanged.
		if (controlSocket != null) {
			userPISendCommand("RMD " + argDirPath);
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this,  "S: " + response) );
			if (response.startsWith("250"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending RMD command to server") );
		}
	}

	/**
	 * 调用ftpserver的MKD命令
	 *
	 *@param  argPathName  绝对路径
	 */
	public void sendMKDCommand(String argPathName){
		// A 257 reply would carry the quoted name of the new directory. It is only reported and
		// not parsed the way sendPWDCommand parses it.
		if (controlSocket != null) {
			userPISendCommand("MKD " + argPathName);
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this,  "S: " + response) );
			if (response.startsWith("257"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending MKD command to server") );
		}
	}

	/**
	 * 调用ftpserver的SMNT命令
	 *
	 *@param  argPathName  文件系统路径
	 */
	public void sendSMNTCommand(String argPathName) {
		// No reply code is tested at all; the reply only goes to listeners.
		if (controlSocket != null) {
			userPISendCommand("SMNT " + argPathName);
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this,  "S: " + response) );
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending SMNT command to server") );
		}
	}

	/**
	 * 调用ftpserver的PWD命令
	 *
	 *@return    String 当前目录（257应答中引号内的路径名），失败返回null
	 */
	public String sendPWDCommand() {
		// Returns null both without a control connection and for any reply other than 257,
		// including the 421 from a failed read.
		if (controlSocket != null) {
			userPISendCommand("PWD");
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this,  "S: " + response) );
			if (response.startsWith("257"))
				// The name stands between the first and the last quote, with any quote inside it
				// doubled: 257 "/a""b" is current directory.
				return response.substring(response.indexOf('"') + 1, response.lastIndexOf('"')).replace("\"\"", "\"");
			else
				return null;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending PWD command to server") );
			return null;
		}
	}

	/**
	 * 调用ftpserver的NOOP命令
	 */
	public void sendNOOPCommand() {
		// Sends NOOP and reports the reply. No state changes here.
		if (controlSocket != null) {
			userPISendCommand("NOOP");
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this,  "S: " + response) );
			if (response.startsWith("200"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending NOOP command to server") );
		}
	}

	/**
	 * 调用ftpserver的QUIT命令
	 *
	 *@return    boolean 服务器应答500时返回false，否则true
	 */
	public boolean sendQUITCommand() {
		// Only a 500 reply gives false; the 421 from a failed read gives true. The control socket
		// stays open afterwards, so userPICloseControlConnection must still be called.
		if (controlSocket != null) {
			userPISendCommand("QUIT");
			String response = userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this,  "S: " + response) );
			if (response.startsWith("500"))
				return false;
			else
				return true;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending QUIT command to server") );
			return false;
		}
	}

	/**
	 * 到达ftpserver的CWD命令
	 *
	 *@param  argDirPath  路径名
	 */
	public void sendCWDCommand(String argDirPath) {
		// Changes the server's working directory. Later relative names in STOR, RETR, LIST and
		// similar commands resolve against it.
		if (controlSocket != null) {
			userPISendCommand( "CWD " + argDirPath );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("250"))
				;
		} else{
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending CWD command to server") );
		}
	}

	/**
	 * 调用ftpserver的LIST命令
	 */
	public String sendLISTCommand() {
		// Same steps and reply checks as sendNLSTCommand, with LIST sent in place of NLST. The
		// listing text is returned as the single string read by userDTP.
		if (controlSocket != null) {
			String list=null;
			sendPORTCommand( userPIGetPortParamLocalHost() );
			sendTYPECommand("a");
			userPISendCommand("LIST");
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("125") || response.startsWith("150") || response.startsWith("226") || response.startsWith("250") ) {
				userPIOpenReceiveAsciDataConnection();
				list=userPIGetAsciData();
				userPICloseReceiveAsciDataConnection();
				response=userPIGetServerResponse();
				fireStatusChanged( new StatusEvent(this, "S: " + response) );
				if (response.startsWith("125") || response.startsWith("150") || response.startsWith("226") || response.startsWith("250") ) {
					return list;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else{
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending LIST command to server") );
			return null;
		}
	}

	/**
	 * 调用ftpserver的LIST命令
	 *
	 *@param  argPathName  路径名
	 */
	public String sendLISTCommand(String argPathName) {
		// argPathName is appended after a space without any change, so a null argument is sent as
		// "LIST null" by string concatenation.
		if (controlSocket != null) {
			String list=null;
			sendPORTCommand( userPIGetPortParamLocalHost() );
			sendTYPECommand("a");
			userPISendCommand("LIST " + argPathName);
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("125") || response.startsWith("150") || response.startsWith("226") || response.startsWith("250") ) {
				userPIOpenReceiveAsciDataConnection();
				list=userPIGetAsciData();
				userPICloseReceiveAsciDataConnection();
				response=userPIGetServerResponse();
				fireStatusChanged( new StatusEvent(this, "S: " + response) );
				if (response.startsWith("125") || response.startsWith("150") || response.startsWith("226") || response.startsWith("250") ) {
					return list;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else{
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending LIST command to server") );
			return null;
		}
	}

	/**
	 * 调用ftpserver的NLST命令
	 *
	 *@param  argPathName  文件名
	 */
	public String sendNLSTCommand (String argPathName) {
		// Path form of sendNLSTCommand. Apart from the argument, the steps are identical,
		// including returning null when either reply is rejected.
		if (controlSocket != null) {
			String list=null;
			sendPORTCommand( userPIGetPortParamLocalHost() );
			sendTYPECommand("a");
			userPISendCommand("NLST " + argPathName);
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("125") || response.startsWith("150") || response.startsWith("226") || response.startsWith("250") ) {
				userPIOpenReceiveAsciDataConnection();
				list=userPIGetAsciData();
				userPICloseReceiveAsciDataConnection();
				response=userPIGetServerResponse();
				fireStatusChanged( new StatusEvent(this, "S: " + response) );
				if (response.startsWith("125") || response.startsWith("150") || response.startsWith("226") || response.startsWith("250") ) {
					return list;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending NLST command to server") );
			return null;
		}
	}

	/**
	 * 调用ftpserver的SITE命令
	 *
	 *@param  argSiteParameters  site参数
	 */
	public void sendSITECommand(String argSiteParameters) {
		// argSiteParameters is sent unchanged after "SITE ". Only the reply text comes back,
		// through listeners.
		if (controlSocket != null) {
			userPISendCommand( "SITE " + argSiteParameters );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("200"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending SITE command to server") );
		}
	}

	/**
	 * 调用ftpserver的SYST命令
	 */
	public void sendSYSTCommand(){
		// A 215 reply names the server's system type; it is only reported.
		if (controlSocket != null) {
			userPISendCommand("SYST" );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("215"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending SYST command to server") );
		}
	}

	/**
	 * 调用ftpserver的STAT命令
	 *
	 *@param  argPathName  路径名
	 */
	public void sendSTATCommand(String argPathName) 	{
		// With a path, the server replies with status for that path (211, 212 or 213); the text
		// reaches the caller only through listeners.
		if (controlSocket != null) {
			userPISendCommand("STAT " + argPathName);
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this,  "S: " + response) );
			if (response.startsWith("211"))
				;
			else if (response.startsWith("212"))
				;
			else if (response.startsWith("213"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending STAT command to server") );
		}
	}

	/**
	 * 調用ftpserver的STAT命令
	 */
	public void sendSTATCommand() 	{
		// Without an argument, STAT asks for the status of the whole session. The reply is
		// reported in the same way.
		if (controlSocket != null) {
			userPISendCommand("STAT" );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this,  "S: " + response) );
			if (response.startsWith("211"))
				;
			else if (response.startsWith("212"))
				;
			else if (response.startsWith("213"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending STAT command to server") );
		}
	}

	/**
	 * 调用ftpserver的HELP命令
	 *
	 *@param  argParameter  argParameter参数
	 */
	public void sendHELPCommand(String argParameter) {
		// argParameter names the command to get help on. A 211 or 214 reply is reported but not
		// returned.
		if (controlSocket != null) {
			userPISendCommand( "HELP " + argParameter );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("211"))
				;
			else if (response.startsWith("214"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending HELP command to server") );
		}
	}

	/**
	 * 調用ftpserver的HELP命令
	 */
	public void sendHELPCommand()  	{
		// Argument-free HELP. The usually multi-line reply is merged by userPIGetServerResponse
		// before it is reported.
		if (controlSocket != null) {
			userPISendCommand("HELP" );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("211"))
				;
			else if (response.startsWith("214"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending HELP command to server") );
		}
	}

	/**
	 * 調用ftpserver的ACCT命令
	 *
	 *@param  argAccountInfo  賬號信息
	 */
	public void sendACCTCommand(String argAccountInfo) 	{
		// ACCT follows a 332 reply to USER or PASS, which sendUSERCommand and sendPASSCommand both
		// turn into false.
		if (controlSocket != null) {
			userPISendCommand("ACCT " + argAccountInfo);
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("230"))
				;
			else if (response.startsWith("202"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending ACCT command to server") );
		}
	}

	/**
	 * 調用ftpserver的REIN命令
	 */
	public void sendREINCommand(){
		// REIN resets the server's login state, but the connected flag and the credential fields
		// here are unchanged.
		if (controlSocket != null) {
			userPISendCommand("REIN" );
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("120"))
				;
			else if (response.startsWith("220"))
				;
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending REIN command to server") );
		}
	}


	/**
	 * 調用ftpserver的RETR命令
	 *
	 *@param  argRemoteFile  remote文件
	 *@param  argLocalFile   本地文件
	 */
	public void sendRETRCommand(String argRemoteFile, String argLocalFile)  	{
		// Same flow as sendSTORCommand with data flowing the other way. The receiving stream is
		// opened only after a 125, 150 or 110 reply.
		if (controlSocket != null) {
			sendPORTCommand( userPIGetPortParamLocalHost() );
			sendTYPECommand("i");
			userPISendCommand("RETR " + argRemoteFile);
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("125") || response.startsWith("150") || response.startsWith("110")) {
				userPIOpenReceiveBinaryDataConnection();
				// The whole file is received with offset 0L into the local path argLocalFile.
				userPIGetBinaryData(new File(argLocalFile));
				userPICloseReceiveBinaryDataConnection();
				response=userPIGetServerResponse();
				fireStatusChanged( new StatusEvent(this, "S: " + response) );
				if (response.startsWith("226"))
					;
				else if (response.startsWith("250"))
					;
			}
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending RETR command to server") );
		}
	}
	/**
	 * 調用ftpserver的RETR命令，重新開始方式
	 *
	 *@param  argRemoteFile  遠程文件
	 *@param  argLocalFile   本地文件
	 *@param  argOffset      重新開始的偏移量
	 */
	public void sendRETRCommand(String argRemoteFile, String argLocalFile,long argOffset) {
		// REST goes right before RETR, because the server applies the restart offset to the next
		// transfer command. Its reply is reported but not checked. Example: with argOffset 1000
		// the server starts sending at byte 1000, and userDTP is given the same 1000 for the local
		// file.
		if (controlSocket != null) {
			sendPORTCommand( userPIGetPortParamLocalHost() );
			sendTYPECommand("i");
			userPISendCommand("REST "+argOffset);
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			userPISendCommand("RETR " + argRemoteFile);
			response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("125") || response.startsWith("150") || response.startsWith("110")) {
				userPIOpenReceiveBinaryDataConnection();
				userPIGetBinaryData(new File(argLocalFile),argOffset);
				userPICloseReceiveBinaryDataConnection();
				response=userPIGetServerResponse();
				fireStatusChanged( new StatusEvent(this, "S: " + response) );
				if (response.startsWith("226"))
					;
				else if (response.startsWith("250"))
					;
			}
		} else
			{
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending RETR command to server") );
		}
	}

	/**
	 * 調用ftpserver的STOU命令
	 *
	 *@param  argLocalFile  本地文件
	 */
	public void sendSTOUCommand(String argLocalFile) {
		// STOU sends no name; the server picks a unique one and reports it in its replies, which
		// go only to listeners.
		if (controlSocket != null) {
			sendPORTCommand( userPIGetPortParamLocalHost() );
			sendTYPECommand("i");
			userPISendCommand("STOU");
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			if (response.startsWith("125") || response.startsWith("150") || response.startsWith("110")) {
				userPIOpenSendBinaryDataConnection();
				userPISendBinaryData(new File(argLocalFile));
				userPICloseSendBinaryDataConnection();
				response=userPIGetServerResponse();
				fireStatusChanged( new StatusEvent(this, "S: " + response) );
				if (response.startsWith("226"))
					;
				else if (response.startsWith("250"))
					;
			}
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending STOU command to server") );
		}
	}


	/**
	 * 調用ftpserver的APPE命令
	 *
	 *@param  argLocalFile  本地文件
	 */
	public void sendAPPECommand(String argLocalFile)  	{
		if (controlSocket != null) {
			sendPORTCommand( userPIGetPortParamLocalHost() );
			sendTYPECommand("i");
			// Only the last path element is sent, e.g. "/tmp/a.log" appends to "a.log" in the
			// server's working directory.
			userPISendCommand("APPE " + new File(argLocalFile).getName());
			String response=userPIGetServerResponse();
			fireStatusChanged( new StatusEvent(this, "S: " + response) );
			// As in STOR, the data connection is opened and the file sent only after a
			// preliminary reply. The local file's name is the remote name.
			if (response.startsWith("125") || response.startsWith("150") || response.startsWith("110")) {
				userPIOpenSendBinaryDataConnection();
				userPISendBinaryData(new File(argLocalFile));
				userPICloseSendBinaryDataConnection();
				response=userPIGetServerResponse();
				fireStatusChanged( new StatusEvent(this, "S: " + response) );
				if (response.startsWith("226"))
					;
				else if (response.startsWith("250"))
					;
			}
		} else {
			fireStatusChanged( new StatusEvent(this, "Control connection doesn't exist while sending APPE command to server") );
		}
	}




	/**
	 * 將byte型別轉化成int型別的字符串
	 */
	private static String toUnsignedString(byte argByte)
	{
		// The & 0xff widens the signed byte to its unsigned value, e.g. the byte stored as -64
		// gives "192".
		return String.valueOf(argByte & 0xff);
	}

	/**
	 * 從字符串中得到第一個token的值
	 */
	private static String firstToken(String argInputString)
	{
		// StringTokenizer splits on whitespace, so "230 User logged in" gives "230". A string with
		// no non-whitespace characters makes nextToken throw NoSuchElementException.
		return new StringTokenizer(argInputString).nextToken();
	}

	/**
	 * 返回主機名
	 *
	 *@return    String 主機名
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * 返回用戶名
	 *
	 *@return    String 用戶名
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 返回密碼
	 *
	 *@return    String 密碼
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 返回連接端口號
	 *
	 *@return    int 端口號
	 */
	public int getPort() {
		return port;
	}

	/**
	 * 是否存在控制連接
	 *
	 *@return    boolean 若存在返回true
	 */
	public boolean isExistControlConnection() {
		// Returns the connected flag, not a check of the socket itself. It turns true in
		// userPIOpenControlConnection and false only after all three closes in
		// userPICloseControlConnection succeed.
		return connected;
	}

	/**
	 * 返回數據傳輸用的FtpUtil對象
	 *
	 *@return    FtpUtil 數據傳輸對象
	 */
	public FtpUtil getUserDTP() {
		// Returns the FtpUtil made by the latest userPIGetPortParamLocalHost call, or null before
		// the first such call.
		return userDTP;
	}

		/**
		 * Listeners are called in the order they were added, on the caller's thread. An exception
		 * thrown by one stops the rest and propagates into the calling FTP method.
		 */
		public void fireStatusChanged(StatusEvent statusEvent)
	{
		for(int i=0;i<statusListeners.size();i++)
		{
			StatusListener listener=(StatusListener)statusListeners.elementAt(i);
			listener.statusChanged(statusEvent);
		}
	}
	/**
	 * The same listener can be added twice and is then notified twice.
	 */
	public void addStatusListener(StatusListener listener)
	{
		statusListeners.addElement(listener);
	}
	public void removeStatusListener(StatusListener listener)
	{
		// Vector.removeElement removes only the first occurrence, so a listener added twice needs
		// two removals.
		statusListeners.removeElement(listener);
	}
}

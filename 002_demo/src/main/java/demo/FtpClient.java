/*
 * Builds a Swing panel that drives a remote file-transfer session. Connection fields and
 * Connect/Disconnect buttons sit at the top, the current remote directory and file listing in the
 * middle, and a status log with eight command buttons at the bottom. Every button goes through
 * actionPerformed to one do* method, which checks the shared connected flag, gathers input through
 * dialogs and calls the matching FTPClient method. Most of these methods then reread the working
 * directory and file list into the middle fields. The panel registers itself as the client's
 * status listener on connect, so the client's messages land in the status area, and it unregisters
 * on disconnect.
 */
package demo;

import biz.norlerix.util.ftp.FTPClient;
import biz.norlerix.util.ftp.StatusEvent;
import biz.norlerix.util.ftp.StatusListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Acts as its own listener for both button clicks and client status events, so one instance owns
 * every widget and holds at most one client reference at a time.
 */
class FtpClient extends JPanel implements ActionListener, StatusListener{

	/**
	 * Parent for every dialog the panel shows; it is supplied by the constructor.
	 */
	JFrame frame;

	private JPanel fieldsPanel,buttonsPanel,firstSubPanel,firstPanel,secondSubPanel2,secondSubPanel1,
			secondPanel,thirdSubPanel1,thirdSubPanel2,thirdPanel;

	private JLabel hostLabel,portLabel,userNameLabel,passwordLabel,currentPathLabel,remoteFileListLabel,statusLabel;

	private JTextField hostField,portField,userNameField,currentPathField;

	private JPasswordField passwordField;

	private JTextArea remoteFileListField,statusField;

	private JButton connectButton,disconnectButton,cdButton,cdupButton,uploadButton,downloadButton,
		delButton,renButton,rmdirButton,mkdirButton;


	/**
	 * Replaced by each connect attempt that passes validation and is null before the first one, so
	 * every other command checks connected before touching it.
	 */
	private FTPClient ftpClient;



	/**
	 * True only between a successful connect() and doDisconnect; each command method gates on it,
	 * and doConnect refuses a second session while it is set.
	 */
	private boolean connected;


  /**
   * Builds the layout in three BorderLayout bands: north holds the login grid beside the
   * Connect/Disconnect column, centre the path and listing, south the status log above a 2x4
   * button grid.
   */
  public FtpClient(JFrame frame) {

	setLayout(new BorderLayout());
	this.frame = frame;
	connected = false;

	fieldsPanel = new JPanel();
	GridBagLayout gl = new GridBagLayout();
	fieldsPanel.setLayout(gl);

	hostLabel = new JLabel("FTP Server Host:");
	portLabel = new JLabel("Port:");
	userNameLabel = new JLabel("User Name:");
	passwordLabel = new JLabel("Password:");

	hostField = new JTextField(40);
	portField = new JTextField(10);
	// Port 21 is prefilled as the usual FTP control port; doConnect still parses and range-checks
	// whatever the user leaves here.
	portField.setText("21");
	userNameField = new JTextField(40);
	passwordField = new JPasswordField(40);
	passwordField.setEchoChar('*');

	// Each GridBag row puts its label in column 0 and its field in column 1, rows 0 to 3 from top
	// to bottom, with no insets, anchored at the top-left of the cell.
	constrain(fieldsPanel,hostLabel,0,0,1,1,GridBagConstraints.VERTICAL,
								GridBagConstraints.NORTHWEST,0,0,0,0);
	constrain(fieldsPanel,hostField,1,0,1,1,GridBagConstraints.VERTICAL,
								GridBagConstraints.NORTHWEST,0,0,0,0);
	constrain(fieldsPanel,portLabel,0,1,1,1,GridBagConstraints.VERTICAL,
								GridBagConstraints.NORTHWEST,0,0,0,0);
	constrain(fieldsPanel,portField,1,1,1,1,GridBagConstraints.VERTICAL,
								GridBagConstraints.NORTHWEST,0,0,0,0);
	constrain(fieldsPanel,userNameLabel,0,2,1,1,GridBagConstraints.VERTICAL,
								GridBagConstraints.NORTHWEST,0,0,0,0);
	constrain(fieldsPanel,userNameField,1,2,1,1,GridBagConstraints.VERTICAL,
								GridBagConstraints.NORTHWEST,0,0,0,0);
	constrain(fieldsPanel,passwordLabel,0,3,1,1,GridBagConstraints.VERTICAL,
								GridBagConstraints.NORTHWEST,0,0,0,0);
	constrain(fieldsPanel,passwordField,1,3,1,1,GridBagConstraints.VERTICAL,
								GridBagConstraints.NORTHWEST,0,0,0,0);

	buttonsPanel = new JPanel();
	// Two rows and one column, so Connect sits above Disconnect and each takes half the height
	// beside the login fields.
	buttonsPanel.setLayout(new GridLayout(2,1));
	connectButton = new JButton("Connect");
	connectButton.addActionListener(this);
	disconnectButton = new JButton("Disconnect");
	disconnectButton.addActionListener(this);
	buttonsPanel.add(connectButton);
	buttonsPanel.add(disconnectButton);

	firstSubPanel = new JPanel();
	firstSubPanel.setLayout(new BorderLayout());
	firstSubPanel.add(fieldsPanel,BorderLayout.WEST);
	firstSubPanel.add(buttonsPanel,BorderLayout.CENTER);

	firstPanel = new JPanel();
	firstPanel.setLayout(new BorderLayout());
	firstPanel.add(firstSubPanel,BorderLayout.CENTER);

	add(firstPanel,BorderLayout.NORTH);


	secondSubPanel1 = new JPanel();
	secondSubPanel1.setLayout(new BorderLayout());
	currentPathLabel = new JLabel("Current Path:");
	currentPathField = new JTextField();
	// Read-only; it is written only from getCurrentWorkingDirectory() after commands and cleared
	// on disconnect.
	currentPathField.setEditable(false);
	secondSubPanel1.add(currentPathLabel,BorderLayout.NORTH);
	secondSubPanel1.add(currentPathField,BorderLayout.CENTER);

	secondSubPanel2 = new JPanel();
	secondSubPanel2.setLayout(new BorderLayout());
	remoteFileListLabel = new JLabel("Remote File List:");
	remoteFileListField = new JTextArea(5,50);
	// Also read-only; it holds the text returned by getFileList() rather than a selectable list,
	// which is why every command takes typed paths.
	remoteFileListField.setEditable(false);
	secondSubPanel2.add(remoteFileListLabel,BorderLayout.NORTH);
	secondSubPanel2.add(new JScrollPane(remoteFileListField),BorderLayout.CENTER);

	secondPanel = new JPanel();
	secondPanel.setLayout(new BorderLayout(0,3));
	secondPanel.add(secondSubPanel1,BorderLayout.NORTH);
	secondPanel.add(secondSubPanel2,BorderLayout.CENTER);
	add(secondPanel,BorderLayout.CENTER);


	thirdSubPanel1 = new JPanel();
	thirdSubPanel1.setLayout(new BorderLayout());
	statusLabel = new JLabel("Communication Status:");
	statusField = new JTextArea(5,50);
	// Filled only by statusChanged, which appends and never clears, so the log keeps growing
	// across connect and disconnect.
	statusField.setEditable(false);
	thirdSubPanel1.add(statusLabel,BorderLayout.NORTH);
	thirdSubPanel1.add(new JScrollPane(statusField),BorderLayout.CENTER);

	thirdSubPanel2 = new JPanel();
	// Two rows of four; the eight buttons added below fill it row by row in the order they are
	// added.
	thirdSubPanel2.setLayout(new GridLayout(2,4));
	cdButton = new JButton("Change Dir");
	cdButton.addActionListener(this);
	cdupButton = new JButton("Change To Parent Dir");
	cdupButton.addActionListener(this);
	uploadButton = new JButton("Upload A Local File");
	uploadButton.addActionListener(this);
	downloadButton = new JButton("Download A Remote File");
	downloadButton.addActionListener(this);
	delButton = new JButton("Delete A Remote File");
	delButton.addActionListener(this);
	renButton = new JButton("Rename A Remote File");
	renButton.addActionListener(this);
	rmdirButton = new JButton("Remove A Remote Dir");
	rmdirButton.addActionListener(this);
	mkdirButton = new JButton("Make A New Remote Dir");
	mkdirButton.addActionListener(this);

	thirdSubPanel2.add(cdButton);
	thirdSubPanel2.add(cdupButton);
	thirdSubPanel2.add(uploadButton);
	thirdSubPanel2.add(downloadButton);
	thirdSubPanel2.add(delButton);
	thirdSubPanel2.add(renButton);
	thirdSubPanel2.add(rmdirButton);
	thirdSubPanel2.add(mkdirButton);

	thirdPanel = new JPanel();
	thirdPanel.setLayout(new BorderLayout(0,3));
	thirdPanel.add(thirdSubPanel1,BorderLayout.CENTER);
	thirdPanel.add(thirdSubPanel2,BorderLayout.SOUTH);

	add(thirdPanel,BorderLayout.SOUTH);

  }

	//to provide frame margins.
	public Insets getInsets()
	{
		// A fresh 5-pixel margin on every side, built on each call, keeps the three bands off the
		// panel edge.
		return new Insets(5,5,5,5);
	}


	//This is a convenience method to use the GridBagConstraints.
	public void constrain(Container container, Component component, int grid_x, int grid_y,
		int grid_width, int grid_height, int fill, int anchor, int top, int left, int bottom, int right )
	{
         // A new constraints object per call keeps one component's settings from leaking into the
         // next; the container's layout must already be a GridBagLayout, or the cast below throws
         // ClassCastException.
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.gridx = grid_x;
         gbc.gridy = grid_y;
         gbc.gridwidth = grid_width;
         gbc.gridheight = grid_height;
         gbc.fill = fill;
         gbc.anchor = anchor;
         gbc.insets = new Insets(top,left,bottom,right);

         ((GridBagLayout)container.getLayout()).setConstraints( component, gbc );
         // Constraints are registered before the add, so the layout has them when it places the
         // component.
         container.add(component);
    }


	//The interface events for action events.
	public void actionPerformed(ActionEvent ae)
	{
		// Compares the event source by identity against each button field in turn; a source that
		// matches none is ignored.
		if(ae.getSource() == connectButton)
			doConnect();
		else
		if(ae.getSource() == disconnectButton)
			doDisconnect();
		else
		if(ae.getSource() == cdButton)
			doCd();
		else
		if(ae.getSource() == cdupButton)
			doCdUp();
		else
		if(ae.getSource() == uploadButton)
			doUpload();
		else
		if(ae.getSource() == downloadButton)
			doDownload();
		else
		if(ae.getSource() == delButton)
			doDel();
		else
		if(ae.getSource() == renButton)
			doRen();
		else
		if(ae.getSource() == rmdirButton)
			doRmdir();
		else
		if(ae.getSource() == mkdirButton)
			doMkdir();
	}


	//The interface method for status events
	public void statusChanged(StatusEvent statusEvent) {
  	statusField.append(statusEvent.getStatus());
 	}


	//user provided inputs
	private void doConnect() {

		//get fields' contents
		String hostName = hostField.getText();
		// Validation runs in field order and stops at the first failure with an error dialog.
		// Blank means empty or whitespace only, so a host of three spaces is rejected.
		if(hostName == null || hostName.trim().equals(""))
		{
			JOptionPane.showMessageDialog(frame, "Please enter FTP Server Host.", "Message",JOptionPane.ERROR_MESSAGE );
    			return;
		}

		String sPort = portField.getText();
		if(sPort == null || sPort.trim().equals(""))
		{
			JOptionPane.showMessageDialog(frame, "Please enter Port.", "Message",JOptionPane.ERROR_MESSAGE );
    			return;
		}

		// The text is not trimmed before parsing, so " 21" with a leading space fails here. "8021"
		// passes, while "70000" parses but fails the 0 to 65535 range check. Both failures show
		// the same message.
		int port = -1;
		try
		{
			port = Integer.parseInt(sPort);
		}
		catch(NumberFormatException nfe)
		{
			JOptionPane.showMessageDialog(frame, "Please enter valid numeric value for the Port.", "Message",JOptionPane.ERROR_MESSAGE );
			return;
		}

		if(port < 0 || port > 65535)
		{
			JOptionPane.showMessageDialog(frame, "Please enter valid numeric value for the Port.", "Message",JOptionPane.ERROR_MESSAGE );
			return;
		}

		String userName = userNameField.getText();
		if(userName == null || userName.trim().equals(""))
		{
			JOptionPane.showMessageDialog(frame, "Please enter User Name.", "Message",JOptionPane.ERROR_MESSAGE );
    			return;
		}

		// An empty password is accepted; only the host, port and user name must be non-blank.
		String password = new String(passwordField.getPassword());
		if(password == null)
		{
			password = "";
		}

		// This check comes after validation, so a second Connect with a blank field reports that
		// field rather than the open session.
		if (connected)
		{
			JOptionPane.showMessageDialog(frame, "Already connected to host " + ftpClient.getHostName(), "Message",JOptionPane.ERROR_MESSAGE );
			return;
		}

		// A new client is built for each attempt, and the listener is attached before connect() so
		// status events raised during the connect reach the log.
		ftpClient = new FTPClient();
		ftpClient.addStatusListener(this);
		ftpClient.setHostName(hostName);
		ftpClient.setPort(port);
		ftpClient.setUserName(userName);
		ftpClient.setPassword(password);

		// On success the path and listing are filled at once; on failure connected stays false and
		// the panel itself shows no further message.
		if (ftpClient.connect())
		{
			connected = true;
			currentPathField.setText(ftpClient.getCurrentWorkingDirectory());
			remoteFileListField.setText(ftpClient.getFileList());
		}
		else
			connected = false;
	}




	/**
	 * Closes the session and detaches the panel from the client's events. It then clears the host,
	 * user, password, path and listing, but leaves the port and the status log as they were.
	 */
	private void doDisconnect()
	{
		if(connected)
		{
			ftpClient.disconnect();
			ftpClient.removeStatusListener(this);
			connected = false;
			hostField.setText("");
			userNameField.setText("");
			passwordField.setText("");
			currentPathField.setText("");
			remoteFileListField.setText("");
		}
		else
		{
			JOptionPane.showMessageDialog(frame, "Connection does not exist." , "Message",JOptionPane.ERROR_MESSAGE );
		}
	}



	private void doCd()
	{
		if(connected)
		{
			// A cancelled input dialog returns null and gets the same error as a blank entry.
			String path = JOptionPane.showInputDialog("Enter remote path to change to that directory: ");
			if (path == null || path.trim().equals(""))
			{
				JOptionPane.showMessageDialog(frame, "Remote path not specified." , "Message",JOptionPane.ERROR_MESSAGE );
				return;
			}

			// The path is passed as typed, and the fields are then reread from the client instead
			// of being set from the typed text.
			ftpClient.changeWorkingDirectory(path);
			currentPathField.setText(ftpClient.getCurrentWorkingDirectory());
			remoteFileListField.setText(ftpClient.getFileList());
		}
		else
			JOptionPane.showMessageDialog(frame, "Connection does not exist." , "Message",JOptionPane.ERROR_MESSAGE );

	}



	private void doCdUp()
	{
		if(connected)
		{
			// Needs no input; the same reread of path and listing follows.
			ftpClient.changeToParentDirectory();
			currentPathField.setText(ftpClient.getCurrentWorkingDirectory());
			remoteFileListField.setText(ftpClient.getFileList());
		}
		else
			JOptionPane.showMessageDialog(frame, "Connection does not exist." , "Message",JOptionPane.ERROR_MESSAGE );

	}


	private void doUpload()
	{
		if(connected)
		{
			// A new single-selection chooser opens on each click; cancelling or closing it simply
			// returns without a message.
			JFileChooser jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle("Select local file to upload");
			jFileChooser.setMultiSelectionEnabled(false);
			int result = jFileChooser.showOpenDialog(frame);
			if(result == JFileChooser.APPROVE_OPTION)
			{
				// The remote name is only the bare file name: choosing C:\docs\a.txt passes remote
				// name a.txt and local path C:\docs\a.txt.
				String remoteFileName = jFileChooser.getSelectedFile().getName();
				String pathAndLocalFileName = jFileChooser.getSelectedFile().getPath();
				ftpClient.uploadLocalFile(remoteFileName,pathAndLocalFileName);
				currentPathField.setText(ftpClient.getCurrentWorkingDirectory());
				remoteFileListField.setText(ftpClient.getFileList());
			}
		}
		else
			JOptionPane.showMessageDialog(frame, "Connection does not exist." , "Message",JOptionPane.ERROR_MESSAGE );

	}




	private void doDownload()
	{
		if(connected)
		{
			// Labels and text fields alternate, so the fields are at indexes 1 and 3; reordering
			// this array means changing the casts below.
			Object[] paramInfo =
			{
				new JLabel("Enter path and name of remote file: "),
				new JTextField("",30),
      				new JLabel("Enter path and name of local file :"),
				new JTextField("",30)
			};

			int option = JOptionPane.showOptionDialog(frame, paramInfo, "Download a remote file",
				JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE, null,  null, null);

			// Cancel and closing the dialog both give a value other than OK_OPTION, so nothing is
			// downloaded.
			if (option == JOptionPane.OK_OPTION)
			{
				String remotePathAndFileName = ((JTextField)paramInfo[1]).getText();
				if (remotePathAndFileName == null || remotePathAndFileName.trim().equals(""))
				{
					JOptionPane.showMessageDialog(frame, "Remote path not specified." , "Message",JOptionPane.ERROR_MESSAGE );
					return;
				}

				String pathAndLocalFileName = ((JTextField)paramInfo[3]).getText();
				if (pathAndLocalFileName  == null || pathAndLocalFileName .trim().equals(""))
				{
					JOptionPane.showMessageDialog(frame, "Local path path not specified." , "Message",JOptionPane.ERROR_MESSAGE );
					return;
				}
				// The path and listing are not reread after a download.
				ftpClient.downloadRemoteFile(remotePathAndFileName,pathAndLocalFileName);

			}
		}
		else
			JOptionPane.showMessageDialog(frame, "Connection does not exist." , "Message",JOptionPane.ERROR_MESSAGE );

	}



	private void doDel()
	{
		if(connected)
		{
			// Follows the same prompt, validate, call and reread sequence as doCd, handing the
			// typed path to deleteRemoteFile.
			String path = JOptionPane.showInputDialog("Enter path and name of remote file to delete: ");
			if (path == null || path.trim().equals(""))
			{
				JOptionPane.showMessageDialog(frame, "Remote path not specified." , "Message",JOptionPane.ERROR_MESSAGE );
				return;
			}
			ftpClient.deleteRemoteFile(path);
			currentPathField.setText(ftpClient.getCurrentWorkingDirectory());
			remoteFileListField.setText(ftpClient.getFileList());
		}
		else
			JOptionPane.showMessageDialog(frame, "Connection does not exist." , "Message",JOptionPane.ERROR_MESSAGE );
	}



	private void doRen()
	{
		if(connected)
		{
			// Uses the same two-field dialog layout as doDownload: indexes 1 and 3 hold the old
			// and new paths, and both must be non-blank before renameRemoteFile is called.
			Object[] paramInfo =
			{
				new JLabel("Enter path and name of remote file to rename: "),
				new JTextField("",30),
      				new JLabel("Enter path and new name of remote file: "),
				new JTextField("",30)
			};

			int option = JOptionPane.showOptionDialog(frame, paramInfo, "Rename a remote file",
				JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE, null,  null, null);

			if (option == JOptionPane.OK_OPTION)
			{
				String oldFileNameWithPath = ((JTextField)paramInfo[1]).getText();
				if (oldFileNameWithPath == null || oldFileNameWithPath.trim().equals(""))
				{
					JOptionPane.showMessageDialog(frame, "Old path not specified." , "Message",JOptionPane.ERROR_MESSAGE );
					return;
				}

				String newFileNameWithPath = ((JTextField)paramInfo[3]).getText();
				if (newFileNameWithPath == null || newFileNameWithPath.trim().equals(""))
				{
					JOptionPane.showMessageDialog(frame, "New path path not specified." , "Message",JOptionPane.ERROR_MESSAGE );
					return;
				}
				ftpClient.renameRemoteFile(oldFileNameWithPath,newFileNameWithPath);
				currentPathField.setText(ftpClient.getCurrentWorkingDirectory());
				remoteFileListField.setText(ftpClient.getFileList());
			}
		}
		else
			JOptionPane.showMessageDialog(frame, "Connection does not exist." , "Message",JOptionPane.ERROR_MESSAGE );

	}




	private void doRmdir()
	{
		if(connected)
		{
			// Mirrors doDel, but removes a directory.
			String path = JOptionPane.showInputDialog("Enter path and name of remote directory to delete: ");
			if (path == null || path.trim().equals(""))
			{
				JOptionPane.showMessageDialog(frame, "Remote path not specified." , "Message",JOptionPane.ERROR_MESSAGE );
				return;
			}
			ftpClient.removeRemoteDirectory(path);
			currentPathField.setText(ftpClient.getCurrentWorkingDirectory());
			remoteFileListField.setText(ftpClient.getFileList());
		}
		else
			JOptionPane.showMessageDialog(frame, "Connection does not exist." , "Message",JOptionPane.ERROR_MESSAGE );

	}



	private void doMkdir()
	{
		if(connected)
		{

			// Mirrors doRmdir, but creates the directory instead of removing it.
			String path = JOptionPane.showInputDialog("Enter path and name of new remote directory: ");
			if (path == null || path.trim().equals(""))
			{
				JOptionPane.showMessageDialog(frame, "Remote path not specified." , "Message",JOptionPane.ERROR_MESSAGE );
				return;
			}
				ftpClient.createremoteDirectory(path);
				currentPathField.setText(ftpClient.getCurrentWorkingDirectory());
				remoteFileListField.setText(ftpClient.getFileList());
		}
		else
			JOptionPane.showMessageDialog(frame, "Connection does not exist." , "Message",JOptionPane.ERROR_MESSAGE );

	}

}

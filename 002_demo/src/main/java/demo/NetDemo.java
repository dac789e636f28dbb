/*
 * Assembles the demo window: a frame that exits on close, holding a tabbed pane with the SMTP,
 * verifier, FTP and POP3 panels, each given the frame as its dialog parent. main sizes the window
 * to about 90% of the screen and centres it.
 */
package demo;

import biz.norlerix.util.mail.EmailMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class NetDemo extends JFrame{

	JPanel mainPanel;
	JTabbedPane tabPane;

	SmtpClient smtpclientpanel;
	VerifierClient verifierClient;
	FtpClient ftpclientpanel;
	Pop3Client pop3clientpanel;

	EmailMessage message;


  public NetDemo() {
	super();
	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	setTitle("NetSuite Demo");
	message = new EmailMessage();


	try
	{
		// Panels created below pick up Metal as they are built; if the look and feel cannot be
		// set, the error is swallowed and the default stays.
		UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		SwingUtilities.updateComponentTreeUI(this);
	}
	catch(Exception e){}


	mainPanel = new JPanel();
	mainPanel.setLayout(new BorderLayout(5,5));


	smtpclientpanel = new SmtpClient(this);
	verifierClient = new VerifierClient(this);
	ftpclientpanel = new FtpClient(this);
	pop3clientpanel = new Pop3Client(this);

	tabPane = new JTabbedPane();
	tabPane.addTab("SMTPDEMO", smtpclientpanel);
	tabPane.addTab("VERIFYDEMO", verifierClient);
	tabPane.addTab("FTPDEMO", ftpclientpanel);
	tabPane.addTab("POP3DEMO", pop3clientpanel);
	mainPanel.add(tabPane,BorderLayout.CENTER);

	getContentPane().add(mainPanel, BorderLayout.CENTER);

  }



public static void main(String[] args) {
NetDemo nd = new NetDemo();
Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
int w, h;
// Integer arithmetic, with the multiply done first. On a 1920x1080 screen, w = 1920 - 192 = 1728
// and h = 1080 - (108 + 12) = 960, so the window sits at (96, 60).
w = d.width - (d.width * 10/100); h = d.height - (d.height * 10/100 + 12);
nd.setBounds((d.width - w)/2, (d.height - h)/2, w, h);
nd.show();
}

}

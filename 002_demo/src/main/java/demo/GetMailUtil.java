/*
 * Fetches one mail body on a background thread that starts itself when constructed, so creating an
 * instance is what triggers the retrieval. It works through fields of the given Pop3Client panel.
 * It shows a wait message, disables both fetch buttons, opens the panel's connection, retrieves
 * message mailIndex and writes part 1's data into the body area. The finally block restores the
 * label and buttons on every exit, including the early return and exceptions.
 */
package demo;

import biz.norlerix.util.mail.EmailMessage;
import biz.norlerix.util.mail.MsgPart;

public class GetMailUtil extends Thread{

  	private Pop3Client pop3ClientPanel;
  	private int mailIndex;

  public GetMailUtil(Pop3Client pop3ClientPanel,int mailIndex) {

		this.pop3ClientPanel = pop3ClientPanel;
		this.mailIndex = mailIndex;
		start();

  }

	public void run()
	{

		pop3ClientPanel.mailStatusLabel.setText("Retrieving mail : " + mailIndex + ", please wait .....");
		pop3ClientPanel.getMailHeadersButton.setEnabled(false);
		pop3ClientPanel.getMailButton.setEnabled(false);


		try
		{
			pop3ClientPanel.openConnection();
			// Input validation failed before any connection was made; its dialog has said why.
			if (pop3ClientPanel.pop == null)
				return;
			EmailMessage em = pop3ClientPanel.pop.retrieveMsg(mailIndex);
			MsgPart mp = em.getPart(1); //mail body part
			if(mp != null)
			{
    			pop3ClientPanel.bodyField.setText(mp.getData());
  			}
  		}
  		catch(Exception e)
  		{
			System.out.println("Exception occured from GetMailThread : " + e);
			pop3ClientPanel.bodyField.setText("Exception occured from GetMailThread : " + e);
  		}
		finally
		{
			pop3ClientPanel.mailStatusLabel.setText("");
			pop3ClientPanel.getMailHeadersButton.setEnabled(true);
			pop3ClientPanel.getMailButton.setEnabled(true);
		}
	}

}

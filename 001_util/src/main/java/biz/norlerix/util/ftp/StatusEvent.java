package biz.norlerix.util.ftp;

import java.util.EventObject;

/**
 * A StatusEvent class designed to represent the status message
 * raised due to ftp event. The status message will be the response message
 * of the server fired in reponse to client action.
 */
public class StatusEvent extends EventObject
{
			private static final long serialVersionUID = 1L;

			/**
			 * Holds the response reply message of server.
			 */
			private String status;

			/**
			 * Returns the status message.
			 */
			public String getStatus()
			{
							return status;
			}

			/**
			 * Constructing a status event with specified status message.
			 */
			public StatusEvent(Object source, String status)
			{
							super(source);
							// A CRLF is always appended, so listeners get line-terminated text. A
							// null status becomes the text "null" followed by CRLF.
							this.status = status + "\r\n";
			}
}

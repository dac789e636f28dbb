package biz.norlerix.util.ftp;

import java.util.EventListener;

/**
 * A StatusListener is a java.util.EventListener. This interface is
 * for defining a listener of file transfer status. When a file is
 * uploaded/downloaded from the ftp server, the listener will receive
 * a status event with status message.
 */
public interface StatusListener extends EventListener
{
			/**
			 * Receives one event per status message, whose text already ends with CRLF.
			 */
			public void statusChanged(StatusEvent statusEvent);
}

package biz.norlerix.util.mail;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Reads a POP3 connection's input without waiting, for PopClient.
 */
final class PopSocketReader {

    PopSocketReader(Socket socket)throws IOException {
        input = socket.getInputStream();
    }

    // Reads whatever is already buffered, at most 255 characters.
    final String readAvailable () throws IOException {
        String s = "";
        do {
            if (input.available() <= 0 || s.length() >= 255)  return s;
            // Each byte becomes one char, without charset decoding.
            s += (char) input.read();
        } while (true);
    }

    // Fills buffer from offset i with the available bytes; returns how many were read.
    final int readBytes (byte buffer[], int i) throws IOException {
        int j = 0;
        int k;
        // Stops when fewer than ten bytes of room remain or nothing is buffered, so reads never
        // wait for data.
        while ((k = input.available()) > 0 && i < buffer.length - 10)  {
            // Caps the read so the buffer's last byte is never filled.
            if (k >= buffer.length - i)  k = buffer.length - i - 1;
            k = (char) input.read(buffer, i, k);
            i += k;
            j += k;
        }

        return j;
    }

    final void close () throws IOException {
        input.close();
        input = null;
    }

    private InputStream input;
}

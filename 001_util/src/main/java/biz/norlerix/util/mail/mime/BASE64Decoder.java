package biz.norlerix.util.mail.mime;

import biz.norlerix.util.mail.MimeEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Base64 decoder that MIME calls; the decoding is MimeEncoder's.
 */
public class BASE64Decoder {

    /**
     * Reads the Base64 text to the end of the input and writes the decoded bytes to the output.
     * Neither stream is closed.
     */
    public void decodeBuffer(InputStream in, OutputStream out) throws IOException {
        out.write(MimeEncoder.decodeB64(new String(in.readAllBytes(), "ISO-8859-1")));
    }
}

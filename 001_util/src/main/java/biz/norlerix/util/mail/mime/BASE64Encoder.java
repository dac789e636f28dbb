package biz.norlerix.util.mail.mime;

import biz.norlerix.util.mail.MimeEncoder;

/**
 * The Base64 encoder that MIME calls; the encoding is MimeEncoder's.
 */
public class BASE64Encoder {

    /**
     * Returns the Base64 text of the data, in lines of 76 characters.
     */
    public String encodeBuffer(byte[] data) {
        return MimeEncoder.encodeB64(data);
    }
}

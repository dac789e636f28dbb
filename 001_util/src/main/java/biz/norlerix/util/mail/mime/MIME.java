/*
 * Builds MIME body parts and maps file names to content types. Either constructor fills
 * extensionToType from two parallel static tables. getContentType looks up a file's lowercased
 * extension there and falls back to application/octet-stream. setFileAsPart and setByteArrayAsPart
 * pick disposition and transfer encoding from the primary type and base64-encode anything that is
 * not text. They then prepend CRLF-terminated headers and a blank line. Static helpers wrap the
 * package's BASE64Encoder and BASE64Decoder; the array and string decoding variants swallow
 * decoder exceptions.
 */
package biz.norlerix.util.mail.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class MIME {
    private String type;

    /**
     * Entry i names the type for every extension in extensionGroups[i], so the two tables must
     * keep the same order; inserting a type here without a matching group shifts every later
     * mapping.
     */
    private static final String[] mimeTypes = {
            "application/octet-stream",
            "application/postscript",
            "application/rtf",
            "application/x-compress",
            "application/x-gtar",
            "application/x-gzip",
            "application/x-httpd-cgi",
            "application/zip",
            "audio/basic",
            "audio/mpeg",
            "audio/x-aiff",
            "audio/x-pn-realaudio",
            "audio/x-pn-realaudio-plugin",
            "audio/x-realaudio",
            "audio/x-wav",
            "image/gif",
            "image/ief",
            "image/jpeg",
            "image/png",
            "image/tiff",
            "image/x-cmu-raster",
            "image/x-portable-anymap",
            "image/x-portable-bitmap",
            "image/x-portable-graymap",
            "image/x-portable-pixmap",
            "image/x-rgb",
            "image/x-xbitmap",
            "image/x-xpixmap",
            "image/x-xwindowdump",
            "multipart/mixed",
            "text/html",
            "text/plain",
            "text/richtext",
            "text/tab-separated-values",
            "text/x-sgml",
            "video/mpeg",
            "video/quicktime",
            "video/x-msvideo",
            "video/x-sgi-movie"
    };
    /**
     * Extensions include the leading dot and are lowercase, matching the key getContentType
     * derives. If an extension appears in two groups, the later group wins because
     * loadExtensionMap overwrites earlier puts.
     */
    private static final String[][] extensionGroups = {{".bin", ".bms", ".lha", ".lzh", ".exe", ".class"},
            {".ai", ".eps", ".ps"},
            {".rtf"},
            {".z"},
            {".gtar"},
            {".gz"},
            {".cgi"},
            {".zip"},
            {".au", ".snd"},
            {".mpga", ".mp2"},
            {".aif", ".aiff", ".aifc"},
            {".ram"},
            {".rpm"},
            {".ra"},
            {".wav"},
            {".gif"},
            {".ief"},
            {".jpeg", ".jpg", ".jpe"},
            {".png"},
            {".tiff", ".tif"},
            {".ras"},
            {".pnm"},
            {".pbm"},
            {".pgm"},
            {".ppm"},
            {".rgb"},
            {".xbm"},
            {".xpm"},
            {".xwd"},
            {""},
            {".html", ".htm"},
            {".txt"},
            {".rtx"},
            {".tsv"},
            {".sgml", ".sgm"},
            {".mpeg", ".mpg", ".mpe"},
            {".qt", ".mov"},
            {".avi"},
            {".movie"}
    };

    /**
     * Per-instance lookup from extension (with dot) to type string, filled once at construction;
     * it is a raw Hashtable, so readers cast values to String.
     */
    private Hashtable extensionToType = new Hashtable();
    static final String CRLF = "\r\n";

    public MIME() {
        loadExtensionMap();
    }


    /**
     * Reads the whole file into one array sized from File.length(). For example, "logo.gif" maps
     * to image/gif, giving disposition attachment and encoding base64, while "notes.txt" maps to
     * text/plain, giving inline and 7bit with the raw bytes copied as they are.
     */
    public byte[] setFileAsPart(String fileName) throws FileNotFoundException, IOException {
        File file = new File(fileName.trim());
        byte[] fileByteData = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(fileName);
        try {
            fis.read(fileByteData);
        } finally {
            fis.close();
        }
        String fileContentType = getContentType(fileName);
        String partString;
        String disposition = getContentDisposition(fileContentType);
        String encoding = getContentTransferEncoding(fileContentType);


        // Base64 output is plain ASCII, so building a String from it with the platform charset
        // keeps it intact; 7bit text bytes are read with the platform charset as they are.
        if (encoding.equals("base64")) {
            partString = new String(doBASE64Encoding(fileByteData));
        } else {
            partString = new String(fileByteData);
        }

        // charset=us-ascii is written for every type, base64-encoded binary included; name and
        // filename both use only the file's last path segment, not the path passed in.
        String partContent =
                "Content-Type: " + fileContentType + ";" + " charset=us-ascii" + ";" + "name=\""
                        + file.getName() + "\"" + CRLF;
        partContent +=
                "Content-Transfer-Encoding: " + encoding + CRLF;

        partContent +=
                "Content-Disposition: " + disposition + ";" +
                        " filename=\"" + file.getName() + "\"" + CRLF;
        // Content-Length counts characters of the encoded body, not bytes of the original file: a
        // 3-byte file yields at least 4 base64 characters.
        partContent += "Content-Length: " + partString.length() + CRLF;
        partContent += CRLF;
        partContent += partString;
        // The header block and body are turned into bytes with the platform default charset.
        return partContent.getBytes();
    }


    /**
     * Walks the tables in order, keying each extension to its group's type; the loop bound is
     * mimeTypes.length, so extensionGroups needs at least that many entries or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    private void loadExtensionMap() {
        for (int i = 0; i < this.mimeTypes.length; i++) {
            String[] values = extensionGroups[i];
            for (int j = 0; j < values.length; j++) {
                extensionToType.put(values[j], mimeTypes[i]);
            }
        }
    }

    /**
     * Prints every extension with the type it actually resolves to, so an extension repeated
     * across groups shows only the winning type.
     */
    public void printTable() {
        for (int i = 0; i < this.mimeTypes.length; i++) {
            String[] values = extensionGroups[i];
            for (int j = 0; j < values.length; j++) {
                String ext = (String) extensionToType.get(values[j]);
                System.out.println(values[j] + "-->" + ext);
            }
        }
    }


    /**
     * Decoder exceptions are discarded, so malformed input yields whatever bytes were written
     * before the failure, possibly an empty array, instead of an error.
     */
    public static byte[] doBASE64Decoding(byte[] data) {
        BASE64Decoder decoder = new BASE64Decoder();
        ByteArrayInputStream cipherStream = new ByteArrayInputStream(data);
        ByteArrayOutputStream plainStream = new ByteArrayOutputStream();
        try {
            decoder.decodeBuffer(cipherStream, plainStream);
        } catch (Exception e) {
        }
        return plainStream.toByteArray();
    }

    public static byte[] doBASE64Encoding(byte[] data) {
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encodeBuffer(data).getBytes();
    }

    /**
     * The string is converted with the platform default charset before encoding; the encoder's
     * text output is returned directly.
     */
    public static String doBASE64Encoding(String data) {
        BASE64Encoder encoder = new BASE64Encoder();
        return encoder.encodeBuffer(data.getBytes());
    }

    /**
     * Same failure handling as the byte variant; the decoded bytes become a String through the
     * platform default charset, so binary content may not survive.
     */
    public static String doBASE64Decoding(String data) {
        BASE64Decoder decoder = new BASE64Decoder();
        ByteArrayInputStream cipherStream = new ByteArrayInputStream(data.getBytes());
        ByteArrayOutputStream plainStream = new ByteArrayOutputStream();
        try {
            decoder.decodeBuffer(cipherStream, plainStream);
        } catch (Exception e) {
        }
        return plainStream.toString();
    }


    /**
     * Unlike the array and string variants, decoder errors propagate as IOException here; neither
     * stream is closed, so the caller keeps ownership of both.
     */
    public static void doBASE64Decoding(FileInputStream fis, FileOutputStream fos) throws IOException {
        BASE64Decoder decoder = new BASE64Decoder();
        decoder.decodeBuffer(fis, fos);
    }


    /**
     * Decoded or raw bytes are turned back into a String with the platform default charset, so
     * this suits text payloads; decodeMessageData keeps binary results as bytes.
     */
    public String decodeMessage(String data, String encoding) {
        String plainData = null;
        byte[] cipherData = null;
        cipherData = data.getBytes();

        // The name is compared in any case, so "BASE64" is decoded too.
        if (encoding.equalsIgnoreCase("base64")) {
            plainData = new String(doBASE64Decoding(cipherData));
        } else {
            plainData = new String(cipherData);
        }
        return plainData;
    }

    /**
     * returns the disposition for a content type: "inline" for text,
     * "attachment" for everything else
     */
    public String getContentDisposition(String contentType) {
        String disposition = "";
        // getPrimaryType throws on a type without '/', so callers must pass a full type such as
        // "text/plain"; trimming lets "text /plain" still count as text.
        String primaryType = getPrimaryType(contentType).trim();
        if (primaryType.equals("text")) {
            disposition = "inline";                                    // if it is text then put it in the message
        } else {
            disposition = "attachment";                                // otherwise attach it
        }

        return disposition;
    }

    /**
     * returns the transfer encoding for a content type: "7bit" for text,
     * "base64" for everything else
     */
    public String getContentTransferEncoding(String contentType) {
        String encoding = "";
        String primaryType = getPrimaryType(contentType).trim();
        if (primaryType.equals("text")) {
            encoding = "7bit";
        } else {
            encoding = "base64";
        }
        return encoding;
    }

    /**
     * extract the primary type from the type of the form primary_type/sub_type
     * to be used for figuring out if it is text or something else
     */
    public String getPrimaryType(String type) {
        // With no '/' indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException; for "image/gif" end is 5 and the result is "image".
        int end = type.indexOf("/");
        return type.substring(0, end);
    }

    /**
     * this takes a file name and finds its MIME type from the extension
     */
    public String getContentType(String filename) {        // we expecting the file like xyz.abc
        // Lowercasing makes "Photo.JPG" resolve through ".jpg" to image/jpeg; lastIndexOf picks
        // the final extension, so "data.tar.gz" uses ".gz" and becomes application/x-gzip.
        String fileName = filename.toLowerCase().trim();
        int dot = fileName.lastIndexOf(".");
        if (dot < 0) {
            return "application/octet-stream";
        }
        // The key keeps the dot, so "file." looks up "." which no group contains and falls back to
        // the default type.
        String ext = fileName.substring(dot);    // extract the .abc
        if (extensionToType.containsKey(ext)) {                        // look up for the this ext
            return (String) extensionToType.get(ext);                // return it if exists
        } else {
            return "application/octet-stream";                        // otherwise return the default
        }
    }


    /**
     * this routine takes the byte[] and stream-lines to conform to
     * MIME;otherwise the JavaMail spec breaks.
     */
    public byte[] setByteArrayAsPart(byte[] bytedata, String contentType) {
        // Same encoding and header rules as setFileAsPart, but with no name or filename
        // parameters; contentType must contain '/' or getPrimaryType throws.
        String partString;
        String disposition = getContentDisposition(contentType);
        String encoding = getContentTransferEncoding(contentType);

        if (encoding.equals("base64")) {
            partString = new String(doBASE64Encoding(bytedata));
        } else {
            partString = new String(bytedata);
        }

        String partContent =
                "Content-Type: " + contentType + ";" + " charset=us-ascii" + CRLF;
        partContent +=
                "Content-Transfer-Encoding: " + encoding + CRLF;

        partContent +=
                "Content-Disposition: " + disposition + CRLF;

        partContent += "Content-Length: " + partString.length() + CRLF;
        partContent += CRLF;
        partContent += partString;

        return partContent.getBytes();
    }

    /**
     * Always treats the input as base64, with no encoding check, and shares the byte variant's
     * silent handling of malformed input.
     */
    public byte[] decodeMessage(byte[] data) {
        return doBASE64Decoding(data);
    }


    /**
     * Returns bytes rather than a String, so binary base64 payloads avoid a charset round trip.
     */
    public byte[] decodeMessageData(String data, String encoding) {
        byte[] cipherData = data.getBytes();
        byte[] plainData;
        // Any encoding other than "base64", in any case, returns the platform-default bytes of
        // data unchanged.
        if (encoding.equalsIgnoreCase("base64")) {
            plainData = doBASE64Decoding(cipherData);
        } else {
            plainData = cipherData;
        }
        return plainData;
    }

    /**
     * Fills the extension map exactly as the no-argument constructor does.
     */
    public MIME(String type) {
        loadExtensionMap();
    }
}

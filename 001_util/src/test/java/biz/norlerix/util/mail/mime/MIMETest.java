/*
 * Checks that MIME builds message parts from files and byte arrays and that its Base64 helpers
 * return what they encoded. Each test builds a part or an encoding, then checks the result in two
 * ways: the header lines are compared as text, and the body is decoded and compared with the
 * input. Files are written to a temporary folder that JUnit supplies for each test.
 */
package biz.norlerix.util.mail.mime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MIMETest {
    @TempDir
    File folder;

    /**
     * The fixed seed 7 gives the same 1000 bytes on every run, so a failure can be repeated. The
     * bytes cover every value, not only printable text.
     */
    private static byte[] randomBytes() {
        byte[] data = new byte[1000];
        new Random(7).nextBytes(data);
        return data;
    }

    /** Splits a part into its header and its body at the empty line. */
    private static String[] split(byte[] part) {
        // The default charset is enough here because the headers and Base64 bodies are plain
        // ASCII. If a part has no blank line, indexOf returns -1 and substring throws, so a
        // missing separator fails the test. The +4 skips the CR LF CR LF separator itself.
        String text = new String(part);
        int end = text.indexOf("\r\n\r\n");
        return new String[] { text.substring(0, end), text.substring(end + 4) };
    }

    @Test
    void fileBecomesAPartByItsType() throws Exception {
        byte[] data = randomBytes();
        File image = new File(folder, "logo.gif");
        Files.write(image.toPath(), data);
        // A .gif file is read as binary, so its part is Base64 encoded and sent as an attachment.
        // The file name appears both as the type's name parameter and as the disposition's
        // filename.
        String[] part = split(new MIME().setFileAsPart(image.getPath()));
        assertTrue(part[0].startsWith("Content-Type: image/gif;"), part[0]);
        assertTrue(part[0].contains("name=\"logo.gif\""));
        assertTrue(part[0].contains("Content-Transfer-Encoding: base64\r\n"));
        assertTrue(part[0].contains("Content-Disposition: attachment; filename=\"logo.gif\""));
        assertArrayEquals(data, MIME.doBASE64Decoding(part[1].getBytes()));

        File text = new File(folder, "notes.txt");
        Files.write(text.toPath(), "some notes".getBytes());
        part = split(new MIME().setFileAsPart(text.getPath()));
        // A .txt file is the opposite case: it is sent as 7bit and inline, and its body stays
        // exactly as written.
        assertTrue(part[0].contains("Content-Transfer-Encoding: 7bit\r\nContent-Disposition: inline;"), part[0]);
        assertEquals("some notes", part[1]);
    }

    @Test
    void byteArrayBecomesABase64Attachment() {
        byte[] data = randomBytes();
        String[] part = split(new MIME().setByteArrayAsPart(data, "application/zip"));
        // The whole header is compared, so any change in its order or spacing fails the test.
        // Content-Length must equal the number of Base64 characters in the body.
        assertEquals("Content-Type: application/zip; charset=us-ascii\r\nContent-Transfer-Encoding: base64\r\n"
                + "Content-Disposition: attachment\r\nContent-Length: " + part[1].length(), part[0]);
        // decodeMessage with only the bytes and no encoding name must still decode this Base64
        // body.
        assertArrayEquals(data, new MIME().decodeMessage(part[1].getBytes()));
    }

    @Test
    void contentTypeComesFromTheLastExtensionInAnyCase() {
        MIME mime = new MIME();
        // The type is found from the text after the last dot. For example, "a.tar.gz" matches gz,
        // not tar, and the upper-case JPG still maps to image/jpeg. A name with no dot, such as
        // "README", falls back to application/octet-stream.
        assertEquals("application/x-compress", mime.getContentType("old.Z"));
        assertEquals("image/jpeg", mime.getContentType("Photo.JPG"));
        assertEquals("application/x-gzip", mime.getContentType("a.tar.gz"));
        assertEquals("application/octet-stream", mime.getContentType("README"));
    }

    @Test
    void decodeCallsGiveBackWhatWasEncoded() throws Exception {
        byte[] data = randomBytes();
        String text = "Grüße from the toolkit, long enough to take more than one line of Base64 text.";
        // The text has non-ASCII letters, so the String round trip must keep them through encoding
        // and decoding.
        String encodedText = MIME.doBASE64Encoding(text);
        assertEquals(text, MIME.doBASE64Decoding(encodedText));
        assertEquals(text, new MIME().decodeMessage(encodedText, "base64"));
        assertArrayEquals(data, new MIME().decodeMessageData(new String(MIME.doBASE64Encoding(data)), "base64"));

        File encoded = new File(folder, "encoded.txt");
        File decoded = new File(folder, "decoded.bin");
        Files.write(encoded.toPath(), MIME.doBASE64Encoding(data));
        try (FileInputStream in = new FileInputStream(encoded); FileOutputStream out = new FileOutputStream(decoded)) {
            // The stream form decodes from the input file straight into the output file.
            MIME.doBASE64Decoding(in, out);
        }
        assertArrayEquals(data, Files.readAllBytes(decoded.toPath()));

        // A file that cannot be written is reported, not passed over.
        try (FileInputStream in = new FileInputStream(encoded); FileOutputStream out = new FileOutputStream(decoded)) {
            // The output is closed before decoding begins, so the decoder's first write must throw
            // IOException.
            out.close();
            assertThrows(IOException.class, () -> MIME.doBASE64Decoding(in, out));
        }
    }
}

package tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Case-insensitive properties read as text in a given encoding rather than ISO-8859-1.
 */
public class UnicodeProperties extends CaseInsensitiveProperties {

    /** Reads the stream as UTF-8. */
    public synchronized void load(InputStream in) throws IOException {
        load(in, "UTF-8");
    }

    public synchronized void load(InputStream in, String encoding) throws IOException {
        // The stream is read as text in the given encoding instead of ISO-8859-1 with escapes. An
        // unknown encoding name throws UnsupportedEncodingException.
        load(new InputStreamReader(in, encoding));
    }
}

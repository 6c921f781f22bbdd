/*
 * A BufferedReader whose readLine ends a line only at a CR LF pair. A lone CR or a lone LF stays
 * inside the returned text. For example, "ab\r\ncd" gives "ab", then "cd", then null, while "a\nb"
 * comes back as a single line.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public final class LineReader extends BufferedReader {
    public LineReader(Reader in) {
        super(in);
    }

    @Override // java.io.BufferedReader
    public String readLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        // Holding the reader's lock keeps a whole line's reads together when other threads use the
        // same reader.
        synchronized (lock) {
            boolean sawCR = false;
            while (true) {
                int ch = read();
                if (ch == -1) {
                    break;
                } else if (!sawCR || ch != 10) {
                    // sawCR records whether the last character appended was a CR, so an LF ends
                    // the line only when it comes right after one.
                    sawCR = ch == 13;
                    sb.append((char) ch);
                } else {
                    // Drops the CR already appended. The LF was never appended, so "\r\n" alone
                    // returns "".
                    return sb.substring(0, sb.length() - 1);
                }
            }
            String line = sb.toString();
            // At end of stream, leftover text is returned as the last line, and an empty buffer
            // gives null. A blank last line that has no CR LF therefore reads as end of stream.
            return line.length() == 0 ? null : line;
        }
    }
}

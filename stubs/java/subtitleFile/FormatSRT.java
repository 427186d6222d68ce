/*
 * Stand-in for the SRT reader of the subtitle library the app calls as subtitleFile.* (not served):
 * a small SRT parser. Each block is a number line, a "00:00:01,500 --> 00:00:04,000" line and the
 * caption's text lines, ended by a blank line. Blocks without a timing line are skipped.
 */
package subtitleFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatSRT {

    private static final Pattern TIMING = Pattern.compile(
            "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

    /** Reads the SRT text of the stream (UTF-8); the file name only names it in errors. */
    public TimedTextObject parseFile(String fileName, InputStream stream) throws IOException {
        if (stream == null) {
            throw new IOException("no stream for " + fileName);
        }
        TimedTextObject result = new TimedTextObject();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));
        try {
            Caption caption = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                if (line.isEmpty()) {
                    caption = null;
                    continue;
                }
                Matcher m = TIMING.matcher(line);
                if (m.find()) {
                    caption = new Caption();
                    caption.start = new Time(millis(m, 1));
                    caption.end = new Time(millis(m, 5));
                    caption.content = "";
                    int key = caption.start.mseconds;
                    while (result.captions.containsKey(key)) {
                        key++;
                    }
                    result.captions.put(key, caption);
                } else if (caption != null) {
                    caption.content = caption.content.isEmpty() ? line : caption.content + "<br />" + line;
                }
            }
        } finally {
            reader.close();
        }
        return result;
    }

    private static int millis(Matcher m, int group) {
        String ms = m.group(group + 3);
        while (ms.length() < 3) {
            ms = ms + "0";
        }
        return Integer.parseInt(m.group(group)) * 3600000 + Integer.parseInt(m.group(group + 1)) * 60000
                + Integer.parseInt(m.group(group + 2)) * 1000 + Integer.parseInt(ms);
    }
}

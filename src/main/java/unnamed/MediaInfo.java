/*
 * start runs read on a daemon thread. read opens the URL and takes from a response header how many
 * audio bytes lie between metadata blocks. It then loops: skip that many bytes, read one
 * length-prefixed text block, and pass each block that differs from the previous one through parse
 * to the listener. stop may run on any thread: it sets the volatile flag and disconnects the
 * connection that read stored, which breaks a blocked read. read also calls stop in its finally
 * block.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the ICY (SHOUTcast/Icecast) metadata of a stream on a thread of its own: asks for it with
 * "Icy-MetaData: 1", skips "icy-metaint" audio bytes between blocks and hands each new block on.
 */
public class MediaInfo {
    /**
     * Immutable result of parse; a field is null when its key is missing from the block.
     */
    public static class TrackMetadata {
        public final String title;
        public final String artist;
        public final String artworkUrl;

        TrackMetadata(String title, String artist, String artworkUrl) {
            this.title = title;
            this.artist = artist;
            this.artworkUrl = artworkUrl;
        }
    }

    public interface Listener {
        void onMetadata(TrackMetadata metadata);
    }

    private final String url;
    private final Listener listener;
    private volatile boolean stopped;
    /**
     * Volatile so that stop, running on another thread, sees the connection that read opened.
     */
    private volatile HttpURLConnection connection;

    public MediaInfo(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void start() {
        Thread thread = new Thread(this::read, "icy-metadata");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The flag is set before disconnecting so that the exception the disconnect causes in read is
     * not printed.
     */
    public void stop() {
        stopped = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    private void read() {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Reading a header sends the request, so the property above must already be set; a
            // missing or non-numeric header gives 0 and ends the reader.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0) return;
            DataInputStream in = new DataInputStream(connection.getInputStream());
            String last = null;
            while (!stopped) {
                skipFully(in, metaInt);
                // The length byte counts 16-byte units, so 3 means 48 bytes of text; 0 means no
                // metadata in this interval.
                int length = in.readUnsignedByte() * 16;
                if (length == 0) continue;
                byte[] block = new byte[length];
                in.readFully(block);
                String text = new String(block, StandardCharsets.UTF_8).replace("\0", "").trim();
                // Rechecking stopped keeps the listener from being called once stop has run.
                if (!text.equals(last) && !stopped) {
                    last = text;
                    listener.onMetadata(parse(text));
                }
            }
        } catch (IOException | RuntimeException e) {
            if (!stopped) e.printStackTrace();
        } finally {
            stop();
        }
    }

    /**
     * skip may return 0 before the stream ends; reading one byte then tells a real end (-1) apart
     * and advances past that byte.
     */
    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) throw new IOException("end of stream");
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /** "StreamTitle='Artist - Title';StreamUrl='...';": a title without " - " has no artist. */
    public static TrackMetadata parse(String block) {
        String title = value(block, "StreamTitle");
        String artist = null;
        int dash = title != null ? title.indexOf(" - ") : -1;
        if (dash >= 0) {
            artist = title.substring(0, dash).trim();
            title = title.substring(dash + 3).trim();
        }
        return new TrackMetadata(title, artist, value(block, "StreamUrl"));
    }

    /**
     * The value runs from just after key=' to the next "';", or to the last quote in the block
     * when there is none. It is null if the key is absent. For "StreamTitle='A -
     * T';StreamUrl='b';" the StreamTitle value is "A - T".
     */
    private static String value(String block, String key) {
        int start = block.indexOf(key + "='");
        if (start < 0) return null;
        start += key.length() + 2;
        int end = block.indexOf("';", start);
        if (end < 0) end = block.lastIndexOf('\'');
        return end < start ? null : block.substring(start, end);
    }
}

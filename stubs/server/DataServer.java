// Stand-in for the app's data server: channel list, ICY streams, podcast feeds and logos.
package server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class DataServer {

    static final int METAINT = 8192;
    private final ServerSocket server;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private volatile boolean stopped;

    private DataServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }// DataServer()

    public static DataServer start(int port) throws IOException {
        final DataServer s = new DataServer(port);
        Thread t = new Thread(s::acceptLoop, "DataServer-accept");
        t.setDaemon(true);
        t.start();
        return s;
    }// start()

    public int getPort() {
        return server.getLocalPort();
    }// getPort()

    public void stop() {
        stopped = true;
        try { server.close(); } catch (IOException e) { /* ignore */ }
        synchronized (open) {
            for (Socket c : open) try { c.close(); } catch (IOException e) { /* ignore */ }
            open.clear();
        }
    }// stop()

    public static void main(String[] args) throws Exception {
        DataServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("DataServer on http://127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }// main()

    private void acceptLoop() {
        while (!stopped) {
            try {
                final Socket c = server.accept();
                open.add(c);
                Thread t = new Thread(() -> serve(c), "DataServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (stopped) return;
            }
        }
    }// acceptLoop()

    private void serve(Socket c) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            boolean meta = false;
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); )
                if (h.toLowerCase().replace(" ", "").equals("icy-metadata:1")) meta = true;
            String[] req = line == null ? new String[0] : line.split(" ");
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            if (req.length < 2 || !req[0].equals("GET")) { send(out, 404, "text/plain", bytes("Not found")); return; }
            String path = req[1], base = "http://127.0.0.1:" + getPort();
            List<String[]> data = load();
            String[] p = path.split("/");
            if (path.equals("/channels")) {
                send(out, 200, "application/json", bytes(json(data, base)));
            } else if (p.length == 3 && p[1].equals("stream") && find(data, "channel", p[2]) != null) {
                stream(out, find(data, "channel", p[2])[3], meta);
            } else if (p.length == 3 && p[1].equals("feeds") && find(data, "podcast", p[2]) != null) {
                send(out, 200, "application/rss+xml", bytes(rss(find(data, "podcast", p[2]), base)));
            } else if (p.length == 3 && p[1].equals("logos")) {
                // Any logo name gets an image, even one with no matching channel: a 16x16 block of
                // one colour taken from the low three bytes of the name's hash.
                send(out, 200, "image/png", png(p[2].hashCode()));
            } else {
                send(out, 404, "text/plain", bytes("Not found"));
            }
        } catch (IOException e) {
            // client gone or server stopped
        } finally {
            open.remove(c);
            try { c.close(); } catch (IOException e) { /* ignore */ }
        }
    }// serve()

    private static List<String[]> load() throws IOException {
        List<String[]> r = new ArrayList<>();
        // The tab-separated data file is read again on every request, so edits show without a
        // restart; its path comes from the data system property.
        for (String l : Files.readAllLines(Paths.get(System.getProperty("data", "stubs/server/data.txt")), StandardCharsets.UTF_8))
            if (!l.trim().isEmpty()) r.add(l.split("\t"));
        return r;
    }// load()

    private static String[] find(List<String[]> data, String kind, String id) {
        for (String[] r : data) if (r[0].equals(kind) && r[1].equals(id)) return r;
        return null;
    }// find()

    private static String json(List<String[]> data, String base) {
        StringBuilder[] sb = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
        for (String[] r : data) {
            if (r[0].equals("region"))
                add(sb[0], "{\"id\":" + r[1] + ",\"name\":" + str(r[2]) + "}");
            else if (r[0].equals("channel"))
                add(sb[1], "{\"id\":" + r[1] + ",\"region_id\":" + r[2] + ",\"name\":" + str(r[3])
                        + ",\"stream_url\":" + str(base + "/stream/" + r[1]) + ",\"logo_url\":" + str(base + "/logos/" + r[1]) + "}");
            else if (r[0].equals("podcast"))
                add(sb[2], "{\"id\":" + r[1] + ",\"title\":" + str(r[2]) + ",\"feed_url\":" + str(base + "/feeds/" + r[1]) + "}");
        }
        return "{\"regions\":[" + sb[0] + "],\"channels\":[" + sb[1] + "],\"podcasts\":[" + sb[2] + "]}";
    }// json()

    private static void add(StringBuilder sb, String s) {
        sb.append(sb.length() > 0 ? "," : "").append(s);
    }// add()

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }// str()

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }// xml()

    private static String rss(String[] pod, String base) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n<title>")
                .append(xml(pod[2])).append("</title>\n<link>").append(base).append("/</link>\n<description>")
                .append(xml(pod[2])).append("</description>\n");
        // Every feed lists the same three numbered episodes with length="0", and their /audio/
        // enclosure URLs fall to the 404 branch of serve, since this stub serves no audio files.
        for (int n = 1; n <= 3; n++)
            sb.append("<item><title>").append(xml(pod[2])).append(" - Episode ").append(n).append("</title><enclosure url=\"")
                    .append(base).append("/audio/").append(pod[1]).append('/').append(n).append(".mp3\" type=\"audio/mpeg\" length=\"0\"/></item>\n");
        return sb.append("</channel></rss>\n").toString();
    }// rss()

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }// bytes()

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        out.write(bytes("HTTP/1.0 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n"));
        out.write(body);
        out.flush();
    }// send()

    /** Endless paced stream: 8192 dummy bytes, then a metadata block (when asked for). */
    private void stream(OutputStream out, String name, boolean meta) throws IOException {
        out.write(bytes("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + name
                + (meta ? "\r\nicy-metaint: " + METAINT : "") + "\r\nConnection: close\r\n\r\n"));
        byte[] audio = new byte[METAINT];
        // The block holds the bytes 0 to 255 repeated, not MPEG frames, so a player that decodes
        // the body as the advertised audio/mpeg gets no valid audio from this stub.
        for (int i = 0; i < audio.length; i++) audio[i] = (byte) i;
        for (int block = 0; !stopped; block++) {
            out.write(audio);
            if (meta) {
                if (block % 20 == 0) {// new title every ~3 s
                    byte[] t = bytes("StreamTitle='" + name + " - Song " + (block / 20 + 1) + "';");
                    int n = (t.length + 15) / 16;
                    byte[] m = new byte[n * 16];
                    System.arraycopy(t, 0, m, 0, t.length);
                    out.write(n);
                    out.write(m);
                } else {
                    out.write(0);
                }
            }
            out.flush();
            // The fixed 150 ms pause paces every stream alike, at 8192 bytes per pause, whatever
            // its name.
            try { Thread.sleep(150); } catch (InterruptedException e) { return; }
        }
    }// stream()

    /** A 16x16 solid-colour RGB PNG. */
    private static byte[] png(int seed) throws IOException {
        byte[] raw = new byte[16 * 49];
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++)
                for (int k = 0; k < 3; k++) raw[y * 49 + 1 + x * 3 + k] = (byte) (seed >> (k * 8));
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }// png()

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(png);
        d.writeInt(data.length);
        byte[] t = bytes(type);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }// chunk()

}// DataServer

// Stands in for the outside radio stream library. There is no audio device here,
// so the audio bytes are read and dropped; only states and ICY titles are reported.
package com.mosteknoloji.radiostreams.core.radio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Radio {

    public enum RadioState { RADIO_STATE_STOPPED, RADIO_STATE_CONNECTING, RADIO_STATE_BUFFERING, RADIO_STATE_PLAYING, RADIO_STATE_ERROR }

    public interface Listener {
        void onStateChanged(Radio radio, RadioState state);
        void onTitleChanged(Radio radio, String title);
    }// Listener

    private final Listener listener;
    private volatile RadioState state = RadioState.RADIO_STATE_STOPPED;
    private volatile String title;
    private int generation;// bumped by play()/stop(); older threads go silent
    private HttpURLConnection conn;

    public Radio(Listener listener) {
        this.listener = listener;
    }// Radio()

    /** Stops any current stream, then connects on a new background thread. */
    public void play(final String url) {
        final int gen;
        synchronized (this) {
            gen = ++generation;
            closeConnection();
            title = null;
            setState(gen, RadioState.RADIO_STATE_CONNECTING);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                runStream(gen, url);
            }// run()
        }, "Radio-" + gen);
        t.setDaemon(true);
        t.start();
    }// play()

    /** Ends the stream thread; STOPPED is reported (once) from the calling thread. */
    public void stop() {
        synchronized (this) {
            int gen = ++generation;
            closeConnection();
            setState(gen, RadioState.RADIO_STATE_STOPPED);
        }
    }// stop()

    public RadioState getState() {
        return state;
    }// getState()

    public String getTitle() {
        return title;
    }// getTitle()

    public int getAudioSessionId() {
        return 0;// no audio device
    }// getAudioSessionId()

    private void closeConnection() {
        if (conn != null) conn.disconnect();// unblocks the reader
        conn = null;
    }// closeConnection()

    private synchronized void setState(int gen, RadioState s) {
        if (gen != generation || s == state) return;
        state = s;
        if (listener != null) listener.onStateChanged(this, s);
    }// setState()

    private synchronized void setTitle(int gen, String t) {
        if (gen != generation || t == null || t.equals(title)) return;
        title = t;
        if (listener != null) listener.onTitleChanged(this, t);
    }// setTitle()

    private void runStream(int gen, String url) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            synchronized (this) {
                if (gen != generation) return;
                conn = c;
            }
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setRequestProperty("Icy-MetaData", "1");
            int code = c.getResponseCode();
            if (code != 200) throw new IOException("HTTP " + code);
            setState(gen, RadioState.RADIO_STATE_BUFFERING);
            int metaint = c.getHeaderFieldInt("icy-metaint", 0);
            InputStream in = c.getInputStream();
            byte[] buf = new byte[metaint > 0 ? metaint : 8192];
            while (true) {
                if (metaint <= 0) {
                    if (in.read(buf) < 0) throw new EOFException();
                } else {
                    readFully(in, buf, metaint);
                    int n = in.read();
                    if (n < 0) throw new EOFException();
                    if (n > 0) {
                        byte[] meta = new byte[n * 16];
                        readFully(in, meta, meta.length);
                        setTitle(gen, parseTitle(new String(meta, "UTF-8")));
                    }
                }
                setState(gen, RadioState.RADIO_STATE_PLAYING);
            }
        } catch (IOException e) {
            setState(gen, RadioState.RADIO_STATE_ERROR);// ignored if stopped or replaced
        } finally {
            if (c != null) c.disconnect();
        }
    }// runStream()

    private static void readFully(InputStream in, byte[] b, int len) throws IOException {
        for (int off = 0, n; off < len; off += n)
            if ((n = in.read(b, off, len - off)) < 0) throw new EOFException();
    }// readFully()

    /** Text of StreamTitle='...'; or null. */
    static String parseTitle(String meta) {
        int i = meta.indexOf("StreamTitle='");
        if (i < 0) return null;
        i += 13;
        int j = meta.indexOf("';", i);
        if (j < 0) j = meta.lastIndexOf('\'');
        return j >= i ? meta.substring(i, j) : null;
    }// parseTitle()

}// Radio

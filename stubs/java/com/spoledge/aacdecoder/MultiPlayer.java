/*
 * Stand-in for the AAC decoder library (com.spoledge.aacdecoder), which no registry here serves.
 * It does the library's network part for real: it opens the stream asking for ICY metadata, reads
 * the audio and, every icy-metaint bytes, a metadata block whose StreamTitle it hands on. Decoding
 * to a speaker needs a device: the audio bytes are read and dropped.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {

    private static final Pattern TITULO = Pattern.compile("StreamTitle='(.*?)';");
    private final PlayerCallback callback;
    private volatile boolean parado;
    private volatile InputStream entrada;

    public MultiPlayer(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(final String url) {
        parado = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                tocar(url);
            }
        }, "MultiPlayer").start();
    }

    /** Ends the stream; the playing thread then calls playerStopped. */
    public void stop() {
        parado = true;
        InputStream in = entrada;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignorada) {
            }
        }
    }

    private void tocar(String url) {
        try {
            URLConnection conexao = new URL(url).openConnection();
            conexao.setRequestProperty("Icy-MetaData", "1");
            conexao.setConnectTimeout(15000);
            InputStream in = conexao.getInputStream();
            entrada = in;
            int metaint = conexao.getHeaderFieldInt("icy-metaint", 0);
            // Only playerStarted, playerMetadata, playerStopped and playerException are ever
            // called; the library also calls playerAudioTrackCreated and playerPCMFeedBuffer while
            // it decodes.
            callback.playerStarted();
            byte[] audio = new byte[4096];
            int ateMetadados = metaint;
            while (!parado) {
                int lidos = in.read(audio, 0, metaint > 0 ? Math.min(audio.length, ateMetadados) : audio.length);
                if (lidos < 0) break;
                ateMetadados -= lidos;
                if (metaint > 0 && ateMetadados == 0) {
                    lerMetadados(in);
                    ateMetadados = metaint;
                }
            }
            in.close();
        } catch (Throwable t) {
            if (!parado) {
                callback.playerException(t);
                return;
            }
        }
        // perf is always 0 here, whereas the library reports a measured performance figure.
        callback.playerStopped(0);
    }

    /** A length byte (times 16), then that many bytes of text padded with zeros. */
    private void lerMetadados(InputStream in) throws IOException {
        int tamanho = in.read() * 16;
        if (tamanho <= 0) return;
        byte[] bloco = new byte[tamanho];
        int lidos = 0;
        while (lidos < tamanho) {
            int n = in.read(bloco, lidos, tamanho - lidos);
            if (n < 0) throw new IOException("Fim do stream nos metadados");
            lidos += n;
        }
        Matcher m = TITULO.matcher(new String(bloco, StandardCharsets.UTF_8));
        if (m.find()) {
            callback.playerMetadata("StreamTitle", m.group(1));
        }
    }
}

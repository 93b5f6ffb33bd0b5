/*
 * Parses the data file into ESTACOES and CAPAS once, then four handlers on three local servers
 * answer from those shared collections. Every server's worker threads are daemons, so the servers
 * never keep the JVM alive.
 */
package servidores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-ins, on this machine, for the servers that the app talks to and that can't be reached
 * here: Shoutcast's directory (api.shoutcast.com) and tune-in (yp.shoutcast.com), the stations'
 * streams (stream.radio.example) and Spotify's track search (api.spotify.com, over TLS). They
 * work from the data in stubs/servidores/estacoes.txt; stubs/hosts points the host names here.
 * The start and the tests bring them up through ligar().
 */
public final class Servidores {

    static final class Estacao {
        String id, nome, genero, formato, bitrate, stream;
        String[] musicas;
    }

    static final List<Estacao> ESTACOES = new ArrayList<>();
    static final Map<String, String> CAPAS = new HashMap<>();
    private static boolean ligados;

    private Servidores() {
    }

    /** Reads the data and brings the stand-ins up, once per JVM. */
    public static synchronized void ligar() throws Exception {
        if (ligados) return;
        for (String linha : Files.readAllLines(new File("stubs/servidores/estacoes.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] c = linha.split("\\|");
            if (c[0].equals("estacao")) {
                Estacao e = new Estacao();
                e.id = c[1]; e.nome = c[2]; e.genero = c[3]; e.formato = c[4]; e.bitrate = c[5];
                e.stream = c[6]; e.musicas = c[7].split(";");
                ESTACOES.add(e);
            } else if (c[0].equals("faixa")) {
                CAPAS.put(c[1], c[2]);
            }
        }
        HttpServer shoutcast = servidor(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        shoutcast.createContext("/legacy/genresearch", Servidores::diretorio);
        shoutcast.createContext("/sbin/tunein-station.pls", Servidores::sintonia);
        shoutcast.start();
        HttpServer streams = servidor(HttpServer.create(new InetSocketAddress("127.0.0.1", 26874), 0));
        streams.createContext("/", Servidores::transmitir);
        streams.start();
        HttpsServer spotify = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        spotify.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
        servidor(spotify).createContext("/v1/search", Servidores::buscar);
        spotify.start();
        ligados = true;
    }

    private static <T extends HttpServer> T servidor(T s) {
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        return s;
    }

    /** The certificate that build/android.sh made, which the test JVM trusts. */
    private static SSLContext contextoTls() throws Exception {
        char[] senha = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, senha);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, senha);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static Map<String, String> parametros(URI uri) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (uri.getRawQuery() == null) return p;
        for (String par : uri.getRawQuery().split("&")) {
            int i = par.indexOf('=');
            if (i > 0) p.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    private static void responder(HttpExchange troca, int codigo, String tipo, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", tipo);
        troca.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** GET /legacy/genresearch?k=…&genre=…&limit=offset,count: the genre's stations, cut by limit. */
    static void diretorio(HttpExchange troca) throws IOException {
        // The k parameter is never checked, whereas the Shoutcast directory refuses requests that
        // lack a valid developer key.
        Map<String, String> p = parametros(troca.getRequestURI());
        List<Estacao> doGenero = new ArrayList<>();
        for (Estacao e : ESTACOES) {
            if (p.get("genre") == null || e.genero.equalsIgnoreCase(p.get("genre"))) doGenero.add(e);
        }
        int inicio = 0, quantidade = doGenero.size();
        if (p.get("limit") != null) {
            String[] limite = p.get("limit").split(",");
            quantidade = Integer.parseInt(limite[limite.length - 1].trim());
            if (limite.length > 1) inicio = Integer.parseInt(limite[0].trim());
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stationlist>"
                + "<tunein base=\"/sbin/tunein-station.pls\"></tunein>\n");
        for (int i = inicio; i < Math.min(doGenero.size(), inicio + quantidade); i++) {
            Estacao e = doGenero.get(i);
            xml.append("<station name=\"").append(xml(e.nome)).append("\" mt=\"").append(e.formato)
                    .append("\" id=\"").append(e.id).append("\" br=\"").append(e.bitrate)
                    .append("\" genre=\"").append(xml(e.genero))
                    .append("\" logo=\"http://logos.radio.example/").append(e.id).append(".png\"></station>\n");
        }
        responder(troca, 200, "text/xml", xml.append("</stationlist>").toString());
    }

    /** GET /sbin/tunein-station.pls?id=N: a playlist whose File1 is the station's stream; an error for a station off the air. */
    static void sintonia(HttpExchange troca) throws IOException {
        String id = parametros(troca.getRequestURI()).get("id");
        for (Estacao e : ESTACOES) {
            if (e.id.equals(id) && !e.stream.equals("-")) {
                responder(troca, 200, "audio/x-scpls", "[playlist]\nnumberofentries=1\nFile1=" + e.stream
                        + "\nTitle1=" + e.nome + "\nLength1=-1\nVersion=2\n");
                return;
            }
        }
        responder(troca, 404, "text/plain", "Station not found");
    }

    /**
     * A station's stream, paced at its bitrate. Byte n of the audio is n % 251. With Icy-MetaData: 1
     * a metadata block follows every icy-metaint bytes, announcing the station's songs in turn.
     */
    static void transmitir(HttpExchange troca) throws IOException {
        String endereco = "http://stream.radio.example:26874" + troca.getRequestURI().getPath().replaceAll("/$", "");
        Estacao estacao = null;
        for (Estacao e : ESTACOES) {
            if (e.stream.equals(endereco)) estacao = e;
        }
        if (estacao == null) {
            responder(troca, 404, "text/plain", "Stream not found");
            return;
        }
        boolean icy = "1".equals(troca.getRequestHeaders().getFirst("Icy-MetaData"));
        int porSegundo = Integer.parseInt(estacao.bitrate) * 1000 / 8;
        int metaint = porSegundo * 2;
        troca.getResponseHeaders().set("Content-Type", estacao.formato);
        troca.getResponseHeaders().set("icy-name", estacao.nome);
        troca.getResponseHeaders().set("icy-br", estacao.bitrate);
        if (icy) troca.getResponseHeaders().set("icy-metaint", String.valueOf(metaint));
        troca.sendResponseHeaders(200, 0);
        long enviados = 0;
        int musica = 0;
        byte[] fatia = new byte[porSegundo / 4];
        try (OutputStream out = troca.getResponseBody()) {
            while (true) {
                for (int i = 0; i < fatia.length; i++) fatia[i] = (byte) ((enviados + i) % 251);
                out.write(fatia);
                enviados += fatia.length;
                if (icy && enviados % metaint == 0) {
                    String titulo = estacao.musicas[musica++ % estacao.musicas.length];
                    byte[] texto = ("StreamTitle='" + titulo + "';").getBytes(StandardCharsets.UTF_8);
                    byte[] bloco = Arrays.copyOf(texto, (texto.length + 15) / 16 * 16);
                    out.write(bloco.length / 16);
                    out.write(bloco);
                }
                out.flush();
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException fim) {
            // The listener went away.
        }
    }

    private static List<String> palavras(String texto) {
        List<String> lista = new ArrayList<>();
        for (String p : texto.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!p.isEmpty()) lista.add(p);
        }
        return lista;
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** GET /v1/search?q=…&type=track: the catalogue's tracks that hold every word of q. */
    static void buscar(HttpExchange troca) throws IOException {
        // No Authorization header is checked and the type parameter is ignored, whereas Spotify's
        // Web API answers 401 without a bearer token.
        List<String> busca = palavras(String.valueOf(parametros(troca.getRequestURI()).get("q")));
        StringBuilder itens = new StringBuilder();
        for (Map.Entry<String, String> faixa : CAPAS.entrySet()) {
            if (busca.isEmpty() || !palavras(faixa.getKey()).containsAll(busca)) continue;
            if (itens.length() > 0) itens.append(',');
            // Each track carries only name and album.images[0].url, far fewer fields than a
            // Spotify track object has.
            itens.append("{\"name\":").append(json(faixa.getKey()))
                    .append(",\"album\":{\"images\":[{\"url\":").append(json(faixa.getValue())).append("}]}}");
        }
        responder(troca, 200, "application/json", "{\"tracks\":{\"items\":[" + itens + "]}}");
    }
}

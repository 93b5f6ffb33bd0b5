/*
 * Sends one blocking HTTPS GET to the search endpoint, reads the whole body as UTF-8 and parses it
 * as JSON, and hands the parsed object back only when its tracks.items array is non-empty. It
 * opens the connection on the calling thread, so Android requires it to run off the main thread.
 */
package marcio.com.br.radiolove.extras;

import android.util.Log;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

/**
 * Looks a song up in Spotify's Web API track search, to find its album cover.
 */
public class ArteAlbum {

    private static final String ENDERECO = "https://api.spotify.com/v1/search?q=";

    /**
     * The query is sent as given (the caller turns spaces into '+'). Returns the JSON answer when
     * it holds at least one track, and null when nothing matched or the search failed.
     */
    public JSONObject getAlbum(String busca) {
        try {
            // Letters outside ASCII ("Canção") go out percent-encoded in UTF-8.
            URL url = new URL(new URI(ENDERECO + busca + "&type=track").toASCIIString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            // The \A delimiter makes next() return the whole stream as one token; an empty body
            // yields "", which JSONObject rejects, so that case also lands in the catch.
            Scanner ler = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            JSONObject resposta = new JSONObject(ler.hasNext() ? ler.next() : "");
            ler.close();
            // A missing tracks or items key throws JSONException, so it too ends in null rather
            // than an exception.
            if (resposta.getJSONObject("tracks").getJSONArray("items").length() > 0) {
                return resposta;
            }
        } catch (Exception e) {
            Log.e("amdmlm", "Erro album: " + e);
        }
        return null;
    }
}

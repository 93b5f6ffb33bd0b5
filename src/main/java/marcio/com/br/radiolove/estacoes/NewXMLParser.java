/*
 * Fetches pages of stations from a Shoutcast genre search over HTTP and turns each station
 * element's attributes into an Estacao. atualizarEstacoes builds the URL with a paging suffix from
 * parametros, then fetchXML opens the connection and hands the stream to parseXMLAndStoreIt.
 * Results go into a static list shared by every instance and read through getEstacoes. The static
 * offset moves forward one page on each call.
 */
package marcio.com.br.radiolove.estacoes;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewXMLParser {

    private static final String ENDERECO = "http://api.shoutcast.com/legacy/genresearch?k=YOUR_SHOUTCAST_KEY&genre=Love%20and%20Romance";
    /**
     * Page size, which is also the step by which the offset moves forward after each request and
     * back after a failed fetch.
     */
    private static int quantidadePorPagina = 10;
    /**
     * Offset of the next page to request, kept across calls and starting at zero.
     */
    private static int contador = 0;

    private XmlPullParserFactory xmlFactoryObject;
    public volatile boolean parsingComplete = true;
    /**
     * Static and reused, and emptied at the start of each parse, so it holds only the stations of
     * the most recent page.
     */
    private static ArrayList<Estacao> retorno = new ArrayList<>();

    public static ArrayList<Estacao> getEstacoes() {
        return retorno;
    }

    /**
     * Runs the request on the calling thread and returns only once the response has been read or
     * the fetch has failed.
     */
    public static void atualizarEstacoes() {
        String link = ENDERECO + parametros();
        NewXMLParser parser = new NewXMLParser();
        parser.fetchXML(link);
    }

    private static String parametros() {
        // The pair is built before the offset moves: with contador 20 and 10 per page this yields
        // "&limit=20,10" and leaves contador at 30.
        String retorno = "&limit=" + contador + ","+quantidadePorPagina;
        Log.e("amdmlm", "Contador: " + contador + " Paginas: " + quantidadePorPagina);
        contador = contador + quantidadePorPagina;


        return retorno;
    }

    private void parseXMLAndStoreIt(XmlPullParser myParser) {
        // Clearing first means a page with no station elements leaves the list empty.
        retorno.clear();
        Log.e("amdmlm", "parseXMLAndStoreIt");
        try {
            int event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is read for every event but used only under START_TAG, where it is the
                // element name.
                String name = myParser.getName();
                switch (event) {

                    case XmlPullParser.END_TAG:
                        break;

                    // Attributes are read on the start tag, the only event that has them whether or
                    // not the element is self-closing.
                    case XmlPullParser.START_TAG:
                        // Other elements are skipped, and a missing attribute reaches its setter
                        // as null.
                        if (name.equals("station")) {
                            Estacao estacao = new Estacao();
                            estacao.setNome(myParser.getAttributeValue(null, "name"));
                            estacao.setFormato(myParser.getAttributeValue(null, "mt"));
                            estacao.setId(myParser.getAttributeValue(null, "id"));
                            estacao.setBitrate(myParser.getAttributeValue(null, "br"));
                            estacao.setURL(myParser.getAttributeValue(null, "logo"));
                            retorno.add(estacao);
                        }
                        break;
                }
                event = myParser.next();
            }
            // Reached only after the whole document has been read; an exception on the way skips
            // this line and is only logged.
            parsingComplete = false;
        } catch (Exception e1) {

            Log.e("amdmlm", "Erro"+e1);
        }
    }

    private void fetchXML(String endereco) {
        try {
            URL url = new URL(endereco);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // On a timeout or other network error the list is emptied, so the caller adds nothing
            // again, and the offset goes back so that the next call asks for this page again.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");

            conn.setDoInput(true);

            conn.connect();

            InputStream stream = conn.getInputStream();

            xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser myparser = xmlFactoryObject.newPullParser();

            // With namespace processing off, element names are matched exactly as written,
            // including any prefix.
            myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream.
            myparser.setInput(stream, null);
            parseXMLAndStoreIt(myparser);
            stream.close();
        } catch (Exception e) {

            Log.e("amdmlm", "erroFetch"+e);
            retorno.clear();
            contador = contador - quantidadePorPagina;
        }
    }


}

/*
 * Holds the station being played as one shared instance. The setters write to that instance and
 * return it so calls can be chained, and the static getters read it back. getInstancia must have
 * run at least once before any getter is called, since the getters read the static field directly.
 */
package marcio.com.br.radiolove;

public class Radio {

    private static Radio instancia;
    private String nome, bitrate, urlStream, urlArte, formato;

    /**
     * MIME types; recording requires the format to equal FORMATO_MP3.
     */
    public static final String FORMATO_MP3 = "audio/mpeg";
    public static final String FORMATO_AAC = "audio/aacp";

    private Radio() {
    }

    public static Radio getInstancia(){
        if(instancia == null){
            instancia = new Radio();
        }
        return instancia;
    }

    public Radio setNome(String n){
        instancia.nome = n;
        return instancia;
    }

    public Radio setBitrate(String b){
        instancia.bitrate = b;
        return instancia;
    }

    public Radio setUrlStream(String u){
        instancia.urlStream = u;
        return instancia;
    }

    public Radio setUrlArte(String u){
        instancia.urlArte = u;
        return instancia;
    }

    public Radio setFormato(String f){
        instancia.formato = f;
        return instancia;
    }


    public static String getNome() {
        return instancia.nome;
    }

    public static String getBitrate() {
        return instancia.bitrate;
    }

    public static String getUrlStream() {
        return instancia.urlStream;
    }

    public static String getUrlArte() {
        return instancia.urlArte;
    }

    public static String getFormato() {
        return instancia.formato;
    }
}

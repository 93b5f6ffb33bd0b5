/*
 * Holds one station's fields as strings, all null until set; the getters and setters only store
 * and return them, with no parsing or checks, so a bitrate stays text such as "128".
 */
package marcio.com.br.radiolove.estacoes;

/**
 * One station of the directory: name, bitrate, id, format (mime type) and logo URL.
 */
public class Estacao {

    private String nome, bitrate, id, formato, URL;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String formato) {
        this.formato = formato;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}

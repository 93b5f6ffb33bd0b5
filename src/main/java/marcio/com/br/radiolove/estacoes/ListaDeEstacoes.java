/*
 * Holds one shared station list, created lazily by getInstancia on first call; the private
 * constructor stops other instances.
 */
package marcio.com.br.radiolove.estacoes;

import java.util.ArrayList;

public class ListaDeEstacoes extends ArrayList<Estacao> {

    private static ListaDeEstacoes instancia;

    public static ListaDeEstacoes getInstancia() {
        if (instancia == null) {
            instancia = new ListaDeEstacoes();
        }
        return instancia;
    }

    private ListaDeEstacoes() {
        super();
    }
}

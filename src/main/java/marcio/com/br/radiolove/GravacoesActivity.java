/*
 * Shows the recordings saved in the music folder as a list of names and sizes, newest first. An
 * empty-state frame is shown first and stays visible unless at least one file is found.
 */
package marcio.com.br.radiolove;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import marcio.com.br.radiolove.adaptadores.AdaptadorListaGravacoes;

public class GravacoesActivity extends Activity {

    private ArrayList<String> tamanhos, nomes;
    private FrameLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_gravacoes);

        frame = (FrameLayout) findViewById(R.id.frame_vazio);
        frame.setVisibility(View.VISIBLE);

        nomes = new ArrayList<String>();
        tamanhos = new ArrayList<String>();
        ListView lista = (ListView) findViewById(R.id.list_gravacoes);

        listar(lista);
    }

    /**
     * Builds the same folder path the recorder writes to. listarGravacoes returns files oldest
     * first, so walking the array backwards puts the newest at the top. Sizes are whole kilobytes
     * by integer division, so 2,560 bytes shows as "2Kb".
     */
    private void listar(ListView lista) {
        File path = new File(Gravador.PASTA_AUDIOS_SISTEMA + Gravador.PASTA_AUDIOS);

        if (path.exists()) {
            File[] arquivos = Gravador.listarGravacoes(path);

            if (arquivos.length > 0) {
                frame.setVisibility(View.GONE);
            }

            for (int i = arquivos.length - 1; i >= 0; i--) {
                nomes.add(arquivos[i].getName());
                tamanhos.add((arquivos[i].length() / 1024) + "Kb");
            }
        }

        AdaptadorListaGravacoes adaptadorLista = new AdaptadorListaGravacoes(this, tamanhos, nomes);
        lista.setAdapter(adaptadorLista);
    }
}

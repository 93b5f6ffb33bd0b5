/*
 * Favorites tab: reads saved stations from Favoritos into parallel lists, shows them through
 * AdaptadorFavoritos and plays one on tap. atualizarLista rebuilds the lists and, once the view
 * exists, repopulates the ListView; onCreateView calls it after storing the view. A tap uses the
 * stored stream address directly, fills the Radio singleton and restarts ServicoFM through the
 * InicioFragment on page 0, as the station list does.
 */
package marcio.com.br.radiolove;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import marcio.com.br.radiolove.adaptadores.AdaptadorFavoritos;
import marcio.com.br.radiolove.extras.Favoritos;

public class FavoritosFragment extends Fragment {
    private ArrayList<String> nomes;
    private ArrayList<String> bitrates;
    private ArrayList<String> urlStream;
    private ArrayList<String> miniaturas;
    private ArrayList<String> formatos;
    private String name, bitrate, urlstream, urlarte;
    private String formato;
    /**
     * The root view is kept so that atualizarLista can reach the ListView when called later.
     */
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.lista_padrao, container, false);
        FrameLayout frame = (FrameLayout) v.findViewById(R.id.frame_vazio);
        // The empty-state frame is always hidden in this tab.
        frame.setVisibility(View.GONE);
        atualizarLista();

        return v;
    }

    private void listar(ListView lista) {
        // Each favorite is a list of strings: name, bitrate, stream URL, art URL and, optionally,
        // the format at index 4.
        ArrayList<ArrayList<String>> favoritos = Favoritos.getFavoritos(getActivity());
        if (favoritos != null) {
            for (int i = 0; i < favoritos.size(); i++) {
                String nome = favoritos.get(i).get(0);
                // Entries whose name is already listed are skipped, so a name appears only once.
                if (!nomes.contains(nome)) {
                    nomes.add(nome);
                    bitrates.add(favoritos.get(i).get(1));
                    urlStream.add(favoritos.get(i).get(2));
                    miniaturas.add(favoritos.get(i).get(3));
                    try {
                        formatos.add(favoritos.get(i).get(4));
                    }catch (IndexOutOfBoundsException e){
                        formatos.add(Radio.FORMATO_MP3);
                    }
                }
            }
        }
        else {
            Log.e("amdmlm", "Favoritos Nulo");
        }

        // A new adapter is built over the current lists on every call.
        AdaptadorFavoritos adapter = new AdaptadorFavoritos(
                getActivity(), nomes, bitrates, urlStream, miniaturas);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(acaoLista);

    }

    private AdapterView.OnItemClickListener acaoLista = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            name = nomes.get(i);
            bitrate = bitrates.get(i);
            urlstream = urlStream.get(i);
            urlarte = miniaturas.get(i);
            formato = formatos.get(i);
            try {
                // Unlike the station list, there is no playlist lookup: the saved stream URL goes
                // straight to the service.
                ServicoFM.SERVIDOR = urlstream;
                Intent intent = new Intent(Inicio.contexto, ServicoFM.class);
                intent.putExtra("url_arte", urlarte);
                intent.putExtra("nome_radio", name);

                Radio.getInstancia()
                        .setNome(name)
                        .setBitrate(bitrate)
                        .setUrlArte(urlarte)
                        .setUrlStream(urlstream)
                        .setFormato(formato);


                ViewPager paginas = (ViewPager) Inicio.contexto.findViewById(R.id.paginas);
                InicioFragment home = (InicioFragment) paginas.getAdapter().instantiateItem(paginas, 0);
                // A running service is stopped first so that the new stream replaces it.
                if(ServicoFM.estaAtivo)
                {
                    home.pararServico(intent);
                }
                home.iniciarServico(intent);
                paginas.setCurrentItem(0);
            } catch (Exception e) {
                // Any failure is logged and reported with the offline toast.
                Log.e("amdmlm", "Erro: " + e.getLocalizedMessage());
                Toast.makeText(getActivity(), Inicio.contexto.getResources().getString(R.string.estacao_offline), Toast.LENGTH_LONG).show();
            }
        }
    };

    public void atualizarLista() {
        // Fresh lists are created on each call; if the view has not been created yet, only this
        // reset happens.
        nomes = new ArrayList<String>();
        bitrates = new ArrayList<String>();
        miniaturas = new ArrayList<String>();
        urlStream = new ArrayList<String>();
        formatos = new ArrayList<String>();
        if(v!=null) {
            ListView lista = (ListView) v.findViewById(R.id.list_favoritos);
            listar(lista);
        }
    }
}

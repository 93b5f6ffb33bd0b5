/*
 * Station browser tab: loads stations through NewXMLParser in the background and appends them to
 * five parallel lists, shown by AdaptadorListaEstacoes. Loading runs on creation, on tapping the
 * empty-state frame (with a progress dialog) and whenever the endless scroll listener asks for
 * more. Tapping a row fetches the station's playlist from the Shoutcast tune-in endpoint and takes
 * the stream server from it. It then fills the Radio singleton and the ServicoFM intent, restarts
 * the service through the InicioFragment on page 0, and switches to that page.
 */
package marcio.com.br.radiolove;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import marcio.com.br.radiolove.adaptadores.AdaptadorListaEstacoes;
import marcio.com.br.radiolove.estacoes.Estacao;
import marcio.com.br.radiolove.estacoes.NewXMLParser;
import marcio.com.br.radiolove.extras.EndlessScrollListener;

public class EstacoesFragment extends Fragment {

    /**
     * Dialog for the station lookup, shared between onPreExecute and onPostExecute of the click
     * task.
     */
    private ProgressDialog progress;
    private FrameLayout frame;
    /**
     * A single intent is reused for every station start; its extras are overwritten on each click.
     */
    private Intent intent;
    private String arteEscolhida;
    /**
     * nomes, bitrates, miniaturas, ids and formatos are parallel: index i of each describes the
     * same station. listar keeps them in step, and the click handler reads all five at the row
     * index.
     */
    private ArrayList<String> nomes = new ArrayList<String>();
    private ArrayList<String> bitrates = new ArrayList<String>();
    private ArrayList<String> miniaturas = new ArrayList<String>();
    private ArrayList<String> ids = new ArrayList<String>();
    private ListView lista;
    private AdaptadorListaEstacoes adapter;
    /**
     * nomeRadio, arteEscolhida and formato hold the clicked row so the background task can use
     * them in onPostExecute.
     */
    private String nomeRadio;
    private String formato;
    private ArrayList<String> formatos = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.estacoes_fragment, container, false);
        frame = (FrameLayout) v.findViewById(R.id.frame_vazio);
        // The empty-state frame doubles as a retry button that reloads with a progress dialog.
        frame.setOnClickListener(acaoAtualizar);
        intent = new Intent(Inicio.contexto, ServicoFM.class);
        lista = (ListView) v.findViewById(R.id.list_favoritos);
        lista.setOnItemClickListener(acaoLista);
        lista.setOnScrollListener(infinityScroll);
        // formatos is kept here only for the click handler and is not passed to the adapter.
        adapter = new AdaptadorListaEstacoes(getActivity(),nomes,bitrates,miniaturas,ids);
        lista.setAdapter(adapter);
        // First load, without a progress dialog.
        carregarDadosIniciais(false);

        return v;
    }

    private EndlessScrollListener infinityScroll = new EndlessScrollListener() {
        public boolean onLoadMore(int page, int totalItemsCount) {
            customLoadMoreDataFromApi(page, totalItemsCount);
            return true;
        }
    };

    /**
     * offset and qtdeItens are not used: each call re-runs the parser update and appends whatever
     * getEstacoes returns.
     */
    public void customLoadMoreDataFromApi(int offset, int qtdeItens) {
        AsyncTask<Void,Void,Void> tarefa = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                NewXMLParser.atualizarEstacoes();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                listar(NewXMLParser.getEstacoes());
            }
        };
        // From API 11 on, plain execute runs AsyncTasks one at a time, so the thread pool executor
        // lets this task run alongside the others.
        if (Build.VERSION.SDK_INT >= 11) tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else tarefa.execute();
    }

    private View.OnClickListener acaoAtualizar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            carregarDadosIniciais(true);

        }
    };

    private AdapterView.OnItemClickListener acaoLista = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Reads the row from the parallel lists; position i must be valid in all five, which
            // listar keeps equal in length.
            String id = ids.get(i);
            final String bitrate = bitrates.get(i);
            nomeRadio = nomes.get(i);
            arteEscolhida = miniaturas.get(i);
            formato = formatos.get(i);

            AsyncTask<String,String,String> tarefa = new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progress = ProgressDialog.show(Inicio.contexto, "", getResources().getString(R.string.aguarde), true);

                }

                @Override
                protected String doInBackground(String... id) {
                    InputStream stream;
                    try {
                        Log.e("amdmlm", "doInBackground");
                        // The tune-in endpoint returns a playlist in which one line carries the
                        // stream address; the station id is the task argument.
                        URL url = new URL("http://yp.shoutcast.com/sbin/tunein-station.pls?id=" + id[0]);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Starts the query
                        conn.setReadTimeout(10000 /*milliseconds*/);
                        conn.setConnectTimeout(15000 /* milliseconds */);
                        conn.setRequestMethod("GET");
                        conn.setDoInput(true);

                        conn.connect();
                        stream = conn.getInputStream();
                        Scanner ler = new Scanner(stream);

                        while(ler.hasNext()){
                            String linha = ler.nextLine();
                            if(linha.contains("http://")){

                                Log.e("amdmlm", linha);
                                stream.close();
                                return linha;
                            }
                        }
                        stream.close();

                    } catch (Exception e) {
                        Log.e("amdmlm","Erro Get URL" + e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String response) {
                    try {
                        String servidor = response.split("=")[1];
                        ServicoFM.SERVIDOR = servidor;
                        intent.putExtra("url_arte", arteEscolhida);
                        intent.putExtra("nome_radio", nomeRadio);

                        Radio.getInstancia()
                                .setNome(nomeRadio)
                                .setBitrate(bitrate)
                                .setUrlArte(arteEscolhida)
                                .setUrlStream(servidor)
                                .setFormato(formato);

                        Log.e("amdmlm", "Servidor: "+servidor);
                        ViewPager paginas = (ViewPager) Inicio.contexto.findViewById(R.id.paginas);
                        // The InicioFragment at pager position 0 is fetched through the adapter so
                        // that it can control the service.
                        InicioFragment home = (InicioFragment) paginas.getAdapter().instantiateItem(paginas, 0);
                        progress.dismiss();
                        // A running service is stopped first so that the new stream replaces the
                        // old one.
                        if(ServicoFM.estaAtivo)
                        {
                            home.pararServico(intent);
                        }
                        home.iniciarServico(intent);
                        paginas.setCurrentItem(0);
                    } catch (Exception e) {
                        Log.e("amdmlm","Erro: "+e.getLocalizedMessage());
                        progress.dismiss();
                        Toast.makeText(getActivity(),getResources().getString(R.string.estacao_offline),Toast.LENGTH_LONG).show();
                    }
                }

            };
            // The station id is passed as the task's single parameter.
            if (Build.VERSION.SDK_INT >= 11) tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,id);
            else tarefa.execute(id);
        }

    };

    /**
     * Appends every station to the parallel lists without clearing them, and hides the empty frame
     * when at least one station came back; with an empty result the frame stays as it was.
     */
    private void listar(ArrayList<Estacao> listaDeEstacoes)
    {
        if(listaDeEstacoes.size()>0) frame.setVisibility(View.GONE);
        for (int i = 0; i < listaDeEstacoes.size(); i++) {
            Estacao estacao = listaDeEstacoes.get(i);
            nomes.add(estacao.getNome());
            bitrates.add(estacao.getBitrate());
            ids.add(estacao.getId());
            formatos.add(estacao.getFormato());
            miniaturas.add(estacao.getURL());
        }
        adapter.notifyDataSetChanged();
    }

    private void carregarDadosIniciais(final boolean mostrarProgress) {

        AsyncTask<Void,Void,Void> tarefa = new AsyncTask<Void, Void, Void>() {
            // A local dialog distinct from the field, created only when mostrarProgress is true,
            // so the null check in onPostExecute covers the silent load.
            ProgressDialog progress;
            @Override
            protected void onPreExecute() {
                if(mostrarProgress) progress = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.atualizando));
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                NewXMLParser.atualizarEstacoes();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                listar(NewXMLParser.getEstacoes());
                if(progress!=null) progress.dismiss();
            }
        };
        if (Build.VERSION.SDK_INT >= 11) tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else tarefa.execute();

    }


}

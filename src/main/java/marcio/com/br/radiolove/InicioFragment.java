/*
 * Home page of the player, with play/pause, record, open-recordings and favorite-toggle buttons.
 * On resume it binds to ServicoFM with flag 0, so it attaches only to a service that is already
 * running. Once connected, it hands its views to the service's ControleListener, which then keeps
 * the button, song title, art and station name up to date. Starting pairs a bind with a start, and
 * stopping pairs an unbind with a stop, both through the application context and both gated by the
 * static ServicoFM.estaAtivo. The recording state lives in a static drawable id, so it survives a
 * rebuilt fragment.
 */
package marcio.com.br.radiolove;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;

import marcio.com.br.radiolove.extras.Favoritos;
import marcio.com.br.radiolove.extras.MAdMob;

public class InicioFragment extends Fragment implements ServiceConnection {

    private ImageButton botaoPlay;
    private ImageButton botaoGravacoes;
    private ImageButton botaoGravar;
    private ImageButton botaoAddFavoritos;
    private TextView nomeMusica, nomeRadio;
    /**
     * Static, so it always refers to the art view from the most recent onCreateView.
     */
    public static SimpleDraweeView arte;
    private Gravador gravador;
    // Static like Gravador's running instance, so a fragment made again knows a recording runs.
    private static int BOTAO_GRAVAR_SELECIONADO = R.drawable.gravar;

    private Intent servicoRadio;
    /**
     * Handed over by the service on connect; used to switch the play button back when stopping or
     * disconnecting.
     */
    private ControleListener cl;
    /**
     * Holds this fragment, assigned in onResume, and is the connection that every bind and unbind
     * here uses.
     */
    private ServiceConnection connection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.inicio_fragment, container, false);

        botaoPlay = (ImageButton) v.findViewById(R.id.botao_play);
        botaoGravar = (ImageButton) v.findViewById(R.id.botao_gravar);
        botaoGravacoes = (ImageButton) v.findViewById(R.id.botao_gravacoes);
        botaoAddFavoritos = (ImageButton) v.findViewById(R.id.bt_add_favoritos);
        botaoPlay.setOnClickListener(acaoPlayPause);
        botaoGravar.setOnClickListener(acaoGravar);
        botaoGravar.setBackgroundResource(BOTAO_GRAVAR_SELECIONADO);
        botaoGravacoes.setOnClickListener(acaoMostrarGravacoes);
        botaoAddFavoritos.setOnClickListener(acaoAddFavoritos);

        nomeMusica = (TextView) v.findViewById(R.id.nome_musica);
        nomeMusica.setSelected(true);
        servicoRadio = new Intent(getActivity(), ServicoFM.class);
        // Resets the shared play/pause state to play each time the view is built.
        ServicoFM.BOTAO_SELECIONADO = R.drawable.play;

        arte = (SimpleDraweeView) v.findViewById(R.id.arte_album);
        nomeRadio = (TextView) v.findViewById(R.id.nome_radio);
        MAdMob.getInstancia(v).iniciar();

        return v;
    }

    /**
     * Binding with flag 0 does not create the service. The startService that follows creates it,
     * and the pending bind then delivers onServiceConnected.
     */
    public void iniciarServico() {
        if (!ServicoFM.estaAtivo) {
            getActivity().getApplicationContext().bindService(servicoRadio, connection, 0);
            getActivity().getApplicationContext().startService(servicoRadio);
        }
    }

    public void pararServico() {
        if (ServicoFM.estaAtivo) {
            getActivity().getApplicationContext().unbindService(connection);
            getActivity().getApplicationContext().stopService(servicoRadio);
        }

        if (cl != null) {
            cl.enableBotaoPlay(botaoPlay);
        }
    }

    /**
     * Same as iniciarServico, but with the caller's intent, and it also shows the favorite button.
     */
    public void iniciarServico(Intent i) {
        if (!ServicoFM.estaAtivo) {
            getActivity().getApplicationContext().bindService(i, connection, 0);
            getActivity().getApplicationContext().startService(i);
        }

        botaoAddFavoritos.setVisibility(View.VISIBLE);
    }

    /**
     * Used by the sleep timer with its own intent. It re-enables the play button through the
     * listener when one has been received.
     */
    public void pararServico(Intent i) {
        if (ServicoFM.estaAtivo) {
            getActivity().getApplicationContext().unbindService(connection);
            getActivity().getApplicationContext().stopService(i);
        }

        if (cl != null) {
            cl.enableBotaoPlay(botaoPlay);
        }

        botaoAddFavoritos.setVisibility(View.VISIBLE);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        ServicoFM.Controller c = (ServicoFM.Controller) service;
        cl = c.getControleListener();
        cl.enableBotaoPause(botaoPlay);
        cl.setTextViewNomeMusica(nomeMusica);
        cl.setArteAlbum(arte);
        cl.setTextViewNomeRadio(nomeRadio);

        alternaBotaoFavorito();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (cl != null) {
            cl.enableBotaoPlay(botaoPlay);
        }
    }

    private View.OnClickListener acaoPlayPause = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playPause();
        }
    };

    private View.OnClickListener acaoGravar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gravar();
        }
    };

    private View.OnClickListener acaoMostrarGravacoes = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mostrarGravacoes();
        }
    };

    private View.OnClickListener acaoAddFavoritos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles the current station by its displayed name. A favorite is removed unless it
            // is the default station, in which case the removal is refused with a message; a
            // station that is not a favorite is added from the fields in Radio. Either way, the
            // favorites page at position 1 is reloaded.
            if (Favoritos.verificarFavorito(getActivity(), nomeRadio.getText().toString())) {
                if (!nomeRadio.getText().toString().equalsIgnoreCase("Radio Love")) {
                    if (Favoritos.removeFavorito(getActivity(), nomeRadio.getText().toString())) {
                        botaoAddFavoritos.setImageResource(R.drawable.add_favoritos);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.estacao_padrao_exclusao), Toast.LENGTH_LONG).show();
                }
            } else {
                botaoAddFavoritos.setImageResource(R.drawable.add_favoritos_p);
                Favoritos.addFavoritos(getActivity(), Radio.getNome(), Radio.getBitrate(), Radio.getUrlStream(), Radio.getUrlArte(), Radio.getFormato());
            }

            ViewPager pager = (ViewPager) Inicio.contexto.findViewById(R.id.paginas);
            FavoritosFragment favoritos = (FavoritosFragment) pager.getAdapter().instantiateItem(pager, 1);
            favoritos.atualizarLista();
        }

    };

    /**
     * The shared drawable id acts as the player state: play means stopped, and pause means
     * playing. Each branch also checks estaAtivo, so a click cannot start a running service or
     * stop a stopped one.
     */
    private void playPause() {
        if (ServicoFM.BOTAO_SELECIONADO == R.drawable.play) {
            if (!ServicoFM.estaAtivo) {
                ServicoFM.BOTAO_SELECIONADO = R.drawable.pause;
                iniciarServico();
            }
        } else if (ServicoFM.BOTAO_SELECIONADO == R.drawable.pause) {
            if (ServicoFM.estaAtivo) {
                ServicoFM.BOTAO_SELECIONADO = R.drawable.play;
                pararServico();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!ServicoFM.estaAtivo) {
            cl = null;
        }
    }

    public void gravar() {

        // The name comes from the current time, as day-month-year and then hour-minute-second
        // separated by dashes, ending in .mp3. It is used only if no recorder instance exists.
        String nomeArquivo = new SimpleDateFormat("'RadioLove'-dd-MM-yyyy--HH-mm-ss").format(new Date()) + ".mp3";

        gravador = Gravador.getInstancia(nomeArquivo, getActivity());

        // The static drawable id tells whether a recording runs. The button switches to the
        // recording image only when iniciarGravacao reports that recording started.
        if (BOTAO_GRAVAR_SELECIONADO == (R.drawable.gravar)) {
            if (gravador.iniciarGravacao()) {
                BOTAO_GRAVAR_SELECIONADO = R.drawable.gravando;
                botaoGravar.setBackgroundResource(R.drawable.gravando);
            }
        } else if (BOTAO_GRAVAR_SELECIONADO == (R.drawable.gravando)) {
            gravador.pararGravacao();
            BOTAO_GRAVAR_SELECIONADO = R.drawable.gravar;
            botaoGravar.setBackgroundResource(R.drawable.gravar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // bindService with flag 0 attaches only if the service already runs, so returning to the
        // screen picks up a stream that is playing.
        connection = this;
        getActivity().getApplicationContext().bindService(servicoRadio, connection, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ServicoFM.estaAtivo) {
            getActivity().getApplicationContext().unbindService(connection);
        }
    }

    private void mostrarGravacoes() {
        Intent i = new Intent(getActivity(), GravacoesActivity.class);
        startActivity(i);
    }

    private void alternaBotaoFavorito() {
        if (Favoritos.verificarFavorito(getActivity(), nomeRadio.getText().toString())) {
            botaoAddFavoritos.setImageResource(R.drawable.add_favoritos_p);
        } else {
            botaoAddFavoritos.setImageResource(R.drawable.add_favoritos);
        }
    }
}

/*
 * Lists recorded audio files by name and size, and gives each row actions to play, share, share to
 * WhatsApp or delete. getView tags each button with its row position. One shared listener per
 * action reads that tag and maps it to a file through recuperarArquivo, which indexes Gravador's
 * directory listing in reverse. Deleting removes the file and its entries from the name and size
 * lists, so those lists must keep the order of the reversed listing for later rows to map to the
 * right files. When the last recording is deleted, the activity's empty-state frame is shown.
 */
package marcio.com.br.radiolove.adaptadores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import marcio.com.br.radiolove.Gravador;
import marcio.com.br.radiolove.Inicio;
import marcio.com.br.radiolove.R;

public class AdaptadorListaGravacoes extends ArrayAdapter {

    private Activity context;
    private ArrayList<String> nomes;
    private ArrayList<String> tamanhos;
    private MediaPlayer mp;
    private FrameLayout frame;

    public AdaptadorListaGravacoes(Activity context, ArrayList<String> tamanhos, ArrayList<String> nomes) {
        super(context, R.layout.item_gravado, nomes );
        this.context = context;
        this.nomes = nomes;
        this.tamanhos = tamanhos;
        // Looked up in the hosting activity, so that activity's layout must contain frame_vazio
        // for the empty state after deletion.
        frame = (FrameLayout) context.findViewById(R.id.frame_vazio);

        mp = new MediaPlayer();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        LayoutInflater inflater = context.getLayoutInflater();

        if( convertView == null ) convertView = inflater.inflate( R.layout.item_gravado, null, true );

        TextView tamanho = (TextView) convertView.findViewById( R.id.lista_tamanho );
        TextView nome = (TextView) convertView.findViewById( R.id.lista_nome );
        ImageButton btWhatsapp = (ImageButton) convertView.findViewById( R.id.botao_whatsapp );
        ImageButton btCompartilhar = (ImageButton) convertView.findViewById( R.id.botao_compartilhar );
        ImageButton btDelete = (ImageButton) convertView.findViewById( R.id.botao_delete );

        tamanho.setText(tamanhos.get(i));
        nome.setText(nomes.get(i) );

        // All rows share these listeners, and the tag set with each one is the only thing that
        // tells them which row was tapped; recycled rows get their tags overwritten here.
        btWhatsapp.setOnClickListener( acaoWhatsApp );
        btWhatsapp.setTag(i);

        btCompartilhar.setOnClickListener( acaoCompartilhar );
        btCompartilhar.setTag(i);

        btDelete.setOnClickListener(acaoDelete);
        btDelete.setTag(i);

        // Tapping the name plays the recording.
        nome.setOnClickListener(acaoPlay);
        nome.setTag(i);

        return ( convertView );

    }

    private View.OnClickListener acaoWhatsApp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The position was boxed to an Integer by setTag and is unboxed back here.
            int botao = (int) v.getTag();
            File arquivo = recuperarArquivo( botao );
            Uri uri = Uri.fromFile( arquivo );
            Intent share = new Intent( Intent.ACTION_SEND );
            share.setType("audio/*");
            // setPackage limits the send to that one app; the chooser wraps it with the localized
            // title.
            share.setPackage("com.whatsapp");
            share.putExtra(Intent.EXTRA_STREAM, uri);

            String compartilhar = "Compartilhar Gravação Radio Love";

            if(Inicio.contexto != null){
                compartilhar = Inicio.contexto.getResources().getString(R.string.compartilhar);
            }

            context.startActivity( Intent.createChooser( share, compartilhar) );

        }
    };

    private View.OnClickListener acaoPlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int botao = (int) v.getTag();
            File arquivo = recuperarArquivo( botao );
            Intent intent = new Intent();
            // Any installed app that can view audio handles the file.
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile( arquivo);
            intent.setDataAndType(uri, "audio/*");

            context.startActivity(intent);
        }
    };

    private View.OnClickListener acaoCompartilhar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int botao = (int) v.getTag();
            File arquivo = recuperarArquivo(botao);

            // Nothing happens if the file is gone.
            if( arquivo.exists() ) {

                Uri uri = Uri.fromFile(arquivo);
                Intent share = new Intent( Intent.ACTION_SEND );
                share.setType( "audio/*" );
                share.putExtra( Intent.EXTRA_STREAM, uri );

                String compartilhar = "Compartilhar Gravação Radio Love";

                if(Inicio.contexto != null){
                    compartilhar = Inicio.contexto.getResources().getString(R.string.compartilhar);
                }

                context.startActivity( Intent.createChooser( share, compartilhar) );

            }

        }
    };

    private View.OnClickListener acaoDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final int botao = (int) v.getTag();
            final File arquivo = recuperarArquivo( botao );

            if( arquivo.exists() ){

                AlertDialog.Builder alert = new AlertDialog.Builder( context );
                String apagar = "Deseja apagar ";
                String sim ="Sim";
                String nao = "Não";

                // Falls back to the built-in Portuguese text when Inicio.contexto is null.
                if(Inicio.contexto != null) {
                    apagar = Inicio.contexto.getResources().getString(R.string.apagar);
                    sim = Inicio.contexto.getResources().getString(R.string.sim);
                    nao = Inicio.contexto.getResources().getString(R.string.nao);
                }

                alert.setMessage(apagar + " " + arquivo.getName() + "?");
                alert.setPositiveButton(sim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        arquivo.delete();
                        // botao is an int, so ArrayList.remove(int) removes by position, not by
                        // value; both lists drop the same row to stay aligned with the directory
                        // listing now that the file is gone.
                        nomes.remove(botao);
                        tamanhos.remove(botao);

                        if(nomes.isEmpty()){
                            frame.setVisibility(View.VISIBLE);
                        }

                        // Redraws the list so the remaining rows get fresh position tags after the
                        // shift.
                        notifyDataSetChanged();

                    }
                });
                alert.setNegativeButton(nao, null);
                alert.show();

            }

        }
    };

    private File recuperarArquivo( int botao ){

        File path = new File( Gravador.PASTA_AUDIOS_SISTEMA + Gravador.PASTA_AUDIOS );
        File arquivo = null;

        if( path.exists() ) {

            File[] arquivos = Gravador.listarGravacoes(path);
            // Row 0 maps to the last file in the listing: with 3 files, rows 0, 1 and 2 map to
            // indices 2, 1 and 0.
            int indice = (arquivos.length - 1) - botao;
            arquivo = arquivos[indice];

        }

        // Null when the recordings folder does not exist.
        return arquivo;

    }
}

/*
 * Fills station-list rows with name, bitrate and thumbnail from parallel lists, where position i
 * in each list describes the same station and nomes sets the row count.
 */
package marcio.com.br.radiolove.adaptadores;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import marcio.com.br.radiolove.R;

public class AdaptadorListaEstacoes extends ArrayAdapter {

    private Activity context;
    private ArrayList<String> nomes;
    private ArrayList<String> bitrates;
    private ArrayList<String> miniaturas;
    private ArrayList<String> ids;

    public AdaptadorListaEstacoes(Activity context, ArrayList<String> nomes, ArrayList<String> bitrates, ArrayList<String> miniaturas, ArrayList<String> ids) {
        // nomes drives the row count, so bitrates and miniaturas must be at least as long.
        super(context, R.layout.item_estacao, nomes );
        this.context = context;
        this.nomes = nomes;
        this.bitrates = bitrates;
        this.miniaturas = miniaturas;
        this.ids = ids;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        LayoutInflater inflater = context.getLayoutInflater();

        // A recycled row keeps its old contents until the setters below overwrite them.
        if( convertView == null ) convertView = inflater.inflate( R.layout.item_estacao, null, true );

        TextView nome = (TextView) convertView.findViewById( R.id.lista_estacao_nome );
        TextView bitrate = (TextView) convertView.findViewById( R.id.lista_estacao_descricao );
        SimpleDraweeView miniatura = (SimpleDraweeView) convertView.findViewById( R.id.lista_estacao_miniatura );

        nome.setText( nomes.get(i) );
        // ' Kbps' is appended to the bitrate string, so '128' shows as '128 Kbps'.
        bitrate.setText(bitrates.get(i) + " Kbps");

        String url =  miniaturas.get( i );
        // A null or empty URL clears the image a recycled row may still show.
        if( url  != null && !url.isEmpty() ) {
            Log.e("amdmlm", url);
            miniatura.setImageURI( Uri.parse( url ) );
        } else miniatura.setImageURI( (Uri) null );

        return ( convertView );

    }

}

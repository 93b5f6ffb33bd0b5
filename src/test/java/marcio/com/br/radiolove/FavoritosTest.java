/*
 * Checks favourites as Favoritos stores them and as the home page toggles them. tocar plays a
 * station from a list and waits until the service is active and the home page names it; the
 * favourite button's icon is then read back through the resource id its drawable was built from.
 * The last test calls Favoritos directly to check that names stay inside the app's storage, that
 * adding a name again replaces its entry and that lookups ignore case.
 */
package marcio.com.br.radiolove;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import marcio.com.br.radiolove.extras.Favoritos;
import servidores.Servidores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    private final Anfitriao app = (Anfitriao) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void ligar() throws Exception {
        Servidores.ligar();
    }

    private static void tocar(ViewPager paginas, ListView lista, final String nome, final TextView nomeRadio) throws Exception {
        Anfitriao.tocarNaLista(lista, nome);
        // Both conditions are needed, because a running service alone could still show the
        // previous station's name.
        Anfitriao.esperar(20, () -> ServicoFM.estaAtivo && nome.equals(nomeRadio.getText().toString()));
        assertEquals(0, paginas.getCurrentItem());
    }

    private static int imagem(ImageButton botao) {
        // Robolectric records which resource a drawable came from, so icons are compared by id.
        return shadowOf(botao.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void alternaFavoritoNoInicioSemRemoverAPadrao() throws Exception {
        // The default station, pointed at this machine's stand-in stream.
        Favoritos.addFavoritos(app, "Radio Love", "64", "http://stream.radio.example:26874", null, "audio/mpeg");
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        ViewPager paginas = (ViewPager) inicio.findViewById(R.id.paginas);
        TextView nomeRadio = (TextView) inicio.findViewById(R.id.nome_radio);
        ImageButton favorito = (ImageButton) inicio.findViewById(R.id.bt_add_favoritos);
        final ListView estacoes = Anfitriao.lista(paginas, 2);
        // Nothing plays yet, so the button is hidden.
        assertEquals(View.GONE, favorito.getVisibility());

        tocar(paginas, Anfitriao.lista(paginas, 1), "Radio Love", nomeRadio);
        // The default station counts as a favourite, so the filled icon shows.
        assertEquals(R.drawable.add_favoritos_p, imagem(favorito));
        favorito.performClick();
        // Tapping only explains that the default station can't be removed; it stays stored.
        assertEquals(inicio.getString(R.string.estacao_padrao_exclusao), ShadowToast.getTextOfLatestToast());
        assertTrue(Favoritos.verificarFavorito(app, "Radio Love"));

        Anfitriao.esperar(20, () -> estacoes.getCount() > 0);
        // The stations page must have rows before a name can be tapped.
        tocar(paginas, estacoes, "Romance 80s", nomeRadio);
        assertEquals(View.VISIBLE, favorito.getVisibility());
        assertEquals(R.drawable.add_favoritos, imagem(favorito));
        favorito.performClick();
        // A tap adds the playing station, so the favourites page holds it and the default one.
        assertEquals(R.drawable.add_favoritos_p, imagem(favorito));
        ListView favoritos = Anfitriao.lista(paginas, 1);
        assertEquals(2, favoritos.getCount());
        TextView bitrate = (TextView) favoritos.getAdapter().getView(Anfitriao.posicao(favoritos, "Romance 80s"), null, favoritos).findViewById(R.id.lista_estacao_descricao);
        // The favourite keeps the bitrate it was saved with.
        assertEquals("128 Kbps", bitrate.getText().toString());
        favorito.performClick();
        // A second tap removes it, leaving only the default station.
        assertEquals(R.drawable.add_favoritos, imagem(favorito));
        assertEquals(1, Anfitriao.lista(paginas, 1).getCount());
        inicio.findViewById(R.id.botao_play).performClick();
    }

    @Test
    public void abaFavoritosTocaAEscolhidaComoMp3SeSemFormato() throws Exception {
        // Saved with an empty format string.
        Favoritos.addFavoritos(app, "Sem Formato", "128", "http://stream.radio.example:26874/1005", null, "");
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        ViewPager paginas = (ViewPager) inicio.findViewById(R.id.paginas);
        paginas.setCurrentItem(1);
        ListView favoritos = Anfitriao.lista(paginas, 1);
        tocar(paginas, favoritos, "Sem Formato", (TextView) inicio.findViewById(R.id.nome_radio));
        assertEquals("http://stream.radio.example:26874/1005", ServicoFM.SERVIDOR);
        // An empty format falls back to MP3.
        assertEquals(Radio.FORMATO_MP3, Radio.getFormato());
        inicio.findViewById(R.id.botao_play).performClick();
    }

    @Test
    public void regrasDoArmazenamento() throws Exception {
        File fora = new File(app.getFilesDir(), "x");
        // A name containing ../ must not create a file in the app's files dir, outside the
        // favourites storage.
        Favoritos.addFavoritos(app, "../x", "64", "http://a", null, "audio/mpeg");
        assertFalse(fora.exists());
        assertTrue(fora.createNewFile());
        // Removing that name reports false and leaves the outside file alone.
        assertFalse(Favoritos.removeFavorito(app, "../x"));
        assertTrue(fora.exists());

        Favoritos.addFavoritos(app, "Romance 80s", "128", "http://a", null, "audio/mpeg");
        // The same name again: the later bitrate replaces the first.
        Favoritos.addFavoritos(app, "Romance 80s", "64", "http://b", null, "audio/mpeg");
        assertTrue(Favoritos.verificarFavorito(app, "ROMANCE 80S"));
        assertEquals(1, Favoritos.getFavoritos(app).size());
        // Field 1 of an entry is the bitrate.
        assertEquals("64", Favoritos.getFavoritos(app).get(0).get(1));
        assertTrue(Favoritos.removeFavorito(app, "Romance 80s"));
        assertFalse(Favoritos.verificarFavorito(app, "Romance 80s"));
    }
}

/*
 * Runs Servidores.ligar once before the class, before any activity fetches the directory. The
 * first test drives Inicio's stations page end to end: paging, an offline station and playback;
 * the other two check single pieces without Inicio, namely row recycling in both list adapters and
 * the scroll listener's paging rule. Waits go through Anfitriao.esperar because fetches run on
 * background threads and their results reach the views through the main looper.
 */
package marcio.com.br.radiolove;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import marcio.com.br.radiolove.adaptadores.AdaptadorFavoritos;
import marcio.com.br.radiolove.adaptadores.AdaptadorListaEstacoes;
import marcio.com.br.radiolove.extras.EndlessScrollListener;
import servidores.Servidores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EstacoesTest {

    @BeforeClass
    public static void ligar() throws Exception {
        Servidores.ligar();
    }

    private static String nome(ListView lista, int i) {
        // Rows of the stations list hold the station name string as their item.
        return (String) lista.getItemAtPosition(i);
    }

    @Test
    public void listaPaginasDoGeneroEToca() throws Exception {
        final Anfitriao app = (Anfitriao) RuntimeEnvironment.getApplication();
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        final ViewPager paginas = (ViewPager) inicio.findViewById(R.id.paginas);
        // Shows the stations page so its fragment and list view exist before lista looks them up.
        paginas.setCurrentItem(2);
        final ListView lista = Anfitriao.lista(paginas, 2);

        // The first page: ten "Love and Romance" stations, the Jazz one of the data left out.
        Anfitriao.esperar(20, () -> lista.getCount() == 10);
        assertEquals("Love FM Brasil", nome(lista, 0));
        assertEquals("Amor Sertanejo", nome(lista, 9));
        // Builds a row directly to check the text the adapter writes, with the unit appended to
        // the bitrate.
        TextView bitrate = (TextView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.lista_estacao_descricao);
        assertEquals("128 Kbps", bitrate.getText().toString());

        // Scrolling near the end appends the next page, once.
        lista.setSelection(9);
        Anfitriao.esperar(20, () -> lista.getCount() == 20);
        assertEquals("Soft Hits", nome(lista, 10));
        // Gives a duplicate request time to come back, then idles once: a count still at 20 proves
        // page 2 was asked for only once.
        Thread.sleep(500);
        Anfitriao.esperar(1, () -> true);
        assertEquals(20, lista.getCount());

        // A station off the air: the offline toast, and nothing plays.
        lista.performItemClick(null, 3, 3);
        Anfitriao.esperar(20, () -> ShadowToast.getLatestToast() != null);
        assertEquals(inicio.getString(R.string.estacao_offline), ShadowToast.getTextOfLatestToast());
        assertNull(app.servico());

        // Tapping a station plays its stream on the home page; a second one replaces it.
        paginas.setCurrentItem(2);
        for (final int i : new int[]{1, 4}) {
            // The expected stream path for rows 1 and 4.
            final String id = i == 1 ? "1002" : "1005";
            lista.performItemClick(null, i, i);
            Anfitriao.esperar(20, () -> app.servico() != null
                    && ServicoFM.SERVIDOR.equals("http://stream.radio.example:26874/" + id));
            // Playback switches the pager to the home page, which must then show the station's
            // name.
            Anfitriao.esperar(5, () -> paginas.getCurrentItem() == 0);
            assertEquals(nome(lista, i), Radio.getNome());
            TextView nomeRadio = (TextView) inicio.findViewById(R.id.nome_radio);
            assertEquals(nome(lista, i), nomeRadio.getText().toString());
            assertTrue(ServicoFM.estaAtivo);
        }
    }

    @Test
    public void linhaRecicladaSemLogoNaoMostraALogoAnterior() {
        // A plain activity: Inicio would fetch the directory's first page that the test above reads.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        android.app.Activity tela = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        java.util.ArrayList<String> nomes = new java.util.ArrayList<>(java.util.Arrays.asList("A", "B"));
        // The second row has an empty logo, the case where a recycled row could keep showing the
        // first row's logo.
        java.util.ArrayList<String> logos = new java.util.ArrayList<>(java.util.Arrays.asList("http://logos.radio.example/1.png", ""));
        // The two adapters take their lists in different orders: the logos are the fourth argument
        // of one and the fifth of the other.
        for (android.widget.ArrayAdapter adaptador : new android.widget.ArrayAdapter[]{
                new AdaptadorListaEstacoes(tela, nomes, nomes, logos, nomes),
                new AdaptadorFavoritos(tela, nomes, nomes, nomes, logos)}) {
            View linha = adaptador.getView(0, null, null);
            SimpleDraweeView logo = (SimpleDraweeView) linha.findViewById(R.id.lista_estacao_miniatura);
            assertTrue(String.valueOf(logo.getController()).contains("1.png"));
            // Passing the first row's view as convertView reuses it, as ListView does when
            // scrolling.
            adaptador.getView(1, linha, null);
            assertFalse(String.valueOf(logo.getController()).contains("1.png"));
        }
    }

    @Test
    public void rolagemPedeCadaPaginaUmaVez() {
        final java.util.List<Integer> pedidas = new java.util.ArrayList<>();
        EndlessScrollListener rolagem = new EndlessScrollListener() {
            public boolean onLoadMore(int page, int totalItemsCount) {
                return pedidas.add(page);
            }
        };
        rolagem.onScroll(null, 0, 0, 0);
        // 0 + 6 + 2 = 8 < 10, so the list is not near its end and nothing is asked for.
        rolagem.onScroll(null, 0, 6, 10);
        assertTrue(pedidas.isEmpty());
        // 3 + 6 + 2 = 11 >= 10 asks for page 1; the next call sees the same 10 rows while loading
        // and asks for nothing.
        rolagem.onScroll(null, 3, 6, 10);
        rolagem.onScroll(null, 4, 6, 10);
        assertEquals(java.util.Arrays.asList(1), pedidas);
        // 20 rows means page 1 arrived, so loading clears; 4 + 6 + 2 = 12 < 20 asks for nothing,
        // and then 14 + 6 + 2 = 22 asks for page 2.
        rolagem.onScroll(null, 4, 6, 20);
        rolagem.onScroll(null, 14, 6, 20);
        assertEquals(java.util.Arrays.asList(1, 2), pedidas);
    }
}

/*
 * Checks the launch path and Inicio's tab strip under Robolectric. Two runs of the splash must
 * each hand over to CurtirPaginaActivity and together leave exactly one favourite. Each of
 * Inicio's three tabs must show its own title and select its own page.
 */
package marcio.com.br.radiolove;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import marcio.com.br.radiolove.extras.Favoritos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LancamentoTest {

    @Test
    public void splashRegistraARadioPadraoUmaVezEAbreACurtida() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two launches show that the default radio is registered only once: after the second run,
        // Favoritos still holds a single entry.
        for (int i = 0; i < 2; i++) {
            Intent lancar = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, lancar).setup().get();
            Anfitriao.esperar(10, () -> splash.isFinishing());
            // getNextStartedActivity takes the oldest started intent off the shadow's queue, so
            // each round checks the hand-over made by that round's splash.
            assertEquals(CurtirPaginaActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(1, Favoritos.getFavoritos(app).size());
        // getFavoritos gives a list of lists, and the first element of an entry is compared with
        // the station's name.
        assertEquals("Radio Love", Favoritos.getFavoritos(app).get(0).get(0));
        assertEquals("Radio Love", Radio.getNome());
        assertEquals(Radio.FORMATO_MP3, Radio.getFormato());
    }

    @Test
    public void inicioMostraTresAbasQueAbremSuasPaginas() {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        // The tabs view's first child holds one view per tab, so its child count is the number of
        // tabs.
        ViewGroup faixa = (ViewGroup) ((ViewGroup) inicio.findViewById(R.id.tabs)).getChildAt(0);
        ViewPager paginas = (ViewPager) inicio.findViewById(R.id.paginas);
        int[] titulos = {R.string.aba_home, R.string.aba_favoritos, R.string.aba_estacoes};
        assertEquals(3, faixa.getChildCount());
        // The tabs are walked from last to first, starting with the pager on page 0. Each click
        // therefore changes the current page (to 2, then 1, then 0), so no assertion passes merely
        // because the pager stayed where it began.
        for (int i = 2; i >= 0; i--) {
            TextView aba = (TextView) faixa.getChildAt(i);
            assertEquals(inicio.getString(titulos[i]), aba.getText().toString());
            aba.performClick();
            assertEquals(i, paginas.getCurrentItem());
        }
        // Creating the item at position 1 shows which fragment class backs the favourites tab.
        assertEquals(FavoritosFragment.class, paginas.getAdapter().instantiateItem(paginas, 1).getClass());
    }
}

/*
 * Drives the app the way a tap on its launcher icon would: the launch intent names the first
 * activity, which is built and set up, then each activity opened after it is taken in turn until
 * one stays open. That screen is saved as an image, and when it is Inicio its third page is shown
 * and saved once the station list has rows.
 */
package marcio.com.br.radiolove;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import servidores.Servidores;

/**
 * The start (README): runs the app in its host, Robolectric, with the stand-in servers up. It
 * launches what the launcher would, follows the screens that open, and saves screenshots of the
 * one it reaches under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        // ligar returns at once when the servers are already running, so this and the other tests
        // in the same JVM can all call it.
        Servidores.ligar();
        Application app = RuntimeEnvironment.getApplication();
        Intent lancar = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(lancar.getComponent().getClassName());
        final Activity splash = Robolectric.buildActivity(classe, lancar).setup().get();
        // setup() takes the splash through create, start and resume; the test goes on only once
        // the splash is finishing.
        Anfitriao.esperar(10, () -> splash.isFinishing());
        Activity tela = Anfitriao.abrirIniciada(app);
        while (tela.isFinishing()) tela = Anfitriao.abrirIniciada(app);
        Anfitriao.fotografar(tela, new File("target/inicio.png"));
        System.out.println("Tela: " + tela.getClass().getName() + " (target/inicio.png)");
        if (tela instanceof Inicio) {
            ViewPager paginas = (ViewPager) tela.findViewById(R.id.paginas);
            // Index 2 is the third page, the stations tab; LancamentoTest pairs the titles
            // aba_home, aba_favoritos and aba_estacoes with pages 0 to 2.
            paginas.setCurrentItem(2);
            final ListView estacoes = Anfitriao.lista(paginas, 2);
            Anfitriao.esperar(30, () -> estacoes.getCount() > 0);
            Anfitriao.fotografar(tela, new File("target/estacoes.png"));
            System.out.println("Aba Estações: " + estacoes.getCount() + " estações (target/estacoes.png)");
        }
    }
}

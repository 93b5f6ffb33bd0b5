/*
 * Serves as the Application in Robolectric runs and intercepts only intents aimed at ServicoFM,
 * passing every other service call to the framework. startService, bindService, unbindService and
 * stopService share three fields: the controller of the running service, its cached binder and the
 * list of bound connections. Connection callbacks are posted to the main looper, so callers must
 * idle it, which esperar does. The static helpers drive the UI for the tests: waiting on
 * conditions, opening started activities, finding list rows and drawing screenshots.
 */
package marcio.com.br.radiolove;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a phone does and Robolectric doesn't, for the start and the tests (named in
 * robolectric.properties): a native library folder for Fresco's SoLoader, no Play services to bind,
 * a signature on the installed package, and Android's handling of ServicoFM: startService creates it, bound connections get its binder,
 * stopService destroys it.
 */
public class Anfitriao extends Application {

    private ServiceController<ServicoFM> servico;
    private IBinder binder;
    private final List<ServiceConnection> ligacoes = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The folder is created before nativeLibraryDir is pointed at it, so the path always
        // exists when read.
        File nativas = new File(getApplicationInfo().dataDir, "lib");
        nativas.mkdirs();
        getApplicationInfo().nativeLibraryDir = nativas.getPath();
        // Binding to this action then fails at once, as it does when the ads identifier service is
        // absent.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // An installed app is always signed.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
    }

    private static boolean ehServicoFM(Intent intent) {
        return intent.getComponent() != null
                && ServicoFM.class.getName().equals(intent.getComponent().getClassName());
    }

    @Override
    public ComponentName startService(Intent intent) {
        if (!ehServicoFM(intent)) return super.startService(intent);
        // Only the first start creates the service; connections that bound while it was stopped
        // get connected at that moment.
        if (servico == null) {
            servico = Robolectric.buildService(ServicoFM.class, intent).create();
            if (!ligacoes.isEmpty()) conectar(intent, ligacoes);
        }
        // Every start, first or not, delivers onStartCommand with start id 1.
        servico.get().onStartCommand(intent, 0, 1);
        return intent.getComponent();
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        if (!ehServicoFM(intent)) return super.bindService(intent, conn, flags);
        // A connection is stored once even if bound twice; it is connected now only if the service
        // already runs, otherwise at the next start.
        if (!ligacoes.contains(conn)) ligacoes.add(conn);
        if (servico != null) conectar(intent, Collections.singletonList(conn));
        return true;
    }

    private void conectar(Intent intent, List<ServiceConnection> conexoes) {
        // onBind runs once per service lifetime; later connections share the same binder until
        // stopService clears it.
        if (binder == null) binder = servico.get().onBind(intent);
        final IBinder b = binder;
        final ComponentName nome = intent.getComponent();
        for (final ServiceConnection c : new ArrayList<>(conexoes)) {
            // Posted rather than called, so onServiceConnected runs on the main thread after the
            // caller returns, as on a device.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    c.onServiceConnected(nome, b);
                }
            });
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Unbinding only drops the connection; the service keeps running until stopService.
        if (!ligacoes.remove(conn)) super.unbindService(conn);
    }

    @Override
    public boolean stopService(Intent intent) {
        if (!ehServicoFM(intent)) return super.stopService(intent);
        if (servico == null) return false;
        servico.destroy();
        servico = null;
        binder = null;
        // Connections stay in the list after the disconnect, so a later startService connects them
        // again.
        for (ServiceConnection c : ligacoes) c.onServiceDisconnected(intent.getComponent());
        return true;
    }

    /** The running ServicoFM, or null. */
    public ServicoFM servico() {
        return servico == null ? null : servico.get();
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    public static void esperar(int segundos, Callable<Boolean> condicao) throws Exception {
        // The condition is checked at least once, after one idle pass, even with zero seconds;
        // esperar(1, () -> true) just runs pending main-looper work.
        long fim = System.currentTimeMillis() + segundos * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) return;
            if (System.currentTimeMillis() > fim) throw new AssertionError("Tempo esgotado");
            // The sleep lets background threads, such as network fetches, make progress between
            // idle passes.
            Thread.sleep(50);
        }
    }

    /** Creates and shows the activity that was started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abrirIniciada(Application app) throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Loads the class named in the intent, which must be an Activity of type T for the cast to
        // hold.
        Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** The list of a page of Inicio: Favoritos (1) or Estações (2). */
    public static ListView lista(ViewPager paginas, int pagina) {
        // Both pages use the list_favoritos id, and the fragment's view must already exist for
        // getView to be non-null.
        return (ListView) ((Fragment) paginas.getAdapter().instantiateItem(paginas, pagina))
                .getView().findViewById(R.id.list_favoritos);
    }

    /** The row that shows the given station, or -1. */
    public static int posicao(ListView lista, String nome) {
        for (int i = 0; i < lista.getCount(); i++) {
            // Compares the row item, a station name string, exactly and case-sensitively; the
            // first match wins.
            if (nome.equals(lista.getItemAtPosition(i))) return i;
        }
        return -1;
    }

    /** Taps the row that shows the given station. */
    public static void tocarNaLista(ListView lista, String nome) {
        int i = posicao(lista, nome);
        // The name must be on the list; position and id are both the row index.
        lista.performItemClick(null, i, i);
    }

    /** Draws the activity's window into a PNG file. */
    public static void fotografar(Activity activity, File arquivo) throws Exception {
        View tela = activity.getWindow().getDecorView();
        // The window must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        arquivo.getParentFile().mkdirs();
        FileOutputStream saida = new FileOutputStream(arquivo);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
        saida.close();
    }
}

/*
 * Tests playback end to end against the local servers. tocar builds Inicio, presses play and
 * drains the main looper. The tests then watch the waiting dialog, the play button's drawable and
 * the ongoing notification with id 988. They also follow the track titles and covers taken from
 * the stream's metadata, a stream that fails to open, and the sleep timer that ends the service.
 */
package marcio.com.br.radiolove;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import servidores.Servidores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Anfitriao app = (Anfitriao) RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps the notifications that were posted, so getNotification(988) gives null once
     * that notification has been cancelled.
     */
    private final ShadowNotificationManager notificacoes =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @BeforeClass
    public static void ligar() throws Exception {
        Servidores.ligar();
    }

    /**
     * Gives the resource id that the drawable was inflated from, which is how the play icon is
     * told apart from the pause icon.
     */
    private static int fundo(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The drawee controller names the image request that it was given. */
    private static String capa() {
        return String.valueOf(InicioFragment.arte.getController());
    }

    private Inicio tocar() throws Exception {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        inicio.findViewById(R.id.botao_play).performClick();
        // The click only posts work. Idling runs everything already queued on the main looper, so
        // the caller sees the state the click leads to.
        shadowOf(Looper.getMainLooper()).idle();
        return inicio;
    }

    @Test
    public void tocaMostraMusicaECapaEPausa() throws Exception {
        Inicio inicio = tocar();
        // Read straight after the click, so this is the dialog the click opened; the test waits
        // for it to close before checking the player.
        final Dialog aguarde = ShadowDialog.getLatestDialog();
        assertNotNull(aguarde);
        Anfitriao.esperar(10, () -> !aguarde.isShowing());
        ImageButton play = (ImageButton) inicio.findViewById(R.id.botao_play);
        assertEquals(R.drawable.pause, fundo(play));
        Notification aviso = notificacoes.getNotification(988);
        // FLAG_ONGOING_EVENT must be set on the player's notification while the stream plays.
        assertTrue((aviso.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification must bring back Inicio.
        assertEquals(Inicio.class.getName(),
                shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());

        // Each title of the stream, with the cover that the search finds: the second only once its
        // digits are dropped, the third has none.
        final TextView musica = (TextView) inicio.findViewById(R.id.nome_musica);
        String[][] esperadas = {{"Roberta Lima - Noite de Verão", "https://i.scdn.co/image/noite-de-verao"},
                {"Duo Aurora - Canção 2", "https://i.scdn.co/image/cancao"}, {"Os Sinceros - Sem Capa Nenhuma", null}};
        for (final String[] e : esperadas) {
            // The server sends a new title every two seconds of paced audio, because metaint is
            // twice the bytes per second; the 15-second wait covers that and the cover search.
            Anfitriao.esperar(15, () -> musica.getText().toString().equals(e[0]));
            assertEquals(View.VISIBLE, musica.getVisibility());
            // With a cover, the controller text must contain "uri=<url>,". With none, the expected
            // value is false, so the check is that "uri=null," is absent. The controller text is
            // the failure message.
            assertEquals(capa(), e[1] != null, capa().contains("uri=" + e[1] + ","));
        }

        // A second click on the same button stops playback: the service and the notification go,
        // the icon returns to play and the station name is hidden.
        play.performClick();
        assertNull(app.servico());
        assertNull(notificacoes.getNotification(988));
        assertEquals(R.drawable.play, fundo(play));
        assertEquals(View.GONE, inicio.findViewById(R.id.nome_radio).getVisibility());
        // Unlike the checks above, the title's hiding is waited for rather than asserted at once.
        Anfitriao.esperar(5, () -> musica.getVisibility() == View.GONE);
    }

    @Test
    public void streamQueNaoAbreFechaAEsperaEOAviso() throws Exception {
        // SERVIDOR is static and shared by every test in the JVM, so the test stops the service
        // and restores the address at its end.
        ServicoFM.SERVIDOR = "http://stream.radio.example:26874/nenhuma";
        tocar();
        final Dialog aguarde = ShadowDialog.getLatestDialog();
        Anfitriao.esperar(10, () -> !aguarde.isShowing());
        // A stream that fails to open must leave no notification behind.
        assertNull(notificacoes.getNotification(988));
        app.stopService(new android.content.Intent(app, ServicoFM.class));
        ServicoFM.SERVIDOR = "http://stream.radio.example:26874";
    }

    /**
     * opcao is the position in the sleep dialog's list; idling afterwards runs whatever the choice
     * posted to the main looper.
     */
    private static void escolherTempo(Inicio inicio, int opcao) {
        shadowOf(inicio).clickMenuItem(R.id.action_sleep);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, opcao, opcao);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sleepDesligaNoFimEVoltarSoFechaParado() throws Exception {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        // With nothing playing, choosing a time only shows a toast.
        escolherTempo(inicio, 0);
        assertEquals("O Player não está em execução", ShadowToast.getTextOfLatestToast());

        inicio = tocar();
        Anfitriao.esperar(10, () -> app.servico() != null);
        // While the service plays, back must not finish the activity; at the end, once playback
        // has stopped, it does.
        inicio.onBackPressed();
        assertFalse(inicio.isFinishing());

        TextView tempo = (TextView) inicio.findViewById(R.id.txt_tempo);
        escolherTempo(inicio, 0);
        assertEquals(View.VISIBLE, tempo.getVisibility());
        // Option 0 counts down from 5:00. Two minutes of looper time leave 3:00. Choosing it again
        // restarts the count at 5:00, so one second later the text shows 4:59, not 2:59. Five more
        // minutes then reach zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("3:00", tempo.getText().toString());
        escolherTempo(inicio, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4:59", tempo.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(View.GONE, tempo.getVisibility());
        assertNull(app.servico());
        // The static estaAtivo flag must also be cleared when the timer ends the service.
        assertFalse(ServicoFM.estaAtivo);

        inicio.onBackPressed();
        assertTrue(inicio.isFinishing());
    }
}

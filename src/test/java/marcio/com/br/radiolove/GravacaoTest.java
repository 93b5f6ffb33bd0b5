/*
 * Checks recording and the recordings screen. The first test picks stations through Inicio: an AAC
 * station must be refused, an MP3 one recorded, and the recording must survive the activity being
 * recreated; the file's bytes are then compared with a fixed pattern. The second test writes files
 * into the recordings folder itself, with sizes and modification times it picks, and checks the
 * order, the size label, opening, sharing and deleting. Both tests use the same folder, so the
 * second starts by emptying it.
 */
package marcio.com.br.radiolove;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import servidores.Servidores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GravacaoTest {

    private final Anfitriao app = (Anfitriao) RuntimeEnvironment.getApplication();
    /**
     * The folder the recorder writes to and the recordings screen lists.
     */
    private final File pasta = new File(Gravador.PASTA_AUDIOS_SISTEMA + Gravador.PASTA_AUDIOS);

    @BeforeClass
    public static void ligar() throws Exception {
        Servidores.ligar();
    }

    private static void escolher(ViewPager paginas, final ListView estacoes, String nome) throws Exception {
        paginas.setCurrentItem(2);
        // Waits for the directory's first page, since a tap on an empty list would find no row.
        Anfitriao.esperar(20, () -> estacoes.getCount() > 0);
        Anfitriao.tocarNaLista(estacoes, nome);
        Anfitriao.esperar(20, () -> nome.equals(Radio.getNome()));
    }

    @Test
    public void gravaMp3RecusaAacELista() throws Exception {
        ActivityController<Inicio> controle = Robolectric.buildActivity(Inicio.class).setup();
        Inicio inicio = controle.get();
        ViewPager paginas = (ViewPager) inicio.findViewById(R.id.paginas);
        ListView estacoes = Anfitriao.lista(paginas, 2);
        View gravar = inicio.findViewById(R.id.botao_gravar);
        final TextView kb = (TextView) inicio.findViewById(R.id.kb);

        escolher(paginas, estacoes, "Coração Hits");
        gravar.performClick();
        // AAC can't be recorded: a toast, the idle icon and no file in the folder.
        assertEquals(inicio.getString(R.string.erro_gravar_aac), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.gravar, shadowOf(gravar.getBackground()).getCreatedFromResId());
        assertFalse(pasta.exists() && pasta.list().length > 0);

        escolher(paginas, estacoes, "Romance 80s");
        gravar.performClick();
        assertEquals(inicio.getString(R.string.iniciando_gravacao), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.gravando, shadowOf(gravar.getBackground()).getCreatedFromResId());
        // The label counts kilobytes received; a non-zero count shows bytes reaching the file.
        Anfitriao.esperar(10, () -> kb.getText().toString().matches("Gravando: [1-9]\\d*Kb"));
        assertEquals(View.VISIBLE, kb.getVisibility());
        // Made again (as on a rotation), the home page still shows the recording, and a tap stops it.
        inicio = controle.recreate().get();
        gravar = inicio.findViewById(R.id.botao_gravar);
        assertEquals(R.drawable.gravando, shadowOf(gravar.getBackground()).getCreatedFromResId());
        gravar.performClick();
        assertEquals(View.GONE, kb.getVisibility());
        assertEquals(R.drawable.gravar, shadowOf(gravar.getBackground()).getCreatedFromResId());
        final String parando = inicio.getString(R.string.parando_gravacao);
        Anfitriao.esperar(10, () -> parando.equals(ShadowToast.getTextOfLatestToast()));

        File[] gravados = pasta.listFiles();
        assertEquals(1, gravados.length);
        // Name pattern: RadioLove-, then day-month-year, two dashes, hour-minute-second and .mp3.
        assertTrue(gravados[0].getName().matches("RadioLove-\\d\\d-\\d\\d-\\d{4}--\\d\\d-\\d\\d-\\d\\d\\.mp3"));
        byte[] audio = Files.readAllBytes(gravados[0].toPath());
        assertTrue(audio.length > 1024);
        // Every byte i must equal i mod 251 (byte 250 is 250, byte 251 is 0); a dropped, repeated
        // or altered chunk would break the sequence.
        for (int i = 0; i < audio.length; i++) assertEquals(i % 251, audio[i] & 0xff);

        inicio.findViewById(R.id.botao_play).performClick();
        inicio.findViewById(R.id.botao_gravacoes).performClick();
        // The button starts GravacoesActivity by intent, and abrirIniciada builds it from that
        // intent.
        GravacoesActivity gravacoes = Anfitriao.abrirIniciada(app);
        ListView lista = (ListView) gravacoes.findViewById(R.id.list_gravacoes);
        assertEquals(gravados[0].getName(), lista.getItemAtPosition(0));
        assertEquals(View.GONE, gravacoes.findViewById(R.id.frame_vazio).getVisibility());
    }

    private static View linha(ListView lista, int i, int id) {
        return lista.getAdapter().getView(i, null, lista).findViewById(id);
    }

    private File gravacao(String nome, int kb, long quando) throws Exception {
        File arquivo = new File(pasta, nome);
        FileOutputStream saida = new FileOutputStream(arquivo);
        // kb * 1024 zero bytes, so the size label should read the kb value followed by Kb.
        saida.write(new byte[kb * 1024]);
        saida.close();
        // setLastModified can return false; asserting it keeps the ordering check meaningful.
        assertTrue(arquivo.setLastModified(quando));
        return arquivo;
    }

    @Test
    public void telaDeGravacoesAbreCompartilhaEApaga() throws Exception {
        pasta.mkdirs();
        // Empties the folder left by the other test so only these two files are listed.
        for (File velha : pasta.listFiles()) velha.delete();
        File antiga = gravacao("RadioLove-01-02-2026--10-00-00.mp3", 2, 1000000000000L);
        // The newer file by modification time comes first, although the names alone would sort the
        // other way.
        File nova = gravacao("RadioLove-31-01-2026--10-00-00.mp3", 5, 2000000000000L);
        GravacoesActivity gravacoes = Robolectric.buildActivity(GravacoesActivity.class).setup().get();
        ListView lista = (ListView) gravacoes.findViewById(R.id.list_gravacoes);
        assertEquals(nova.getName(), ((TextView) linha(lista, 0, R.id.lista_nome)).getText().toString());
        assertEquals("5Kb", ((TextView) linha(lista, 0, R.id.lista_tamanho)).getText().toString());

        // A tap on the name opens the file for viewing as audio.
        linha(lista, 0, R.id.lista_nome).performClick();
        Intent ver = shadowOf(gravacoes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("audio/*", ver.getType());
        assertEquals(nova.getPath(), ver.getData().getPath());

        for (int botao : new int[]{R.id.botao_compartilhar, R.id.botao_whatsapp}) {
            // Row 1 is the older file; both buttons wrap an ACTION_SEND carrying its file Uri in a
            // chooser, and only the second pins the send to one app's package.
            linha(lista, 1, botao).performClick();
            Intent escolha = shadowOf(gravacoes).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
            Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, envio.getAction());
            assertEquals(Uri.fromFile(antiga), envio.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(botao == R.id.botao_whatsapp ? "com.whatsapp" : null, envio.getPackage());
        }

        // Deleting the first row leaves the other's name and size together.
        for (File arquivo : new File[]{nova, antiga}) {
            // Always row 0, because after each deletion the remaining file moves up.
            linha(lista, 0, R.id.botao_delete).performClick();
            AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
            pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the dialog's click handling and the list refresh queued on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(arquivo.exists());
            if (arquivo == nova) {
                assertEquals(antiga.getName(), ((TextView) linha(lista, 0, R.id.lista_nome)).getText().toString());
                assertEquals("2Kb", ((TextView) linha(lista, 0, R.id.lista_tamanho)).getText().toString());
            }
        }
        assertEquals(0, lista.getAdapter().getCount());
        // With no rows left, the empty-state frame appears.
        assertEquals(View.VISIBLE, gravacoes.findViewById(R.id.frame_vazio).getVisibility());
    }
}

/*
 * Records the radio stream to an MP3 file on external storage. Only one instance is kept, in a
 * static field. iniciarGravacao starts the download as an AsyncTask, plus a side thread that
 * refreshes a Kb label on the UI thread every 1.5 seconds. Both loops run while the volatile flag
 * continuar is true. pararGravacao clears that flag and drops the instance, so the next
 * getInstancia builds a fresh task, since an AsyncTask can run only once.
 */
package marcio.com.br.radiolove;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class Gravador extends AsyncTask<Void, Void, Void> {

    public static final String PASTA_AUDIOS = "/Gravações Radio Love";
    /**
     * The public music directory; recordings go in its PASTA_AUDIOS subfolder, and the recordings
     * screen builds the same path.
     */
    public static final File PASTA_AUDIOS_SISTEMA = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    private final Activity context;
    private final File PASTA_SALVAR;
    // Written on the UI thread, read by the download and counter threads.
    private volatile boolean continuar = true;
    private static Gravador instancia;
    private TextView txKb;
    /**
     * Static, so the label runnable reads the count that the download loop writes; it holds the
     * byte count of the current recording.
     */
    private static long BYTES_GRAVADOS;

    private String nomeArquivo;

    /**
     * Creates the music folder and then the recordings subfolder if they are absent; mkdir makes
     * only one level, hence the two steps.
     */
    private Gravador(String nome, Activity context) {
        nomeArquivo = nome;
        this.context = context;
        txKb = (TextView) context.findViewById(R.id.kb);

        if (!PASTA_AUDIOS_SISTEMA.exists()) {
            PASTA_AUDIOS_SISTEMA.mkdir();
        }

        PASTA_SALVAR = new File(PASTA_AUDIOS_SISTEMA.getAbsolutePath() + PASTA_AUDIOS);
        if (!PASTA_SALVAR.exists()) {
            PASTA_SALVAR.mkdir();
        }
    }

    /**
     * The name and activity are used only when no instance exists; while one is kept, it is
     * returned with its original file name.
     */
    public static Gravador getInstancia(String n, Activity context) {
        if (instancia == null) {
            instancia = new Gravador(n, context);
        }
        return instancia;
    }

    /**
     * The recordings in the folder, oldest first: listFiles() keeps no order, and the recordings
     * screen reads this list backwards to show the newest first.
     */
    public static File[] listarGravacoes(File pasta) {
        File[] arquivos = pasta.listFiles();
        // null when the folder can't be read (no permission, an I/O error): no recordings then.
        if (arquivos == null) return new File[0];
        Arrays.sort(arquivos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return arquivos;
    }

    public boolean iniciarGravacao() {
        Radio radio = Radio.getInstancia();
        if (radio != null) {
            if (Radio.getFormato() != null && Radio.getFormato().equals(Radio.FORMATO_MP3)) {
                Toast.makeText(context, Inicio.contexto.getResources().getString(R.string.iniciando_gravacao), Toast.LENGTH_LONG).show();
                // On API 11 and up, executeOnExecutor runs this task on the thread pool, so it
                // does not queue behind other AsyncTasks on the serial executor.
                if (Build.VERSION.SDK_INT >= 11) {
                    this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    this.execute();
                }

                // Counter thread: posts the label update to the UI thread, because views can only
                // be touched there, and ends once continuar turns false.
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        while (continuar) {
                            try {
                                context.runOnUiThread(informarKbAtual);
                                Thread.sleep(1500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                new Thread(r).start();
                return true;
            } else {
                Toast.makeText(Inicio.contexto, Inicio.contexto.getResources().getString(R.string.erro_gravar_aac), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Inicio.contexto, Inicio.contexto.getResources().getString(R.string.erro_gravar_aac), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        InputStream in = null;
        FileOutputStream fileOutputStream = null;
        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(ServicoFM.SERVIDOR).build();
            // Streams from ServicoFM.SERVIDOR, not from the selected station's URL.
            Response response = client.newCall(request).execute();

            in = response.body().byteStream();

            File arquivo = new File(PASTA_SALVAR, nomeArquivo);
            if (!arquivo.exists()) {
                arquivo.createNewFile();
            }

            // Opening the stream truncates any existing file of that name.
            fileOutputStream = new FileOutputStream(arquivo);

            int c, contadorBytes = 0;
            // Copies one byte per read and checks continuar after each write, so a stop takes
            // effect within one byte; the count is published per byte for the label.
            while ((c = in.read()) != -1) {
                fileOutputStream.write(c);
                BYTES_GRAVADOS = ++contadorBytes;
                if (!continuar) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("amdmlm", "Erro: " + e);
        } finally {
            // Stopped, ended or failed: the Kb counter stops, and the file and the stream close.
            continuar = false;
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (in != null) in.close();
            } catch (Exception e) {
                Log.e("amdmlm", "Erro: " + e);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Toast.makeText(context, Inicio.contexto.getResources().getString(R.string.parando_gravacao), Toast.LENGTH_LONG).show();
    }

    public void pararGravacao() {
        txKb.setVisibility(View.GONE);
        continuar = false;
        instancia = null;
    }

    Runnable informarKbAtual = new Runnable() {
        @Override
        public void run() {
            txKb.setVisibility(View.VISIBLE);
            txKb.setText(converterParaKb(BYTES_GRAVADOS));
        }
    };

    private String converterParaKb(long bytes){
        double mb, kb;
        // bytes / 1024 is long division done before the widening to double, so fractions of a
        // kilobyte are dropped. Above 900 Kb the label switches to Mb: 1,048,576 bytes gives 1024
        // Kb and shows "1.0Mb", while 500,000 bytes gives 488 Kb and shows "488Kb".
        kb = bytes / 1024;
        String texto = Inicio.contexto.getResources().getString(R.string.gravando) ;
        if(kb>900){
            mb = kb/1024;
            texto += ": " + String.format("%.1f",  mb) + "Mb";
        }else{
            texto += ": " + String.format("%.0f",  kb) + "Kb";
        }
        return texto;
    }
}

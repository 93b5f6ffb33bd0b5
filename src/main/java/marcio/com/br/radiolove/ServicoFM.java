/*
 * Plays an internet radio stream in a bound foreground service and pushes the current song and
 * album art into views handed over by the UI. A client starts the service with intent extras for
 * the art URL and station name, then binds. onBind shows the ongoing notification, starts playback
 * of SERVIDOR on a background task, and returns a Controller through which the client gets this
 * service as a ControleListener and passes in its views and buttons. MultiPlayer then reports back
 * through the PlayerCallback methods: start and failure dismiss the wait dialog, stream titles
 * trigger an album-art lookup, and a stop hides the song text. The static estaAtivo and
 * BOTAO_SELECIONADO fields share play state with other classes.
 */
package marcio.com.br.radiolove;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import marcio.com.br.radiolove.extras.ArteAlbum;

import org.json.JSONObject;

public class ServicoFM extends Service implements PlayerCallback, ControleListener{

    /**
     * Created in onCreate with this service as its callback, so player events arrive in the
     * PlayerCallback methods below.
     */
    private MultiPlayer aac;
    private Controller controller = new Controller();
    /**
     * notify, startForeground and cancel all use this same id, so all three act on one
     * notification.
     */
    private static final int ID_NOTIFICACAO = 988;
    /**
     * Public and mutable; it is read only when a stream starts, so a new value takes effect at the
     * next bind.
     */
    public static String SERVIDOR = "http://stream.radio.example:26874";
    /**
     * Set true on bind and by enableBotaoPause, and false by enableBotaoPlay and onDestroy.
     */
    public static boolean estaAtivo = false;
    /**
     * Drawable resource id of the last button state set here, pause or play; it is 0 until either
     * enable method runs.
     */
    public static int BOTAO_SELECIONADO = 0;
    /**
     * urlArte and nomeRadio come from the start intent and are applied when the matching view is
     * handed in, so the start must come before setArteAlbum and setTextViewNomeRadio for them to
     * show.
     */
    private String urlArte;
    private SimpleDraweeView arteAlbumView;
    private String nomeRadio;
    private TextView txNomeRadio;
    private TextView txMusica;
    /**
     * Shown while the stream connects and dismissed by playerStarted or playerException; it stays
     * null when Inicio.contexto is null at start.
     */
    private ProgressDialog progresso;
    private ArteAlbum arteAlbum;

    @Override
    public void onCreate() {
        super.onCreate();
        aac= new MultiPlayer(this);
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification before stopping the player, then clears the station
        // name so a view the UI still holds shows no stale name.
        super.onDestroy();
        pararNotificacao();
        aac.stop();
        if( txNomeRadio != null)
        {
            txNomeRadio.setText("");
            txNomeRadio.setVisibility( View.GONE );
        }
        estaAtivo = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Streaming and the foreground notification start on every bind. onStartCommand only
        // stores the extras used by the views.
        // The notification goes first, so that a stream failing at once still cancels it.
        iniciarNotificacao();
        iniciarStreaming();
        estaAtivo = true;
        return controller;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // With START_STICKY the system may restart the service with a null intent; the guard then
        // keeps the previous values.
        if( intent != null )
        {
            urlArte = intent.getStringExtra( "url_arte" );
            nomeRadio = intent.getStringExtra( "nome_radio" );
        }
        return START_STICKY;
    }

    @Override
    public void playerStarted() {
        // The dialog was created non-cancelable, so this callback or playerException is what
        // closes it.
        if(progresso !=null){
            progresso.dismiss();
        }
    }

    @Override
    public void playerPCMFeedBuffer(boolean b, int i, int i1) {
    }

    @Override
    public void playerStopped(int i) {

        if(txMusica != null){

            // Player callbacks may arrive off the main thread, so the view change is posted
            // through runOnUiThread on Inicio.contexto.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    txMusica.setVisibility(View.GONE);                 }
            };
            Inicio.contexto.runOnUiThread(r);
        }
    }

    @Override
    public void playerException(Throwable throwable) {
        if(progresso !=null){
            progresso.dismiss();
        }
        // A failed stream also drops the ongoing notification and takes the service out of the
        // foreground.
        pararNotificacao();
    }

    @Override
    public void playerMetadata(String tag, final String musicaAtual) {

        // Only the StreamTitle metadata field is used; other tags are ignored.
        if( tag != null && tag.equalsIgnoreCase("StreamTitle") ){

            Log.e("amdmlm", musicaAtual);

            AsyncTask<Void, Void, String> tarefa = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String urlImagemAlbum = null;

                    try {

                        arteAlbum = new ArteAlbum();

                        // Spaces become '+' for the query, so 'Band - Song 2' becomes
                        // 'Band+-+Song+2'; if that finds nothing, the retry strips the digits,
                        // giving 'Band+-+Song+'.
                        JSONObject album = arteAlbum.getAlbum(musicaAtual.replace(" ", "+"));
                        if(album == null){

                            //remove numeros
                            album = arteAlbum.getAlbum(musicaAtual.replace(" ", "+").replaceAll("[0-9]", ""));
                        }

                        // Takes the first image of the album of the first matching track; a
                        // missing key, an empty array or any other exception leaves the URL null.
                        urlImagemAlbum = album.getJSONObject("tracks")
                                .getJSONArray("items")
                                .getJSONObject(0)
                                .getJSONObject("album")
                                .getJSONArray("images")
                                .getJSONObject(0)
                                .getString("url");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return urlImagemAlbum;
                }

                @Override
                protected void onPostExecute(String urlArteAlbum ) {

                    // Runs on the UI thread, and the title is shown whether or not art was found.
                    txMusica.setVisibility( View.VISIBLE );
                    txMusica.setText(musicaAtual);

                    if( urlArteAlbum != null) {

                        if (arteAlbumView != null) {
                            arteAlbumView.setImageURI(Uri.parse(urlArteAlbum));
                        }

                    } else {
                        // With no art, the view is cleared instead of keeping the previous song's
                        // cover.
                        if (arteAlbumView != null) arteAlbumView.setImageURI((Uri) null);
                    }
                }
            };

            // Executa a tarefa sobre thread pool de AsyncTasks se Android 3+
            if( Build.VERSION.SDK_INT >= 11 )
                tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else tarefa.execute();

        }
    }

    @Override
    public void playerAudioTrackCreated(AudioTrack audioTrack) {
    }

    private void iniciarStreaming(){

        AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work, which is why the dialog is
                // created here.
                if(Inicio.contexto != null) {
                    progresso = ProgressDialog.show(Inicio.contexto, "", Inicio.contexto.getResources().getString(R.string.aguarde), true, false);
                }
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The icy handler has to be in place before the player opens the stream URL.
                ServicoFM.this.adaptarURLShoutcast();
                // playAsync returns at once; progress and errors arrive later through the
                // callbacks.
                aac.playAsync( SERVIDOR );
                return null;
            }
        };

        // Executa a tarefa sobre thread pool de AsyncTasks se Android 3+
        if( Build.VERSION.SDK_INT >= 11 )
            tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else tarefa.execute();

    }

    private void adaptarURLShoutcast(){

        try {
            // The JVM accepts a stream handler factory only once, so on later binds this call
            // throws an Error; the catch below logs it, and the factory from the first call stays
            // in effect.
            URL.setURLStreamHandlerFactory(

                    new URLStreamHandlerFactory() {

                        @Override
                        public URLStreamHandler createURLStreamHandler(String protocol) {
                            Log.d("amdmlm", "'" + protocol + "'");
                            // Only the icy protocol gets the Shoutcast handler; returning null
                            // leaves http and other protocols to Java's default handlers.
                            if ("icy".equals(protocol)) {
                                return new IcyURLStreamHandler();
                            }
                            return null;
                        }
                    }

            );
        } catch (Throwable t) {
            Log.w("amdmlm", "" + t);
        }

    }

    private void iniciarNotificacao(){
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        int icon = android.R.drawable.ic_media_play;
        long when = System.currentTimeMillis();

        // This Notification only carries the ticker text into the builder below, which then
        // replaces it.
        Notification notification = new Notification(icon, Inicio.contexto.getResources().getText(R.string.recebendo_audio), when);
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        Context context = getApplicationContext();
        CharSequence contentTitle = "Radio Love";
        CharSequence contentText = "A sua trilha sonora!";
        if(Inicio.contexto != null){
            contentText = Inicio.contexto.getResources().getString(R.string.slogan);
        }
        Intent notificationIntent = new Intent(this, Inicio.class);
        // Single-top combined with clear-top brings an existing Inicio to the front instead of
        // stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new NotificationCompat.Builder(context)
                .setSmallIcon(icon).setTicker(notification.tickerText).setWhen(when)
                .setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(contentIntent).setOngoing(true).build();

        // After notify, startForeground ties the same notification to the service, which stays in
        // the foreground until pararNotificacao.
        mNotificationManager.notify(ID_NOTIFICACAO, notification);
        startForeground(ID_NOTIFICACAO, notification);

    }

    private void pararNotificacao(){
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        mNotificationManager.cancel(ID_NOTIFICACAO);
        // A foreground service's notification stays until the service leaves the foreground.
        stopForeground(true);

    }

    @Override
    public void setTextViewNomeMusica(TextView txNomeMusica) {
        this.txMusica = txNomeMusica;
    }

    @Override
    public void setTextViewNomeRadio( TextView txNomeRadio ) {
        // Shows the name stored by onStartCommand; if no start intent carried it, the view gets
        // null text.
        this.txNomeRadio = txNomeRadio;
        if( this.txNomeRadio != null ) {
            this.txNomeRadio.setText(nomeRadio);
            this.txNomeRadio.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void enableBotaoPause( ImageButton btnPause ) {
        // The pause icon means playback is on, hence estaAtivo is true; enableBotaoPlay does the
        // reverse.
        btnPause.setBackgroundResource(R.drawable.pause);
        BOTAO_SELECIONADO = R.drawable.pause;
        estaAtivo = true;
    }

    @Override
    public void enableBotaoPlay( ImageButton btnPlay) {
        btnPlay.setBackgroundResource(R.drawable.play);
        BOTAO_SELECIONADO = R.drawable.play;
        estaAtivo = false;
    }

    @Override
    public void setArteAlbum( SimpleDraweeView arteAlbum ) {
        // The parameter is the view, not the ArteAlbum field with the same name; it is kept so
        // later song titles can update it, and meanwhile it shows the station art from the start
        // intent.
        this.arteAlbumView = arteAlbum;
        if( urlArte != null) {
            arteAlbum.setImageURI( Uri.parse( urlArte ) );
        }
    }

    /**
     * Binder returned to clients on bind; it exposes this service only through the
     * ControleListener interface.
     */
    public class Controller extends Binder{

        public ControleListener getControleListener(){
            return ServicoFM.this;
        }

    }
}

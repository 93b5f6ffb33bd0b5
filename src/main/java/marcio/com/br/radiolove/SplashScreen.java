/*
 * Shows the logo with a short animation while a background task makes sure the default station is
 * among the favorites and loads it as the current Radio, then opens CurtirPaginaActivity and
 * closes itself.
 */
package marcio.com.br.radiolove;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import marcio.com.br.radiolove.extras.Favoritos;

public class SplashScreen extends Activity {
    private ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // View.animate needs API 12; the three calls share one animator, so the fade and both
        // scales run together over 1200 ms.
        if (Build.VERSION.SDK_INT >= 12) {
            logo = (ImageView) findViewById(R.id.logo);
            logo.setAlpha(0f);
            logo.animate().alpha(1f).setDuration(1200);
            logo.animate().scaleX(1.1f).setDuration(1200);
            logo.animate().scaleY(1.1f).setDuration(1200);
        }

        carregar();

    }

    private void carregar(){
        // Registra a radio padrao nos favoritos e segue para a proxima tela
        AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground( Void... params ) {
                try {

                    // The station is checked by name, so it is added only once across launches.
                    if( !Favoritos.verificarFavorito(SplashScreen.this, "Radio Love") ){
                        Favoritos.addFavoritos(
                                SplashScreen.this,
                                "Radio Love",
                                "64",
                                "http://203.0.113.10:8182",
                                null,
                                Radio.FORMATO_MP3
                        );
                    }

                    // Sets the same values as the favorite on the Radio singleton, whose setters
                    // chain.
                    Radio
                            .getInstancia()
                            .setNome("Radio Love")
                            .setBitrate("64")
                            .setUrlArte(null)
                            .setUrlStream("http://203.0.113.10:8182")
                            .setFormato(Radio.FORMATO_MP3);

                    // Keeps the splash up at least as long as the logo animation, on top of the
                    // time the favorites work took.
                    Thread.sleep( 1200 );

                } catch( InterruptedException e ) {}
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute( aVoid );

                Intent i = new Intent( SplashScreen.this, CurtirPaginaActivity.class );
                startActivity(i);
                // finish removes the splash from the back stack, so pressing back does not return
                // to it.
                finish();

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

        };

        // Executa a tarefa sobre thread pool de AsyncTasks se Android 3+
        if( Build.VERSION.SDK_INT >= 11 )
            tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else tarefa.execute();

    }
}

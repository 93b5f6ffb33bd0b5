/*
 * Main screen: a toolbar, three tabbed pages in a ViewPager, and a sleep timer. The activity
 * publishes itself in the static contexto, which other classes use for resources, toasts and
 * finding the pager. The sleep timer takes a duration from a dialog and counts down in a text
 * view. When it ends, it reaches the home page fragment through the pager adapter and stops the
 * radio service.
 */
package marcio.com.br.radiolove;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;

import marcio.com.br.radiolove.adaptadores.ViewPagerAdapter;
import marcio.com.br.radiolove.extras.GAnalytics;
import marcio.com.br.radiolove.extras.SlidingTabLayout;
import marcio.com.br.radiolove.extras.SobreActivity;

public class Inicio extends ActionBarActivity {

    private SlidingTabLayout tabs;
    private ViewPager paginas;
    private Toolbar mToolBar;
    private String titulos[] = new String[3];
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Set in onCreate; because it is static, code outside this activity reads resources and finds
     * views through it.
     */
    public static Activity contexto;
    private TextView displayHora;
    private CountDownTimer contador;
    /**
     * Labels of the sleep dialog. acaoTimer's switch maps each index to minutes, so both lists
     * must keep the same order.
     */
    String tempo[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresco must be initialized before setContentView inflates layouts that contain its image
        // views.
        Fresco.initialize(this);

        titulos[0] = getResources().getString(R.string.aba_home);
        titulos[1] = getResources().getString(R.string.aba_favoritos);
        titulos[2] = getResources().getString(R.string.aba_estacoes);

        setContentView(R.layout.activity_inicio);
        contexto = this;

        displayHora = (TextView) findViewById(R.id.txt_tempo);

        mToolBar = (Toolbar) findViewById(R.id.tb_main);
        ImageView logo_toolbar = (ImageView) findViewById(R.id.logo);
        logo_toolbar.setImageResource(R.drawable.logo_titulo);
        mToolBar.setTitle("");
        setSupportActionBar(mToolBar);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), titulos);
        paginas = (ViewPager) findViewById(R.id.paginas);
        paginas.setAdapter(viewPagerAdapter);

        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.azul);
            }
        });
        tabs.setViewPager(paginas);
        // With three pages, keeping two off screen keeps every page created while another one is
        // shown.
        paginas.setOffscreenPageLimit(2);

        GAnalytics.getInstancia(contexto).iniciar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_inicio, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent i = new Intent(this, SobreActivity.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (id == R.id.action_sleep) {
            mostrarOpcoesSleep();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the radio service runs, Back sends the task to the background instead of
        // finishing, so playback keeps going.
        if(ServicoFM.estaAtivo){
            moveTaskToBack(true);
        }else{
            finish();
        }
    }

    private void mostrarOpcoesSleep(){
        tempo = new String[]{"5 Min", "10 Min", "15 Min", "20 Min", "25 Min", "30 Min", "45 Min",
                "1 Hora", "1 Hora e 15 Min", "1 Hora e 30 Min", "1 Hora e 45 Min", "2 Horas"};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Selecione o tempo para encerrar o app");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, tempo);
        alert.setNegativeButton("Cancelar", null);
        // A choice starts the timer only when the service is running; otherwise there is nothing
        // to stop.
        alert.setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                if(ServicoFM.estaAtivo){
                    acaoTimer(i);
                }else{
                    Toast.makeText(Inicio.this, "O Player não está em execução", Toast.LENGTH_LONG).show();
                }
            }
        });
        alert.show();
    }

    /**
     * Turns the chosen index into minutes, then into milliseconds: index 8 gives 75 minutes, which
     * is 4,500,000 ms. Any earlier countdown is cancelled first, so only one timer can end the
     * app.
     */
    private void acaoTimer(int i){
        displayHora.setVisibility(View.VISIBLE);
        int tempo = 0;
        switch (i){
            case 0:
                tempo = 5;
                break;
            case 1:
                tempo = 10;
                break;
            case 2:
                tempo = 15;
                break;
            case 3:
                tempo = 20;
                break;
            case 4:
                tempo = 25;
                break;
            case 5:
                tempo = 30;
                break;
            case 6:
                tempo = 45;
                break;
            case 7:
                tempo = 60;
                break;
            case 8:
                tempo = 75;
                break;
            case 9:
                tempo = 90;
                break;
            case 10:
                tempo = 105;
                break;
            case 11:
                tempo = 120;
                break;
        }

        // Held in an int: the largest choice, 120 minutes, is 7,200,000 ms, well inside its range.
        tempo = tempo*60000;

        if(contador != null){
            contador.cancel();
        }

        contador = new CountDownTimer(tempo, 1000) {
            @Override
            public void onTick(long tempoRestante) {
                long s = tempoRestante / 1000;
                int minutos = (int)s / 60;
                int segundos = (int)s % 60;
                displayHora .setText(String.format("%d:%02d", minutos, segundos));
                Log.e("amdmlm", String.format("%d:%02d", minutos, segundos));
            }

            @Override
            public void onFinish() {
                displayHora.setVisibility(View.GONE);
                ViewPager pager = (ViewPager) contexto.findViewById(R.id.paginas);
                InicioFragment home = (InicioFragment) pager.getAdapter().instantiateItem(pager, 0);
                if(ServicoFM.estaAtivo){
                    Intent intent = new Intent(Inicio.this, ServicoFM.class);
                    home.pararServico(intent);
                }
            }
        };
        contador.start();
        // this.tempo is the label array field; inside this method it is shadowed by the local int,
        // so the toast shows the chosen label.
        Toast.makeText(this, "Desligando app em "+ this.tempo[i], Toast.LENGTH_LONG).show();
    }
}

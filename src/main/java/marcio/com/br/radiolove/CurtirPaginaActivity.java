/*
 * Gate screen shown before the main Inicio activity that asks the user to log in to Facebook and
 * like a page. onCreate wires the views, registers the login callback, then calls
 * refreshButtonsState, which either forwards to Inicio or shows the login button or the LikeView.
 * A usage counter file and two true/false flag files in internal storage decide when the screen is
 * skipped, and the counter is bumped on each refresh until it reaches NUMERO_USO. The like result
 * arrives through onActivityResult, which also forwards every result to the CallbackManager so
 * that login callbacks fire.
 */
package marcio.com.br.radiolove;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.LikeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Scanner;

public class CurtirPaginaActivity extends Activity implements View.OnClickListener {

    /**
     * Name of a flag file in getFilesDir() holding "true" or "false"; refreshButtonsState writes
     * it while logged in whenever the other flag file is absent.
     */
    private static final String NAO_HA_APP_FACE_INSTALADO = "arquivo_curtida";
    /**
     * Name of the flag file that records the outcome of the like dialog in onActivityResult; when
     * it reads true, a logged-in refresh goes straight to Inicio.
     */
    private static final String HA_APP_FACE_INSTALADO = "arquivo_curtida2";
    /**
     * Cap for the contador_uso counter: contador returns true on the first three calls (stored 0,
     * 1, 2 become 1, 2, 3) and false from then on.
     */
    private static final int NUMERO_USO = 3;
    private LinearLayout btnLoginToLike;
    private LikeView likeView;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK must be initialised before the layout, which contains a LikeView, is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.activity_curtir_pagina);

        // Order matters: the views and the callback manager must exist before refreshButtonsState
        // touches them, and that call may already finish the activity here.
        initInstances();
        initCallbackManager();
        refreshButtonsState();
        getHashKey();
    }

    private void initInstances() {
        btnLoginToLike = (LinearLayout) findViewById(R.id.btnLoginToLike);
        likeView = (LikeView) findViewById(R.id.likeView);

        // Page whose like state the LikeView shows and toggles; it is set as ObjectType.PAGE
        // below.
        String facebookPage = "https://www.facebook.com/Example-Radio-000000000000000";

        likeView.setLikeViewStyle(LikeView.Style.STANDARD);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        btnLoginToLike.setOnClickListener(this);
        likeView.setObjectIdAndType(
                facebookPage,
                LikeView.ObjectType.PAGE);

    }

    @Override
    public void onClick(View v) {
        // Starts Facebook login asking only for public_profile; the result returns through
        // onActivityResult into callbackManager, and onSuccess then re-runs refreshButtonsState.
        LoginManager.getInstance().logInWithReadPermissions(CurtirPaginaActivity.this, Arrays.asList("public_profile"));


    }

    private void initCallbackManager() {
        // Must be created before any login starts, since onActivityResult hands every result to
        // it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        refreshButtonsState();
                    }

                    // Cancel and error change nothing, so the login button stays visible for
                    // another try.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                });
    }

    private void refreshButtonsState() {
        // Not logged in: each call still bumps the counter, and while it is under NUMERO_USO
        // Inicio is started and this activity finished; the method then goes on to set visibility
        // because this branch has no return.
        if(!isLoggedIn())
        {
            if (contador(CurtirPaginaActivity.NUMERO_USO))
            {
                Intent i = new Intent(CurtirPaginaActivity.this, Inicio.class);
                startActivity(i);
                finish();
            }
            // The logged-out state shows the login button and hides the LikeView.
            btnLoginToLike.setVisibility(View.VISIBLE);
            likeView.setVisibility(View.GONE);
        }

        else
        {
            // Logged in: the counter is checked first, so for the first uses Inicio opens
            // regardless of the like flags, and the return skips the rest.
            if (contador(CurtirPaginaActivity.NUMERO_USO)) {
                Intent i = new Intent(CurtirPaginaActivity.this, Inicio.class);
                startActivity(i);
                finish();
                return;
            }
            else if(lerCurtida(CurtirPaginaActivity.HA_APP_FACE_INSTALADO))
            {
                // Reached once the counter is used up: a stored true from the like dialog sends
                // the user on to Inicio.
                Intent i = new Intent(CurtirPaginaActivity.this, Inicio.class);
                startActivity(i);
                finish();
            }
            // This file exists only after a like-dialog result was recorded; while it is absent,
            // the other flag is used instead.
            File arquivoCurtidaAppInstalado = new File(getFilesDir(), CurtirPaginaActivity.HA_APP_FACE_INSTALADO);
            if(!arquivoCurtidaAppInstalado.exists())
            {
                // A true left by an earlier refresh closes the screen through fechar; the flag is
                // then set to true, so from the second pass in this branch onward the screen is
                // left.
                if(lerCurtida(CurtirPaginaActivity.NAO_HA_APP_FACE_INSTALADO)) fechar();
                gravarCurtida(true, CurtirPaginaActivity.NAO_HA_APP_FACE_INSTALADO);

            }
            btnLoginToLike.setVisibility(View.GONE);
            likeView.setVisibility(View.VISIBLE);
            if(!arquivoCurtidaAppInstalado.exists()) gravarCurtida(true, CurtirPaginaActivity.NAO_HA_APP_FACE_INSTALADO);
        }
    }

    public boolean isLoggedIn() {
        // Logged in means the SDK holds a current access token.
        return AccessToken.getCurrentAccessToken() != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful like-dialog results are handled here; the protocol action extra
        // identifies them.
        if (resultCode == Activity.RESULT_OK && "com.facebook.platform.action.request.LIKE_DIALOG".equals(
                data.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"))) {
            Bundle extras = data.getExtras();
            Bundle results = extras.getBundle("com.facebook.platform.protocol.RESULT_ARGS");
            if (results != null) {
                // Reads object_is_liked from RESULT_ARGS: true closes the screen, and either way
                // the value is stored in the like-dialog flag file for later refreshes.
                boolean curtiu = results.getBoolean("object_is_liked");
                if(curtiu) fechar();
                gravarCurtida(curtiu,CurtirPaginaActivity.HA_APP_FACE_INSTALADO);

            }
        }
        // Forwarded for every result so the LoginManager callback registered in
        // initCallbackManager receives login outcomes.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Public and taking a View so that it can be bound as an onClick handler from the layout.
     */
    public void fecharPagina(View view)
    {
        fechar();
    }

    private void fechar()
    {
        finish();
        // The fade transition is applied right after finish so that it animates leaving this
        // screen; Inicio is then started.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Intent i = new Intent(CurtirPaginaActivity.this, Inicio.class);
        startActivity(i);
    }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate of this package, the key hash form
     * that Facebook login setup uses; nothing is returned or stored.
     */
    private void getHashKey()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "marcio.com.br.radiolove",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("amdmlm", "Hash: "+Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("amdmlm", e.getLocalizedMessage());

        } catch (NoSuchAlgorithmException e) {
            Log.e("amdmlm", e.getLocalizedMessage());

        }
    }

    /**
     * Counter persisted as a decimal integer in contador_uso: created with 0 when missing, then
     * incremented and rewritten while below numeroUso, returning true only on those calls. An
     * empty file or an IOException yields false without changing it.
     */
    private boolean contador(int numeroUso) {
        File arquivo = new File(getFilesDir(), "contador_uso");
        FileOutputStream fos;
        PrintStream ps;
        try {
            if (!arquivo.exists()) {
                arquivo.createNewFile();
                fos = new FileOutputStream(arquivo);
                ps = new PrintStream(fos);
                ps.print(0);
                ps.close();
                fos.close();
            }

            Scanner ler = new Scanner(new FileInputStream(arquivo));
            boolean retorno = false;
            if (ler.hasNext()) {
                int numero = ler.nextInt();
                if (numero < numeroUso) {
                    fos = new FileOutputStream(arquivo);
                    ps = new PrintStream(fos);
                    numero++;
                    ps.print(numero);
                    ps.close();
                    fos.close();
                    retorno = true;
                }
            }
            ler.close();
            return retorno;

        } catch (IOException e) {
            Log.e("amdmlm", e.getLocalizedMessage());
            return false;

        }
    }

    /**
     * Overwrites file nome with "true" or "false", creating it when missing; IO failures are only
     * logged.
     */
    private void gravarCurtida(boolean b, String nome)
    {
        File arquivo = new File(getFilesDir(), nome);
        FileWriter fw;
        try {
            if (!arquivo.exists()) {
                arquivo.createNewFile();
            }
            fw = new FileWriter(arquivo);
            fw.write(b + "");
            fw.close();
        }
        catch (IOException e) {
            Log.e("amdmlm", e.getLocalizedMessage());
        }
    }

    /**
     * Reads the first token of nome as a boolean; a missing or empty file, or an IOException,
     * reads as false.
     */
    private boolean lerCurtida(String nome)
    {
        File arquivo = new File(getFilesDir(), nome);
        FileInputStream fin;
        try {
            if (arquivo.exists()) {
                fin = new FileInputStream(arquivo);
                Scanner ler = new Scanner(fin);
                if (ler.hasNext())
                {
                    boolean curtida = ler.nextBoolean();
                    ler.close();
                    return curtida;
                }
                ler.close();
            }
        }
        catch (IOException e) {
            Log.e("amdmlm", e.getLocalizedMessage());
        }
        return false;
    }



}

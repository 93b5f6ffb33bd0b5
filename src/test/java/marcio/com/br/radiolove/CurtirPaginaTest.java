/*
 * Checks the gate activity that opens before Inicio: the first three launches go straight on, and
 * from the fourth the gate shows a login button, or a like view when a token is set, until a like
 * is recorded. The gate's use count carries over from one activity instance to the next within a
 * test, as the repeated usar calls show, so the order of calls matters. usar and proximaEhInicio
 * pop started intents from the application shadow, asserting that Inicio was started exactly once
 * or not at all.
 */
package marcio.com.br.radiolove;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import marcio.com.br.radiolove.extras.SobreActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurtirPaginaTest {

    private final Anfitriao app = (Anfitriao) RuntimeEnvironment.getApplication();

    @After
    public void sair() {
        // Clears the token set by the logged-in test so the next test starts logged out.
        AccessToken.setCurrentAccessToken(null);
    }

    /** One use of the gate: whether it went on to Inicio, starting it once. */
    private CurtirPaginaActivity usar(boolean seguiu) {
        CurtirPaginaActivity gate = Robolectric.buildActivity(CurtirPaginaActivity.class).setup().get();
        // The gate finishes itself exactly when it lets the user through.
        assertEquals(seguiu, gate.isFinishing());
        proximaEhInicio(seguiu);
        return gate;
    }

    private void proximaEhInicio(boolean seguiu) {
        Intent proxima = shadowOf(app).getNextStartedActivity();
        assertEquals(seguiu ? Inicio.class.getName() : null,
                proxima == null ? null : proxima.getComponent().getClassName());
        // A second queued intent would mean Inicio was started twice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tresUsosLivresDepoisLoginOuFechar() {
        for (int i = 0; i < 3; i++) usar(true);
        CurtirPaginaActivity gate = usar(false);
        assertEquals(View.VISIBLE, gate.findViewById(R.id.btnLoginToLike).getVisibility());
        assertEquals(View.GONE, gate.findViewById(R.id.likeView).getVisibility());

        gate.findViewById(R.id.btnLoginToLike).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", login.getComponent().getClassName());

        // Calling the close handler directly, with no view, still lets the user through without a
        // login.
        gate.fecharPagina(null);
        assertTrue(gate.isFinishing());
        proximaEhInicio(true);
    }

    private static Intent curtida(boolean curtiu) {
        Bundle resultado = new Bundle();
        // The extras mimic a like dialog's result as the SDK reads it; the boolean under
        // object_is_liked is the outcome.
        resultado.putBoolean("object_is_liked", curtiu);
        return new Intent()
                .putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", "com.facebook.platform.action.request.LIKE_DIALOG")
                .putExtra("com.facebook.platform.protocol.RESULT_ARGS", resultado);
    }

    @Test
    public void logadoMostraCurtirELembraOResultado() {
        FacebookSdk.sdkInitialize(app);
        // With a current token set, the gate shows the like view instead of the login button.
        AccessToken.setCurrentAccessToken(new AccessToken("teste", FacebookSdk.getApplicationId(), "1",
                Collections.singleton("public_profile"), null, null, null, null));
        for (int i = 0; i < 3; i++) usar(true);

        // A like that was refused is remembered: the gate stays.
        CurtirPaginaActivity gate = usar(false);
        assertEquals(View.VISIBLE, gate.findViewById(R.id.likeView).getVisibility());
        assertEquals(View.GONE, gate.findViewById(R.id.btnLoginToLike).getVisibility());
        shadowOf(gate).callOnActivityResult(1, Activity.RESULT_OK, curtida(false));
        assertFalse(gate.isFinishing());
        usar(false);

        // A like goes on to Inicio, and later uses pass.
        gate = usar(false);
        shadowOf(gate).callOnActivityResult(1, Activity.RESULT_OK, curtida(true));
        assertTrue(gate.isFinishing());
        proximaEhInicio(true);
        usar(true);
    }

    @Test
    public void menuSobreAbreATelaSobre() {
        Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
        // action_settings is the menu item that leads to the About screen.
        shadowOf(inicio).clickMenuItem(R.id.action_settings);
        assertEquals(SobreActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

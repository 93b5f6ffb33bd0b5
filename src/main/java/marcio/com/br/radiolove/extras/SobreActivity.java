/*
 * Shows the activity_sobre layout and nothing else; it holds no state and reads no extras from its
 * intent.
 */
package marcio.com.br.radiolove.extras;

import android.app.Activity;
import android.os.Bundle;

import marcio.com.br.radiolove.R;

/**
 * The About screen: the app's name and slogan.
 */
public class SobreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sobre);
    }
}

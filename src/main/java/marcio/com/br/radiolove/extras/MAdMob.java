/*
 * Keeps a single holder of one view for the whole process and loads a banner ad into that view's
 * adView each time iniciar is called.
 */
package marcio.com.br.radiolove.extras;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import marcio.com.br.radiolove.R;

public class MAdMob {
    private static MAdMob instancia;
    private View view;

    /**
     * The first caller's view is kept, and later ones are ignored.
     */
    public static MAdMob getInstancia(View view) {
        if (instancia == null) {
            instancia = new MAdMob(view);
        }
        return instancia;
    }

    private MAdMob(View view) {
        this.view = view;
    }

    /**
     * Loads an ad request into the banner of the kept view (its size and ad unit id are set in
     * inicio_fragment).
     */
    public void iniciar() {
        // The kept view must contain adView; otherwise findViewById returns null and the loadAd
        // call throws.
        AdView banner = (AdView) view.findViewById(R.id.adView);
        banner.loadAd(new AdRequest.Builder().build());
    }
}

/*
 * Wraps Google Analytics setup behind a lazily created singleton: getInstancia stores the context,
 * and iniciar creates and configures the static tracker.
 */
package marcio.com.br.radiolove.extras;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GAnalytics {
    private static GAnalytics instancia;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    private Context contexto;

    /**
     * The context from the first call is kept, and contexts passed on later calls are ignored.
     */
    public static GAnalytics getInstancia(Context contexto) {
        if (instancia == null) {
            instancia = new GAnalytics(contexto);
        }
        return instancia;
    }

    private GAnalytics(Context contexto) {
        this.contexto = contexto;
    }

    public void iniciar() {
        analytics = GoogleAnalytics.getInstance(contexto);
        // Stored hits are dispatched every 1800 seconds, that is, every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

}

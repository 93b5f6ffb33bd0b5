/*
 * setViewPager builds one bold, centred TextView per adapter page inside a single horizontal
 * LinearLayout and registers a page listener that records the current position and swipe fraction.
 * onDraw reads those two fields to paint the indicator under the right tabs, so posicao and
 * deslocamento are the only state the listener and the drawing share. setDistributeEvenly has to
 * be called before setViewPager, since each tab's layout params are chosen while the tabs are
 * built.
 */
package marcio.com.br.radiolove.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page of a ViewPager and titled by the adapter's page titles. Tapping a
 * tab shows its page, and an indicator in the colorizer's colour marks the current page and
 * follows the pager while it is swiped.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final LinearLayout faixa;
    private final Paint tinta = new Paint();
    /**
     * Pixels per dp, used to turn the 16 dp tab padding and the 3 dp indicator height into pixels.
     */
    private final float densidade;
    private ViewPager pager;
    private TabColorizer colorizer;
    private boolean distribuir;
    private int posicao;
    private float deslocamento;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        densidade = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets evenly distributed tabs, with zero width and weight 1, stretch
        // across the full width instead of collapsing.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator would never be painted.
        setWillNotDraw(false);
        faixa = new LinearLayout(context);
        addView(faixa, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setDistributeEvenly(boolean distribuir) {
        this.distribuir = distribuir;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clearing first lets a pager be set again without doubling the tabs.
        faixa.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView aba = new TextView(getContext());
            aba.setText(adapter.getPageTitle(i));
            aba.setGravity(Gravity.CENTER);
            aba.setTypeface(Typeface.DEFAULT_BOLD);
            int margem = (int) (16 * densidade);
            aba.setPadding(margem, margem, margem, margem);
            final int pagina = i;
            aba.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(pagina);
                }
            });
            faixa.addView(aba, distribuir
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Starting from the pager's current page keeps the indicator right before any scroll event
        // arrives.
        posicao = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                posicao = position;
                deslocamento = positionOffset;
                View aba = faixa.getChildAt(position);
                // Scrolls the strip so the tab being left sits at its left edge.
                if (aba != null) smoothScrollTo(aba.getLeft(), 0);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                posicao = position;
                deslocamento = 0f;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View aba = faixa.getChildAt(posicao);
        if (aba == null) return;
        float esquerda = aba.getLeft(), direita = aba.getRight();
        View proxima = faixa.getChildAt(posicao + 1);
        if (deslocamento > 0f && proxima != null) {
            // Interpolates between the current and next tab: with tab 0 at 0 to 100 px, tab 1 at
            // 100 to 250 px and an offset of 0.5, the bar spans 50 to 175.
            esquerda += (proxima.getLeft() - esquerda) * deslocamento;
            direita += (proxima.getRight() - direita) * deslocamento;
        }
        // Without a colorizer the bar is opaque black.
        tinta.setColor(colorizer != null ? colorizer.getIndicatorColor(posicao) : 0xFF000000);
        canvas.drawRect(esquerda, getHeight() - 3 * densidade, direita, getHeight(), tinta);
    }
}

/*
 * Keeps its own page counter and the list size at the last request, so a subclass only has to
 * fetch rows and append them.
 */
package marcio.com.br.radiolove.extras;

import android.widget.AbsListView;

/**
 * Asks for the next page through onLoadMore when the user scrolls near the end of the list: once
 * per new page, never while the list is empty, and not again until the pending page has arrived.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    // How many rows may remain below the visible ones before the next page is asked for.
    private int limiteVisivel = 2;
    private int paginaAtual = 0;
    private int totalAnterior = 0;
    private boolean carregando = false;

    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int primeiroVisivel, int quantidadeVisivel, int totalItens) {
        if (totalItens == 0) return;
        // A bigger list means the requested page arrived, so the counter advances and a new
        // request is allowed.
        if (carregando && totalItens > totalAnterior) {
            carregando = false;
            totalAnterior = totalItens;
            paginaAtual++;
        }
        // With 10 rows and rows 3 to 8 visible, 3 + 6 + 2 = 11 >= 10, so page 1 is asked for; if
        // onLoadMore returns false the flag stays clear and the same page is asked for again on
        // the next scroll.
        if (!carregando && primeiroVisivel + quantidadeVisivel + limiteVisivel >= totalItens) {
            totalAnterior = totalItens;
            carregando = onLoadMore(paginaAtual + 1, totalItens);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}

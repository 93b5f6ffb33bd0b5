/*
 * Supplies the pager's pages: getItem builds a new fragment for a position, and the title array
 * gives both the page count and each tab's text, so the array's length decides how many pages
 * exist.
 */
package marcio.com.br.radiolove.adaptadores;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import marcio.com.br.radiolove.EstacoesFragment;
import marcio.com.br.radiolove.FavoritosFragment;
import marcio.com.br.radiolove.InicioFragment;

/**
 * The three pages of Inicio: home, favourites and stations. FragmentPagerAdapter keeps each page
 * in the FragmentManager, so instantiateItem(pager, i) hands back the live fragment.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private String titulos[];

    public ViewPagerAdapter(FragmentManager fm, String titulos[]) {
        super(fm);
        this.titulos = titulos;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 are fixed; every other position, including any past the third title,
        // gets the stations page.
        switch (position) {
            case 0:
                return new InicioFragment();
            case 1:
                return new FavoritosFragment();
            default:
                return new EstacoesFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulos[position];
    }

    @Override
    public int getCount() {
        return titulos.length;
    }
}

/*
 * Reloads the favourites, but only after a first load.
 */
package com.belnedor.newzealand.fragment;

public class FragmentFavorite extends FragmentTopChart {
    public void refreshFavorites() {
        if (isLoaded()) loadData();
    }
}

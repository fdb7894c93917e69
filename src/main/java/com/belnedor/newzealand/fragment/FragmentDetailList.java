/*
 * Filters the full station list by genre or by search text, and reuses the list screen's loading,
 * binding and clicks.
 */
package com.belnedor.newzealand.fragment;

import com.belnedor.newzealand.DataManager;
import com.belnedor.newzealand.model.RadioModel;

import java.util.ArrayList;
import java.util.Locale;

/** Type 7: the stations of genre "cat_id"; type 8: those whose name or tags hold "search_data". */
public class FragmentDetailList extends FragmentTopChart {
    @Override
    protected ArrayList<RadioModel> readRadios(DataManager dataManager) {
        long genreId = requireArguments().getLong("cat_id");
        // Lowercasing both sides in the root locale makes the match case-insensitive; an empty
        // query matches every station.
        String query = requireArguments().getString("search_data", "").toLowerCase(Locale.ROOT);
        boolean search = requireArguments().getInt("type") == 8;
        ArrayList<RadioModel> list = new ArrayList<>();
        for (RadioModel radio : dataManager.getListRadios(2)) {
            if (search ? (radio.getName() + " " + radio.getTags()).toLowerCase(Locale.ROOT).contains(query)
                    : radio.getGenreId() == genreId) {
                list.add(radio);
            }
        }
        return list;
    }

    public void startSearch(String query) {
        // The query is written into the arguments so that readRadios reads it when loadData runs
        // again.
        requireArguments().putString("search_data", query);
        loadData();
    }
}

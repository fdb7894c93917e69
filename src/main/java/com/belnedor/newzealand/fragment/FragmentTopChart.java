/*
 * Loads a station list from DataManager, keeps a copy for display, and binds each row with its
 * name, artwork and a heart coloured by favourite state. Subclasses change only readRadios to
 * choose which stations appear; loading, binding and clicks stay here.
 */
package com.belnedor.newzealand.fragment;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.newzealand.DataManager;
import com.belnedor.newzealand.XMultiRadioMainActivity;
import com.belnedor.newzealand.model.RadioModel;
import com.belnedor.newzealand.ypylibs.fragment.YPYFragment;
import com.belnedor.newzealand.ypylibs.imageloader.GlideImageLoader;
import com.newzealandradio.online.R;

import java.util.ArrayList;

/** Stations of the list "type" names (2: all, 5: favourites); a tap plays, the heart toggles a favourite. */
public class FragmentTopChart extends YPYFragment {
    /**
     * This copy, not DataManager's list, is what the rows, indexOf and playRadio use.
     */
    protected ArrayList<RadioModel> radios = new ArrayList<>();

    protected ArrayList<RadioModel> readRadios(DataManager dataManager) {
        return dataManager.getListRadios(requireArguments().getInt("type"));
    }

    @Override
    protected void loadData() {
        // Copying matters for type 2, where DataManager returns its own shared list.
        radios = new ArrayList<>(readRadios(DataManager.getInstance(requireContext())));
        showItems(radios);
    }

    @Override
    protected void bindItem(Object item, ImageView image, TextView name, TextView heart) {
        RadioModel radio = (RadioModel) item;
        XMultiRadioMainActivity activity = (XMultiRadioMainActivity) requireActivity();
        name.setText(radio.getName());
        // The host's urlEndPoint is passed to the station to build the artwork address.
        GlideImageLoader.displayImage(activity, image, radio.getArtWork(activity.urlEndPoint), R.drawable.ic_rect_img_default);
        heart.setTextColor(radio.isFavorite() ? Color.RED : Color.GRAY);
        heart.setOnClickListener(v -> {
            boolean isAdd = !radio.isFavorite();
            // isAdd is read at tap time, not at binding; indexOf gives -1 for a station missing
            // from this copy.
            activity.notifyFavoriteChanged(radios.indexOf(radio), radio.getId(), isAdd);
            updateFavorite(radio.getId(), isAdd);
        });
    }

    @Override
    protected void onItemClick(Object item) {
        ((XMultiRadioMainActivity) requireActivity()).playRadio((RadioModel) item, radios);
    }

    public void updateFavorite(long id, boolean isAdd) {
        // Rebinds every row so each heart reads the current flag; id and isAdd are not used to
        // target a single row.
        if (recyclerView != null && recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
    }
}

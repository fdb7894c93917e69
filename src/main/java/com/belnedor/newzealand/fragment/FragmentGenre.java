/*
 * Lists the bundled genres by name, with a default picture and no heart. A tap hands the genre to
 * the multi-station screen's openGenre, and each load reads the list again from DataManager.
 */
package com.belnedor.newzealand.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.newzealand.DataManager;
import com.belnedor.newzealand.XMultiRadioMainActivity;
import com.belnedor.newzealand.model.GenreModel;
import com.belnedor.newzealand.ypylibs.fragment.YPYFragment;
import com.newzealandradio.online.R;

public class FragmentGenre extends YPYFragment {
    @Override
    protected void loadData() {
        showItems(DataManager.getInstance(requireContext()).getGenres());
    }

    @Override
    protected void bindItem(Object item, ImageView image, TextView name, TextView heart) {
        name.setText(((GenreModel) item).getName());
        image.setImageResource(R.drawable.ic_rect_img_default);
        // Genres cannot be favourites, so the heart view is removed from the layout.
        heart.setVisibility(View.GONE);
    }

    @Override
    protected void onItemClick(Object item) {
        ((XMultiRadioMainActivity) requireActivity()).openGenre((GenreModel) item);
    }
}

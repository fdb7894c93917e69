/*
 * Each theme's item shows its own gradient, which the activity's helper draws from the theme's
 * start and end colours.
 */
package com.belnedor.newzealand.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.newzealand.DataManager;
import com.belnedor.newzealand.XMultiRadioMainActivity;
import com.belnedor.newzealand.model.ThemeModel;
import com.belnedor.newzealand.ypylibs.fragment.YPYFragment;

import unnamed.AppUtils;

/** The bundled themes; a tap keeps the chosen one and applies it to the screen. */
public class FragmentTheme extends YPYFragment {
    @Override
    protected void loadData() {
        showItems(DataManager.getInstance(requireContext()).getThemes());
    }

    @Override
    protected void bindItem(Object item, ImageView image, TextView name, TextView heart) {
        ThemeModel theme = (ThemeModel) item;
        name.setText(theme.getName());
        image.setImageDrawable(((XMultiRadioMainActivity) requireActivity())
                .createGradientDrawable(theme.getStartColor(), 0, theme.getEndColor()));
        heart.setVisibility(View.GONE);
    }

    @Override
    protected void onItemClick(Object item) {
        ThemeModel theme = (ThemeModel) item;
        // The colours are stored first, so code that reads the stored colours during setupViews
        // sees the new pair.
        AppUtils.setThemeColors(requireContext(), theme.getStartColor(), theme.getEndColor());
        ((XMultiRadioMainActivity) requireActivity()).setupViews();
    }
}

/*
 * Gives list screens a lazy, once-per-view data load and a plain row adapter. loadWanted records
 * that a load was asked for, and loaded that loadData already ran for the current view;
 * startLoadData calls loadData at most once per view and only after onCreateView has set
 * recyclerView. Subclasses implement loadData and, when their data is ready, call showItems, which
 * binds each row through bindItem and sends row clicks to onItemClick.
 */
package com.belnedor.newzealand.ypylibs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.newzealandradio.online.R;

import java.util.List;

/**
 * A list screen: its data loads when it is first in its tab, when its tab is selected, or at once
 * outside the tabs ("is_tab" false). Each row shows an image, a name and a heart.
 */
public abstract class YPYFragment extends Fragment {
    /**
     * Set by setFirstInTab before the view exists, or by startLoadData; it outlives the view, so a
     * fragment once asked to load loads again when its view is rebuilt.
     */
    private boolean loadWanted;
    private boolean loaded;
    protected RecyclerView recyclerView;
    private TextView tvNoResult;

    public void setFirstInTab(boolean firstInTab) {
        loadWanted = firstInTab;
    }

    public String getScreenName() {
        return getArguments() != null ? getArguments().getString("name_screen") : null;
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        tvNoResult = view.findViewById(R.id.tv_no_result);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset for each new view: a rebuilt view starts empty, so loadData has to run again for
        // it.
        loaded = false;
        // Missing arguments count as outside the tabs, so such a fragment loads at once.
        if (loadWanted || getArguments() == null || !getArguments().getBoolean("is_tab")) startLoadData();
    }

    public void startLoadData() {
        loadWanted = true;
        // Before onCreateView, recyclerView is null, so an early call only records loadWanted and
        // onViewCreated does the load later.
        if (!loaded && recyclerView != null) {
            // Set before loadData runs so that a repeated call from inside loadData does not load
            // twice.
            loaded = true;
            loadData();
        }
    }

    protected boolean isLoaded() {
        return loaded;
    }

    protected abstract void loadData();

    protected abstract void bindItem(Object item, ImageView image, TextView name, TextView heart);

    protected abstract void onItemClick(Object item);

    protected void showItems(List<?> items) {
        // allow_show_no_data defaults to true, also when there are no arguments; e.g. an empty
        // list with the flag set to false keeps the no-result text hidden.
        boolean showNoData = getArguments() == null || getArguments().getBoolean("allow_show_no_data", true);
        tvNoResult.setVisibility(items.isEmpty() && showNoData ? View.VISIBLE : View.GONE);
        // Each call installs a new adapter that reads the given list directly rather than a copy.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
                // Anonymous subclass because ViewHolder is abstract; the row's views are looked up
                // again on every bind.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Object item = items.get(position);
                View row = holder.itemView;
                bindItem(item, row.findViewById(R.id.img), row.findViewById(R.id.tv_name), row.findViewById(R.id.btn_favorite));
                // Captures the item of this bind, so a recycled row's listener points at the item
                // it now shows.
                row.setOnClickListener(v -> onItemClick(item));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }
}

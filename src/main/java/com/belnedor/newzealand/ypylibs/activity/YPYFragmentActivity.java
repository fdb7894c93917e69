/*
 * Gives activities shared helpers and a hand-kept stack of detail fragments. showFragment adds a
 * fragment to a container, hides the one it covers and pushes it onto fragmentStack;
 * handleFragmentBackPressed pops it and re-shows the one below, while backToHome removes them all
 * at once. The stack survives re-creation by saving fragment tags in onSaveInstanceState and
 * finding them again in onCreate. onBackPressed tries the stack first, then exits either directly
 * or after a confirmation dialog depending on allowPressBackToExit, and the toolbar's home item
 * goes down the same path.
 */
package com.belnedor.newzealand.ypylibs.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belnedor.newzealand.ypylibs.fragment.YPYFragment;
import com.newzealandradio.online.R;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.SearchListener;

/**
 * Base activity: messages, dialogs, the toolbar, the keyboard, the search view and a stack of
 * detail fragments shown above the main content.
 */
public class YPYFragmentActivity extends AppCompatActivity {
    /**
     * Ordered bottom to top; the last entry is the visible detail fragment and supplies
     * getCurrentFragmentTag. Only showFragment pushes onto it, so fragments added by other means
     * take no part in back handling.
     */
    public ArrayList<Fragment> fragmentStack = new ArrayList<>();
    public SearchView searchView;
    public int homeIndicator = R.drawable.abc_ic_ab_back_material;
    /**
     * False by default, so back with nothing left to pop asks for confirmation before exiting.
     */
    private boolean allowPressBackToExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment manager restores the fragments but not this list, so it is rebuilt from the
        // saved tags in their saved order; a tag whose fragment is no longer found is skipped.
        ArrayList<String> tags = savedInstanceState != null ? savedInstanceState.getStringArrayList("fragment_stack") : null;
        if (tags != null) {
            for (String tag : tags) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) fragmentStack.add(fragment);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<String> tags = new ArrayList<>();
        // Tags go in stack order so that onCreate rebuilds the same order.
        for (Fragment fragment : fragmentStack) tags.add(fragment.getTag());
        outState.putStringArrayList("fragment_stack", tags);
    }

    protected void setupViews() {
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds but does not show a dialog that back and outside taps cannot dismiss; either button
     * closes it and runs its callback when one is given.
     */
    public AlertDialog createFullDialog(int iconId, int titleId, int positiveId, int negativeId, String message,
                                        ActionCallback positive, ActionCallback negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(titleId).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveId, (d, w) -> {
                    if (positive != null) positive.onAction();
                })
                .setNegativeButton(negativeId, (d, w) -> {
                    if (negative != null) negative.onAction();
                });
        // -1 is the no-icon marker; any other value is passed on as a drawable resource.
        if (iconId != -1) builder.setIcon(iconId);
        return builder.create();
    }

    /**
     * Only drops the references in fragmentStack; the fragments themselves stay in the fragment
     * manager.
     */
    public void cleanUp() {
        hideVirtualKeyboard();
        fragmentStack.clear();
    }

    public boolean finishWithCleanup() {
        cleanUp();
        finish();
        return true;
    }

    /**
     * Overridable exit hook; both the direct exit and the dialog's OK button in onBackPressed end
     * here.
     */
    public void onExitApp() {
        finishWithCleanup();
    }

    public void hideVirtualKeyboard() {
        View focus = getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void setUpToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installs the toolbar at most once: if an action bar already exists, or the layout has no
        // toolbar view, this does nothing.
        if (toolbar != null && getSupportActionBar() == null) setUpToolbar(toolbar);
    }

    /** 0 keeps the theme's primary colour. */
    public void setActionBarColor(int color) {
        // Does nothing without a support action bar; fully transparent black is also 0, so it
        // cannot be requested through this method.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color != 0 ? color
                    : ContextCompat.getColor(this, R.color.colorPrimary)));
        }
    }

    public void setActionBarTitle(int resId) {
        setActionBarTitleText(getString(resId));
    }

    public void setActionBarTitleText(String title) {
        // Ignored when there is no support action bar, e.g. before setupToolbar has installed one.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        if (getSupportActionBar() != null) getSupportActionBar().setHomeButtonEnabled(enabled);
    }

    /**
     * Call after the menu is inflated; itemId must name an existing item whose action view is a
     * SearchView, or the lookup or cast fails. Each callback returns true, so query events count
     * as handled and the item is allowed to expand and collapse.
     */
    public void setupSearchView(Menu menu, int itemId, SearchListener listener) {
        MenuItem item = menu.findItem(itemId);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onQuerySubmit(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listener.onQueryChange(newText);
                return true;
            }
        });
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                listener.onSearchExpand();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                listener.onSearchClose();
                return true;
            }
        });
    }

    /**
     * Covers whatever detail fragment is on top of the stack; with an empty stack nothing is
     * hidden and the new fragment is layered over the main content.
     */
    public void goToFragment(String tag, int containerId, String className, int transition, Bundle args) {
        showFragment(tag, containerId, className, getCurrentFragmentTag(), transition, args);
    }

    /**
     * Hides the named fragment instead of the stack top, and uses no transition.
     */
    public void goToFragmentFromTag(String tag, int containerId, String className, String backToTag, Bundle args) {
        showFragment(tag, containerId, className, backToTag, 0, args);
    }

    /**
     * className must name a Fragment class the fragment factory can build, by default one with a
     * no-argument constructor. commitNow applies the hide and add synchronously before the push,
     * so the stack never names a fragment the manager lacks; like any commitNow it throws
     * IllegalStateException after the state has been saved.
     */
    private void showFragment(String tag, int containerId, String className, String hideTag, int transition, Bundle args) {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 0 means no transition.
        if (transition != 0) transaction.setTransition(transition);
        Fragment hide = hideTag != null ? getSupportFragmentManager().findFragmentByTag(hideTag) : null;
        if (hide != null) transaction.hide(hide);
        transaction.add(containerId, fragment, tag).commitNow();
        fragmentStack.add(fragment);
    }

    /**
     * Null when no detail fragment is shown.
     */
    public String getCurrentFragmentTag() {
        return fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1).getTag();
    }

    /** Removes every detail fragment; false when none was shown. */
    public boolean backToHome() {
        if (fragmentStack.isEmpty()) return false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // One transaction removes every stacked fragment, so no fragment in between is briefly
        // re-shown.
        for (Fragment fragment : fragmentStack) transaction.remove(fragment);
        transaction.commitNow();
        fragmentStack.clear();
        return true;
    }

    public void setAllowPressBackToExit(boolean allow) {
        allowPressBackToExit = allow;
    }

    /** Closes the top detail fragment when another one lies beneath it. */
    public boolean handleFragmentBackPressed() {
        // With 0 or 1 entries nothing changes and false lets the caller fall through, so a lone
        // detail fragment is not closed here; e.g. a stack of 3 pops the third, shows the second
        // and leaves 2.
        if (fragmentStack.size() < 2) return false;
        Fragment top = fragmentStack.remove(fragmentStack.size() - 1);
        Fragment below = fragmentStack.get(fragmentStack.size() - 1);
        getSupportFragmentManager().beginTransaction().remove(top).show(below).commitNow();
        // The title comes from the revealed fragment's name_screen argument; a fragment that is
        // not a YPYFragment, or has no name, leaves the title as it is.
        String name = below instanceof YPYFragment ? ((YPYFragment) below).getScreenName() : null;
        if (name != null) setActionBarTitleText(name);
        return true;
    }

    /**
     * Subclass hook for back handling; true means the back press was consumed.
     */
    public boolean handleBackPressed() {
        return handleFragmentBackPressed();
    }

    /** The toolbar's up arrow does what the back key does. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Stack handling comes first; only when it declines does back lead to exit, while the
        // dialog's Cancel does nothing.
        if (handleBackPressed()) return;
        if (allowPressBackToExit) {
            onExitApp();
        } else {
            createFullDialog(-1, R.string.title_info, R.string.title_ok, R.string.title_cancel,
                    getString(R.string.info_exit), this::onExitApp, null).show();
        }
    }
}

package unnamed;

import android.view.View;

/** A hand-written view binding: the inflated layout's root. */
public interface ViewBindingBase {
    View getRoot();
}

/*
 * Callbacks for a search field as it opens, changes text, closes and submits.
 */
package unnamed;

public interface SearchListener {
    void onSearchExpand();

    void onQueryChange(String newText);

    void onSearchClose();

    void onQuerySubmit(String query);
}

/*
 * Host-activity callback through which a screen reports returning, tagged with a trigger string.
 */
package cat.torrot.torrotmuvi.view.fragments;

public interface onFragmentBackPressed {
    void onFragmentBackPressed(String trigger);
}

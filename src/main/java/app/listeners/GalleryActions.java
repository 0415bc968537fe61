package app.listeners;

/**
 * Taps on a gallery item, by its position in the list.
 */
public interface GalleryActions {

    void onItemSelected(int position);

    void onApplyItem(int position);

    void onPremiumItemLocked(int position);
}

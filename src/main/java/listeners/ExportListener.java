package listeners;

/**
 * A host that records the analytics events of its dialogs and fragments.
 */
public interface ExportListener {

    void logEvent(String name, String contentId, String category);

    default void trackEvent(String name, String contentId, String category) {
        logEvent(name, contentId, category);
    }
}

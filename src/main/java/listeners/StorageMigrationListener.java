package listeners;

/**
 * The host of the storage migration dialog.
 */
public interface StorageMigrationListener {

    void onReportIssue();

    void onMigrationFailed();

    void onMigrationContinue();
}

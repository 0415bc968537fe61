package app.listeners;

/**
 * Taps on a theme, by its position in the list.
 */
public interface ThemeActions {

    void onThemeSelected(int position);

    void onApplyTheme(int position);
}

/*
 * Single callback that receives the chosen BirthdayCardDesign when a theme is selected.
 */
package listeners;

import com.selvaria.app.models.BirthdayCardDesign;

public interface ThemeSelectedListener {

    void onThemeSelected(BirthdayCardDesign theme);
}

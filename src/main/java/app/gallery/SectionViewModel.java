package app.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.g0_2;
import androidx.lifecycle.s_2;

import app.function.Function;

public class SectionViewModel extends g0_2 {
    private s_2<Integer> sectionLiveData = new s_2<>();
    private LiveData<String> sectionTextLiveData = f0_2.a(sectionLiveData,
            new Function<Integer, String>() {
                @Override public String apply(Integer input) {
                    return "Hello world from section: " + input;
                }
            });

    /**
     * The mapped text follows this value, so 2 becomes "Hello world from section: 2".
     */
    public void setSection(int input) {
        sectionLiveData.l(input);
    }
}

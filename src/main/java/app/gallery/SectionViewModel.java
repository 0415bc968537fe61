/*
 * Holds the section number that GalleryFragment sets and maps it to a text LiveData.
 */
package app.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import androidx.arch.core.util.Function;

public class SectionViewModel extends ViewModel {
    private MutableLiveData<Integer> sectionLiveData = new MutableLiveData<>();
    /**
     * The mapping runs only while the text LiveData has an active observer; for example, section 2
     * yields "Hello world from section: 2".
     */
    private LiveData<String> sectionTextLiveData = Transformations.map(sectionLiveData,
            new Function<Integer, String>() {
                @Override public String apply(Integer input) {
                    return "Hello world from section: " + input;
                }
            });

    public void setSection(int input) {
        // setValue must be called on the main thread, as GalleryFragment does from onCreate.
        sectionLiveData.setValue(input);
    }
}

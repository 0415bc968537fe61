/*
 * Shows a list of themes read live from the realtime database. onCreateView builds the
 * RecyclerView and attaches a value listener to a query ordered by each theme's "position" child.
 * Each data change refills the kept list with published themes and sets a new adapter.
 * onDestroyView removes the listener. Tap callbacks arrive as positions into that same filtered
 * list.
 */
package app.themes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.selvaria.app.models.BirthdayCardDesign;

import java.util.ArrayList;

import app.adapters.ThemeAdapter;
import app.backup.DesignService;
import app.listeners.ThemeActions;
import listeners.ThemeSelectedListener;

/**
 * Lists the published themes of "themes_master" by position; applying one hands it to the host
 * activity, a {@link ThemeSelectedListener}.
 */
public class ThemesFragment extends Fragment implements ThemeActions {

    /**
     * Refilled on every snapshot. The adapter and onApplyTheme share this one list, so a tapped
     * position indexes the themes currently shown.
     */
    private final ArrayList<BirthdayCardDesign> themes = new ArrayList<>();
    private DatabaseReference themesRef;
    private ValueEventListener themesListener;
    private RecyclerView listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new RecyclerView(inflater.getContext());
        listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Kept as a field so onDestroyView can reach it along with the listener.
        themesRef = FirebaseDatabase.getInstance().getReference().child("themes_master");
        themesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                themes.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    BirthdayCardDesign design = child.getValue(BirthdayCardDesign.class);
                    // Null entries and themes whose published flag is false or missing are
                    // dropped; Boolean.TRUE.equals treats a null flag as unpublished.
                    if (design != null && Boolean.TRUE.equals(design.getPublished())) {
                        themes.add(design);
                    }
                }
                // The fragment may be detached when data arrives; the list is still refilled then,
                // but no adapter is set.
                Context context = getContext();
                if (context != null) {
                    // A new adapter is made on every change, with the paid-unlock state read at
                    // that moment.
                    listView.setAdapter(new ThemeAdapter(themes, context, ThemesFragment.this,
                            DesignService.getInstance().isPaidUnlocked(context), 0));
                }
            }

            // Errors are ignored, so the list last shown stays in place.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        // Children arrive sorted by their "position" child, which sets the order the filter keeps.
        themesRef.orderByChild("position").addValueEventListener(themesListener);
        return listView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the listener attached in onCreateView.
        themesRef.removeEventListener(themesListener);
        super.onDestroyView();
    }

    /** A tap on the picture only previews it; nothing to do here. */
    @Override
    public void onThemeSelected(int position) {
    }

    @Override
    public void onApplyTheme(int position) {
        // Only a host activity that implements ThemeSelectedListener receives the theme; otherwise
        // the tap does nothing. The position must fall within the current list.
        if (getActivity() instanceof ThemeSelectedListener) {
            ((ThemeSelectedListener) getActivity()).onThemeSelected(themes.get(position));
        }
    }
}

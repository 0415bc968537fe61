package com.google.firebase.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selvaria.app.models.BirthdayCardDesign;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseDatabaseTest {

    @Test
    public void valueListenerGetsSeededThemesOrderedByPosition() {
        List<String> names = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference().child("themes_master").orderByChild("position")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            BirthdayCardDesign design = child.getValue(BirthdayCardDesign.class);
                            names.add(design.getPosition() + " " + design.getThemeName());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("1 Classic", "2 Meadow", "3 Sunset"), names);
    }
}

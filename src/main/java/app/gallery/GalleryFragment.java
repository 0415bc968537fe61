/*
 * Fragment showing a two-column grid of catalog items of one section type, read live from the
 * "inapp_gallery" node of Firebase Realtime Database ordered by "position". loadGallery either
 * shows the offline views and retry button, or hides them, posts ShowLoadingEvent and subscribes
 * again. Each data change refills the list the adapter shares and posts HideProgressEvent. Adapter
 * callbacks turn a list position into EventBus events, plus analytics through the hosting
 * activity. A StatusSetting event on the bus triggers a reload, and the database listener is
 * removed in onDestroy.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.GalleryAdapter;
import app.backup.ConnectivityUtil;
import app.backup.DesignService;
import base.BaseFragment;
import listeners.ExportListener;
import app.listeners.GalleryActions;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import events.EventBus;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.selvaria.app.App;
import com.selvaria.app.R;
import com.selvaria.app.models.CatalogItem;
import com.selvaria.app.reactive.models.GalleryItem;
import com.selvaria.app.reactive.models.ImageSelectedEvent;
import com.selvaria.app.reactive.models.FullScreenImageEvent;
import com.selvaria.app.reactive.models.HideProgressEvent;
import com.selvaria.app.reactive.models.ShowLoadingEvent;
import com.selvaria.app.reactive.models.StatusSetting;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;

public class GalleryFragment extends BaseFragment implements GalleryActions, View.OnClickListener {

    private DatabaseReference database;
    private DatabaseReference galleryReference;
    private ValueEventListener galleryListener;
    /**
     * The adapter is built around this same list, so clearing and refilling it changes what the
     * grid shows once notifyDataSetChanged runs.
     */
    private ArrayList<CatalogItem> images;

    private GalleryAdapter adapter;
    private int sectionNumber = 0;
    /**
     * Only catalog items whose type equals this value, ignoring case, are kept; it also goes into
     * analytics names and posted GalleryItem events.
     */
    private String sectionType = "bg";

    private ExportListener exportListener;

    private MaterialButton retryButton;
    private MaterialTextView messageView;
    private MaterialTextView titleView;

    public static GalleryFragment newInstance(int sectionNumber, String type) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("section_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    public GalleryFragment() {}

    private void subscribeToGallery() {
        // A listener from an earlier load is detached before its reference is replaced.
        removeGalleryListener();
        galleryReference = database.child("inapp_gallery");
        galleryListener = new ValueEventListener() {
            @Override
            public void onDataChange(@Nullable DataSnapshot dataSnapshot) {
                // Clearing first makes each snapshot replace the list rather than append to it.
                // Child order follows the "position" ordering of the query.
                images.clear();
                for (DataSnapshot itemSnapshot : dataSnapshot.getChildren()) {
                    CatalogItem info = itemSnapshot.getValue(CatalogItem.class);
                    if (info != null && info.getType().equalsIgnoreCase(sectionType)) {
                        images.add(info);
                    }
                }
                // Paid unlock status is re-read on every data change, so an unlock takes effect on
                // the next snapshot.
                adapter.setPaidUnlocked(DesignService.getInstance().isPaidUnlocked(App.getAppContext()));
                adapter.notifyDataSetChanged();
                EventBus.getInstance().post(new HideProgressEvent());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On cancel only the progress indicator is hidden; the list keeps its last
                // contents.
                EventBus.getInstance().post(new HideProgressEvent());
            }
        };
        galleryReference.orderByChild("position").addValueEventListener(galleryListener);
    }

    /**
     * Receives every object posted to the bus on the main thread and acts only on StatusSetting.
     * Subscribed in onCreate, so it outlives view recreation; loadGallery's added check covers
     * events arriving without a view.
     */
    private void subscribeToEvents() {
        disposables.add(EventBus.getInstance().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventReceived));
    }

    /**
     * Shows the retry button and the no-internet title and message.
     */
    private void showContent() {
        if (!isAdded() || isRemoving()) return;
        retryButton.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }

    private void hideContent() {
        if (!isAdded() || isRemoving()) return;
        retryButton.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * Offline, the offline views appear and progress is hidden. Online, they are hidden, loading
     * is shown, and the database listener is replaced.
     */
    private void loadGallery() {
        if (!isAdded() || isRemoving()) return;
        if (!ConnectivityUtil.getInstance().isConnected(App.getAppContext())) {
            showContent();
            EventBus.getInstance().post(new HideProgressEvent());
        } else {
            hideContent();
            EventBus.getInstance().post(new ShowLoadingEvent());
            subscribeToGallery();
        }
    }

    private void onEventReceived(Object object) {
        if (object instanceof StatusSetting) {
            loadGallery();
        }
    }

    /**
     * GalleryActions implementation
     * */

    @Override
    public void onPremiumItemLocked(int imagePos) {
        // imagePos indexes the same list the adapter displays. The posted GalleryItem marks the
        // item as unpaid and carries its section type and position.
        CatalogItem image = images.get(imagePos);
        GalleryItem galleryImageItem = new GalleryItem();
        galleryImageItem.setItemType(sectionType);
        galleryImageItem.setPaidStatus(false);
        galleryImageItem.setPosition(imagePos);
        galleryImageItem.setGalleryImage(image);
        EventBus.getInstance().post(galleryImageItem);
    }

    @Override
    public void onApplyItem(int imagePos) {
        CatalogItem image = images.get(imagePos);
        ImageSelectedEvent galleryImageItem = new ImageSelectedEvent();
        galleryImageItem.setGalleryImage(image);
        EventBus.getInstance().post(galleryImageItem);
        if (exportListener != null) {
            // Names are built from the section type and item name. For example, type "bg" and name
            // "sunset" give "gallery_set_for_bg" and "gallery_thumb_set_sunset".
            exportListener.trackEvent("gallery_set_for_" + sectionType, "gallery_thumb_set_" + image.getName(),
                    "gallery_thumb_set_click");
        }
    }

    @Override
    public void onItemSelected(int thumbPos) {
        CatalogItem image = images.get(thumbPos);
        FullScreenImageEvent galleryImageItem = new FullScreenImageEvent();
        galleryImageItem.setGalleryImage(image);
        EventBus.getInstance().post(galleryImageItem);
        if (exportListener != null) {
            exportListener.trackEvent("gallery_thumb_clicked", "gallery_thumb_" + image.getName(),
                    "gallery_thumb_click");
        }
    }

    /**
     *
     * View Click Listener implementation
     * */

    @Override
    public void onClick(View v) {
        if (!isAdded() || isRemoving()) return;
        loadGallery();
    }

    /**
     *
     * Lifecycle methods
     *  */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = null;

        // If the context is not an Activity, activity stays null and casting null succeeds,
        // leaving exportListener null. The later null checks cover this case.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        try {
            exportListener = (ExportListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ExportListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SectionViewModel model = new ViewModelProvider(this).get(SectionViewModel.class);

        // We use getArguments to pass section number in newInstance method.
        this.sectionNumber = 1;
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, overriding the default of 1 whenever
            // arguments exist.
            this.sectionNumber = getArguments().getInt("section_number");
            this.sectionType = getArguments().getString("section_type");
        }

        model.setSection(this.sectionNumber);

        // The root reference is stored here; subscribeToGallery derives the "inapp_gallery" child
        // from it on each load.
        database = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();

        subscribeToEvents();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        RecyclerView listView = view.findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        listView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // A new list and adapter are made for each view, so the list field always matches the
        // current grid.
        images = new ArrayList<>();
        adapter = new GalleryAdapter(images, getContext(), this, sectionType,
                DesignService.getInstance().isPaidUnlocked(App.getAppContext()));
        listView.setAdapter(adapter);

        retryButton = view.findViewById(R.id.btn_view_retry);
        messageView = view.findViewById(R.id.msg_view_no_internet);
        titleView = view.findViewById(R.id.title_view_no_internet);
        retryButton.setOnClickListener(this);
        // Runs after the retry button and texts are bound, since both visibility methods touch
        // them.
        loadGallery();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeGalleryListener();

        //Hide activity indicator when the fragment is about to be destroyed.
        EventBus.getInstance().post(new HideProgressEvent());
    }

    /**
     * Detaches only the most recent listener; subscribeToGallery calls this before registering a
     * new one.
     */
    public void removeGalleryListener() {
        if (galleryReference != null) {
            galleryReference.removeEventListener(galleryListener);
        }
    }
}

/*
 * Shows catalog items as cards, each with a name, thumbnail, premium badge and an apply button
 * whose label depends on mode. Thumbnails live in Firebase Storage. The first bind of a position
 * asks for a download URL asynchronously and caches it in urlCache. Later binds load the cached
 * URL directly through Glide. Position and paid flag are stored as string tags on the views, and
 * the click handlers read them back to call GalleryActions. The apply button routes a paid item to
 * onPremiumItemLocked unless paidUnlocked is set.
 */
package app.adapters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvaria.app.R;
import com.selvaria.app.models.CatalogItem;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.listeners.GalleryActions;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private final GalleryActions listener;

    private final Context context;

    private final ArrayList<CatalogItem> items;

    /**
     * Changed by setPaidUnlocked and read only at click time, so a change affects the next click
     * without a rebind.
     */
    private boolean paidUnlocked;

    StorageReference storageRef;

    /**
     * Compared with "bg" ignoring case to pick the button label; any other value gives the
     * card-background label.
     */
    String mode;

    // download URLs already resolved, by position
    Map<Integer, String> urlCache = new HashMap<Integer, String>();

    /**
     * The items list is kept by reference; positions passed to the listener index into it.
     */
    public GalleryAdapter(ArrayList<CatalogItem> items, Context context, GalleryActions listener, String mode, boolean paidUnlocked) {
        this.items = items;
        this.context = context;
        this.storageRef = FirebaseStorage.getInstance().getReference();
        this.listener = listener;
        this.mode = mode;
        this.paidUnlocked = paidUnlocked;
    }

    private void onItemClick(View view) {
        String indexValue = view.getTag(R.string.tag_gallery_item_pos).toString().trim();
        listener.onItemSelected(Integer.parseInt(indexValue));
    }

    /**
     * Tags hold "true" or "false" from String.valueOf(boolean). A paid item ("true") with
     * paidUnlocked false goes to onPremiumItemLocked. Every free item, and every item once
     * unlocked, goes to onApplyItem.
     */
    private void onSetBackgroundClick(View view) {
        String isPaid = view.getTag(R.string.tag_gallery_item_paid).toString().trim();
        String indexValue = view.getTag(R.string.tag_gallery_item_pos).toString().trim();

        boolean isPaidAndPaidLocked = !this.paidUnlocked && isPaid.trim().equalsIgnoreCase("true");

        if (!isPaidAndPaidLocked) {
            listener.onApplyItem(Integer.parseInt(indexValue));
        } else {
            listener.onPremiumItemLocked(Integer.parseInt(indexValue));
        }
    }

    private void onImageClick(View view) {
        String indexValue = view.getTag(R.string.tag_gallery_item_pos).toString().trim();
        listener.onItemSelected(Integer.parseInt(indexValue));
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gallery_images, parent, false);
        return new GalleryViewHolder(view);
    }

    /**
     * Caches the resolved URL first so that later binds of this position skip the storage lookup.
     * A holder bound again to another row meanwhile keeps that row's image.
     */
    private void showImage(int position, GalleryViewHolder holder, Uri uri) {
        try {
            urlCache.put(position, uri.toString());
            // Firebase success listeners run on the main thread after onBindViewHolder has
            // returned, so by this time the tag holds the position of the holder's latest bind.
            if (!String.valueOf(position).equals(holder.imageView.getTag(R.string.tag_gallery_item_pos))) {
                return;
            }
            // Any exception from the load is caught and ignored, so a failed load leaves the view
            // showing what it had.
            Glide.with(context).load(uri.toString()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false).transform(new CenterCrop(), new RoundedCorners(20)).into(holder.imageView);
        } catch (Exception e) {
        }
    }

    private static void onLoadError(Exception exception) {
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int i) {
        holder.name.setText(items.get(i).getName());
        // The thumbnail value is used as a path below the storage root reference.
        StorageReference ref = storageRef.child(items.get(i).getThumbUrl());

        // The cache is keyed by position, not by item, so an entry matches the right image only
        // while each item keeps its index.
        String cacheUrl = urlCache.get(i);
        if (cacheUrl == null || cacheUrl.trim().equals("")) {
            // A missing or blank cache entry starts the asynchronous lookup; a failure goes to
            // onLoadError.
            ref.getDownloadUrl().addOnSuccessListener(uri -> showImage(i, holder, uri)).addOnFailureListener(e -> onLoadError(e));
        } else {
            Glide.with(context).load(cacheUrl).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false).transform(new CenterCrop(), new RoundedCorners(20)).into(holder.imageView);
        }

        // Tags are rewritten on every bind, replacing the values from the holder's previous row,
        // so clicks and late URL callbacks see this row.
        holder.imageView.setTag(R.string.tag_gallery_item_pos, String.valueOf(i));
        holder.imageView.setTag(R.string.tag_gallery_item_paid, String.valueOf(items.get(i).getPaid()));
        holder.button.setTag(R.string.tag_gallery_item_pos, String.valueOf(i));
        holder.button.setTag(R.string.tag_gallery_item_paid, String.valueOf(items.get(i).getPaid()));

        holder.imageView.setOnClickListener(view -> onItemClick(view));
        holder.button.setOnClickListener(view -> onSetBackgroundClick(view));
        // A view keeps only its last click listener, so taps on the image go to onImageClick; both
        // image handlers report the same position.
        holder.imageView.setOnClickListener(view -> onImageClick(view));

        if (mode.equalsIgnoreCase("bg"))
            holder.button.setText(context.getString(R.string.btn_set_as_background));
        else
            holder.button.setText(context.getString(R.string.btn_list_set_as_card_background));

        // Reset to GONE first because holders are reused; otherwise a badge from a paid row would
        // stay on a free one.
        holder.badge.setVisibility(View.GONE);
        if (items.get(i).getPaid()) {
            holder.badge.setVisibility(View.VISIBLE);
        }
    }

    public void setPaidUnlocked(boolean unlocked) {
        this.paidUnlocked = unlocked;
    }

    /**
     * Looks up the card's child views once per holder so each bind can reuse them.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView imageView;
        MaterialButton button;
        ImageView badge;

        public GalleryViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtNameView);
            imageView = view.findViewById(R.id.imgView);
            button = view.findViewById(R.id.btnSetAsBg);
            badge = view.findViewById(R.id.imgPremiumBadgeView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

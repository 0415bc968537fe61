/*
 * Shows card designs as thumbnails with a name, premium badge and set-theme button. The design
 * whose id equals selectedThemeId gets a highlight background and a "done" button label. Each bind
 * asks Firebase Storage for the thumbnail's download URL. When the URL arrives, Glide loads it at
 * a fixed pixel size, but only if the holder still shows the same position. Position tags on the
 * image and button carry the row index to the click handlers, which report it to ThemeActions.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvaria.app.R;
import com.selvaria.app.models.BirthdayCardDesign;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.listeners.ThemeActions;

import java.util.ArrayList;

import app.backup.DisplayUtils;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    private final ThemeActions listener;

    private Context context;

    private ArrayList<BirthdayCardDesign> themes;

    boolean paidUnlocked;

    StorageReference storageRef;

    /**
     * Raw defaults that the constructor replaces with 150 by 250 dp converted to pixels; Glide
     * decodes thumbnails at this size.
     */
    int thumbWidth = 150;
    int thumbHeight = 250;

    private long selectedThemeId;

    /**
     * selectedThemeId is matched against design ids, not positions; the themes list is kept by
     * reference.
     */
    public ThemeAdapter(ArrayList<BirthdayCardDesign> themes, Context context, ThemeActions listener, boolean paidUnlocked, long selectedThemeId) {
        this.themes = themes;
        this.context = context;
        this.storageRef = FirebaseStorage.getInstance().getReference();
        this.listener = listener;

        this.paidUnlocked = paidUnlocked;
        this.selectedThemeId = selectedThemeId;
        // no theme chosen yet: mark the first one as selected
        if (this.selectedThemeId == 0) {
            this.selectedThemeId = 1;
        }

        thumbWidth = (int) DisplayUtils.getInstance(context).dpToPx(context, 150f);
        thumbHeight = (int) DisplayUtils.getInstance(context).dpToPx(context, 250f);

    }

    private void onThemeClick(View view) {
        String indexValue = view.getTag(R.string.tag_gallery_item_pos).toString().trim();
        listener.onThemeSelected(Integer.parseInt(indexValue));
    }

    /**
     * Reports onApplyTheme for every design; the paid tag on the button is not read here.
     */
    private void onPaidThemeClick(View view) {
        String indexValue = view.getTag(R.string.tag_gallery_item_pos).toString().trim();
        listener.onApplyTheme(Integer.parseInt(indexValue));
    }

    private void onPreviewClick(View view) {
        String indexValue = view.getTag(R.string.tag_gallery_item_pos).toString().trim();
        listener.onThemeSelected(Integer.parseInt(indexValue));
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_themes_item, parent, false);
        return new ThemeViewHolder(view);
    }

    /**
     * Runs once the download URL resolves, which may be after the holder has been bound again:
     * then the holder shows another row, and this row's image is not loaded into it.
     */
    private void showThemeImage(ThemeViewHolder holder, int position, Uri uri) {
        if (!String.valueOf(position).equals(holder.imageView.getTag(R.string.tag_gallery_item_pos))) {
            return;
        }
        try {
            // Clearing cancels any earlier Glide request on this view, so only the newest image
            // lands in it.
            if(holder.imageView != null) {
                Glide.with(context).clear(holder.imageView);
            }
            // Exceptions from loading are caught and ignored, leaving the view unchanged.
            Glide.with(context).load(uri.toString()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).transform(new CenterCrop(), new RoundedCorners(20)).override(thumbWidth, thumbHeight).into(holder.imageView);
        } catch (Exception e) {
        }
    }

    private static void onLoadError(Exception exception) {
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int i) {
        holder.name.setText(themes.get(i).getThemeName());
        StorageReference ref = storageRef.child(themes.get(i).getThumbUrl());
        // No URL is cached, so a new lookup is made each time a row is bound, including when it
        // scrolls back into view.
        ref.getDownloadUrl().addOnSuccessListener(uri -> showThemeImage(holder, i, uri)).addOnFailureListener(e -> onLoadError(e));
        // The tag is written after the request starts, but the success callback runs later on the
        // main thread, so the position check in showThemeImage sees this value.
        holder.imageView.setTag(R.string.tag_gallery_item_pos, String.valueOf(i));
        holder.imageView.setTag(R.string.tag_gallery_item_paid, String.valueOf(themes.get(i).getPaid()));
        holder.button.setTag(R.string.tag_gallery_item_pos, String.valueOf(i));
        holder.button.setTag(R.string.tag_gallery_item_paid, String.valueOf(themes.get(i).getPaid()));

        holder.imageView.setOnClickListener(view -> onThemeClick(view));
        holder.button.setOnClickListener(view -> onPaidThemeClick(view));
        // A view keeps only its last click listener, so taps on the image go to onPreviewClick; it
        // reports the same position as onThemeClick.
        holder.imageView.setOnClickListener(view -> onPreviewClick(view));

        // Reset to GONE first because holders are reused; otherwise a badge from a paid row would
        // stay on a free one.
        holder.badge.setVisibility(View.GONE);
        if (themes.get(i).getPaid()) {
            holder.badge.setVisibility(View.VISIBLE);
        }

        // The background and label are reset before the selected check because a reused holder may
        // have shown the selected design before.
        holder.imageView.setBackgroundResource(android.R.color.transparent);
        holder.button.setText(R.string.btn_set_as_theme);
        // With selectedThemeId 1, only the design whose getId() is 1 is highlighted, wherever it
        // sits in the list.
        if (themes.get(i).getId() == selectedThemeId) {
            holder.imageView.setBackgroundResource(R.drawable.bg_theme_selected);
            holder.button.setText(R.string.btn_set_as_theme_done);
        }
    }

    public void setPaidUnlocked(boolean unlocked) {
        this.paidUnlocked = unlocked;
    }

    /**
     * Looks up the item's child views once per holder so each bind can reuse them.
     */
    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView imageView;
        Button button;
        ImageView badge;

        public ThemeViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.txtNameView);
            imageView = view.findViewById(R.id.imgView);
            button = view.findViewById(R.id.btnSetAsTheme);
            badge = view.findViewById(R.id.imgPremiumBadgeView);
        }
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }
}

/*
 * Binds a list of Birthday records to countdown cards. Each card shows a title, month
 * abbreviation, day of month and weekday, a "Turns N in D days" line with the age in bold, and a
 * background image loaded by Glide. Clicking a card reports its record id to the CountdownActions
 * listener. The id travels through a view tag written during binding, and the click handler reads
 * it back, so a click does not depend on the holder's current adapter position. Card pixel sizes
 * are computed once in the constructor and used to size image decoding.
 */
package app.adapters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvaria.app.R;
import com.selvaria.app.customview.CurvedImageView;
import com.selvaria.app.models.Birthday;

import app.listeners.CountdownActions;

import java.util.ArrayList;
import java.util.Date;

import app.backup.BirthdayUtils;
import app.backup.DateUtils;
import app.backup.DesignService;
import app.backup.DisplayUtils;

public class CountdownListAdapter extends RecyclerView.Adapter<CountdownListAdapter.CountdownViewHolder> {

    private final CountdownActions listener;

    private final Context context;

    private final ArrayList<Birthday> countdowns;

    /**
     * Card size in pixels, converted from 240 by 80 dp when the adapter is built; Glide decodes
     * background images at this size instead of at full resolution.
     */
    int cardWidth;
    int cardHeight;

    /**
     * The countdowns list is kept by reference, so edits made to it by the caller show here only
     * after a notify call.
     */
    public CountdownListAdapter(ArrayList<Birthday> countdowns, String viewType, Context context, CountdownActions listener) {
        this.countdowns = countdowns;
        this.context = context;
        this.listener = listener;

        cardWidth = (int) DisplayUtils.getInstance(context).dpToPx(context, 240f);
        cardHeight = (int) DisplayUtils.getInstance(context).dpToPx(context, 80f);
    }

    /**
     * Reads the id string stored by onBindViewHolder; the tag must hold a numeric string, or
     * parseLong throws NumberFormatException.
     */
    private void onItemClick(View view) {
        long id = Long.parseLong(view.getTag(R.string.meta_list_item_id).toString().trim());
        listener.onCountdownSelected(id);
    }

    @Override
    public CountdownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_countdown_list, parent, false);
        return new CountdownViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CountdownViewHolder holder, int i) {
        Birthday item = countdowns.get(i);
        holder.title.setText(item.getTitle());

        Date date = BirthdayUtils.getInstance().parseDate(item.getDate(), true);
        // Element 0 of the returned parts is read below as the remaining day count, so the list
        // must have at least one element.
        ArrayList<String> countdownParts = DateUtils.getInstance().getCountdownParts(date);
        holder.monthName.setText(DateUtils.getInstance().getMonthAbbrev(item.getDate()));
        holder.dateNumber.setText(BirthdayUtils.getInstance().getDayOfMonth(date));
        holder.dateText.setText(BirthdayUtils.getInstance().getDayOfWeek(date));

        String daysToGo;
        // An empty string, "-", "00" or "0" counts as no days left and shows " Today ". Any other
        // value has its leading zeros dropped, so "007" gives " in 7 days". The (?!$) lookahead
        // stops the regex from removing a final zero.
        if (!countdownParts.get(0).equals("") && !countdownParts.get(0).equals("-") && !countdownParts.get(0).equals("00") && !countdownParts.get(0).equals("0")) {
            // strip leading zeros from the day count
            daysToGo = " in " + countdownParts.get(0).replaceFirst("^0+(?!$)", "") + " days";
        } else {
            daysToGo = " Today ";
        }

        String age = DateUtils.getInstance().getAgeText(item.getDate());
        // "Turns " is six characters long, which is why the span below starts at offset 6 and
        // covers age.length() characters; for age "30" it bolds characters 6 to 8 of "Turns 30 in
        // 5 days".
        String ageText = "Turns " + age + daysToGo;
        SpannableStringBuilder str = new SpannableStringBuilder(ageText);
        // bold the age that follows "Turns "
        str.setSpan(new StyleSpan(Typeface.BOLD), 6, 6 + age.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.age.setText(str);

        // Clearing the holder's pending Glide request first keeps an image requested for the
        // holder's previous row from arriving over this one.
        if (holder.categoryImage != null) {
            Glide.with(context).clear(holder.categoryImage);
        }
        String backgroundUrl = DesignService.getInstance().getImagePath(1, String.valueOf(item.getId()));

        if (holder.categoryImage != null) {
            // Memory and disk caching are both skipped, so the image is fetched again on every
            // bind. After center cropping, a black filter with alpha 80 darkens the image and 20
            // px rounded corners are applied.
            Glide.with(context).load(backgroundUrl).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override(cardWidth, cardHeight).
                    transform(new CenterCrop(), new ColorFilterTransformation(Color.argb(80, 0, 0, 0)), new RoundedCorners(20))
                    .into(holder.categoryImage);
        }

        // The string resource id serves only as a unique tag key; onItemClick parses this value
        // back into a long.
        holder.parentView.setTag(R.string.meta_list_item_id, String.valueOf(item.getId()));
        holder.parentView.setOnClickListener(view -> onItemClick(view));
    }

    /**
     * Looks up the card's child views once per holder so each bind can reuse them; categoryImage
     * can be null, and onBindViewHolder checks for that before using Glide.
     */
    public static class CountdownViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView monthName;
        TextView dateNumber;
        TextView dateText;
        TextView age;
        CurvedImageView categoryImage;
        View parentView;
        View container;

        public CountdownViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.titleView);
            monthName = view.findViewById(R.id.timeLineMonthName);
            dateNumber = view.findViewById(R.id.timeLineDateNumber);
            dateText = view.findViewById(R.id.timeLineDateText);
            categoryImage = view.findViewById(R.id.eventCategoryView);
            age = view.findViewById(R.id.ageView);
            parentView = view.findViewById(R.id.adapterParentView);
            container = view.findViewById(R.id.container_view);
        }
    }

    @Override
    public int getItemCount() {
        return countdowns.size();
    }
}

/*
 * Builds two preconfigured Balloon tooltips, each created new on every call and tied to the given
 * lifecycle owner. Their text comes from string resources and is rendered as HTML.
 */
package app.backup;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.selvaria.app.R;
import com.skydoves.balloon.Balloon;

public class TooltipFactory {


    /**
     * Menu tooltip: arrow on the left at position 0.5, aligned to the anchor, with white text on
     * the primary colour and a fixed width of 300. It dismisses itself after 60000 ms, one minute.
     */
    public Balloon createMenuTooltip(Context context, LifecycleOwner lifecycleOwner) {
        return new Balloon.Builder(context)
                .setArrowSize(10)
                .setPadding(10)
                .setArrowOrientation(com.skydoves.balloon.ArrowOrientation.LEFT)
                .setArrowPositionRules(com.skydoves.balloon.ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setIsVisibleArrow(true)
                .setTextSize(14f)
                .setCornerRadius(4f)
                .setWidth(300)
                .setAlpha(0.9f)
                .setText(context.getString(R.string.msg_for_menu_tool_tip))
                .setTextColor(ContextCompat.getColor(context, R.color.white))
                .setTextIsHtml(true)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setBalloonAnimation(com.skydoves.balloon.BalloonAnimation.OVERSHOOT)
                .setLifecycleOwner(lifecycleOwner)
                .setAutoDismissDuration(60000)
                .build();
    }

    /**
     * Title tooltip: arrow on the right, with black text on white, smaller text and padding, and
     * no fixed width. It dismisses itself after 120000 ms, two minutes, twice as long as the menu
     * tooltip.
     */
    public Balloon createTitleTooltip(Context context, LifecycleOwner lifecycleOwner) {
        return new Balloon.Builder(context)
                .setArrowSize(10)
                .setArrowOrientation(com.skydoves.balloon.ArrowOrientation.RIGHT)
                .setArrowPositionRules(com.skydoves.balloon.ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setIsVisibleArrow(true)
                .setPadding(5)
                .setTextSize(12f)
                .setCornerRadius(4f)
                .setAlpha(0.9f)
                .setText(context.getString(R.string.msg_tool_tip_for_title_edit))
                .setTextColor(ContextCompat.getColor(context, R.color.black))
                .setTextIsHtml(true)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                .setBalloonAnimation(com.skydoves.balloon.BalloonAnimation.OVERSHOOT)
                .setLifecycleOwner(lifecycleOwner)
                .setAutoDismissDuration(120000)
                .build();
    }
}

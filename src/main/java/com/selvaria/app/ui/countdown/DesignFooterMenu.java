/*
 * Drives a footer menu of option items (shape, frame, text color, text background color, font,
 * text size, background size, blur), each of which opens one option panel of lists and sliders.
 * The constructor only inflates the layout. initViews must then bind every view, start each slider
 * at its stored ThemeStyler value and attach the listeners, and every other public method depends
 * on that binding. The selected element is read from the shared static ThemeStyler.metaTag:
 * onClick uses it to reject items that do not apply, dimAllMenuItems uses it to grey them out, and
 * updateSelectedValues uses it to load the element's stored values into the opened panel. User
 * choices leave the menu as EventBus posts, some of them preceded by a direct write to a
 * ThemeStyler field that subscribers can read.
 */
package com.selvaria.app.ui.countdown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selvaria.app.R;
import com.selvaria.app.models.UiElement;
import com.selvaria.app.reactive.models.FontChoice;
import com.selvaria.app.reactive.models.TextSize;
import com.selvaria.app.reactive.models.FrameChoice;
import com.selvaria.app.reactive.models.LayoutChange;
import com.selvaria.app.reactive.models.ImageSizeEvent;
import com.selvaria.app.reactive.models.BlurChange;
import com.selvaria.app.reactive.models.StickerAlphaEvent;
import com.selvaria.app.reactive.models.ShapeChoice;
import com.selvaria.app.reactive.models.TextAlphaEvent;
import com.selvaria.app.reactive.models.TextBgAlphaEvent;
import com.selvaria.app.reactive.models.TextBgColor;
import com.selvaria.app.reactive.models.TextColor;

import app.adapters.FontListAdapter;
import app.adapters.FrameListAdapter;
import app.adapters.ShapeListAdapter;
import app.adapters.TextColorListAdapter;
import app.adapters.ColorListAdapter;

import app.backup.AlphaHex;
import app.style.ThemeStyler;
import events.EventBus;

import java.util.ArrayList;

import org.lucasr.twowayview.TwoWayView;

/**
 * This is the design footer menu. Each item opens one option panel, and which items work depends
 * on ThemeStyler.metaTag, the selected element. Choices are broadcast on the EventBus, and some are also
 * written straight into ThemeStyler.
 */
public class DesignFooterMenu
        extends RelativeLayout
        implements View.OnClickListener {

    /**
     * Used for color lookups in the label and icon tinting code and for building the list adapters
     * in initViews.
     */
    private final Context context;
    /**
     * Adapter for the text color list. onTextColorItemClick and updateSelectedValues call
     * notifyDataSetChanged on it so its rows redraw after ThemeStyler changes.
     */
    private ColorListAdapter textColorAdapter;
    /**
     * Option panels, null until initViews binds them. onClick first calls resetMenuState to hide
     * all of them, then shows only the panel group of the tapped item.
     */
    private View textSizeWrapper;
    private View bgColorOpacityWrapper;
    private View textColorListWrapper;
    private View textBgColorListWrapper;
    private View textColorOpacityWrapper;
    private View blurWrapper;
    private View textBgColorOpacityWrapper;
    private View bgSizeWrapper;
    private View fontWrapper;
    /**
     * Menu item labels, colored in three passes: resetMenuState sets the default color,
     * dimAllMenuItems greys them all and re-enables those that fit the selected element, and
     * onClick marks the opened item with colorPrimary.
     */
    private TextView fontLabel;
    private TextView blurLabel;
    private TextView textColorLabel;
    private TextView menuTextSizeLabel;
    private TextView menuBgSizeLabel;
    private TextView textBgColorLabel;
    /**
     * Readouts beside the sliders. Each slider listener rewrites its readout on every progress
     * change, and updateSelectedValues sets some of them directly.
     */
    private TextView selectedBgColorOpacityText;
    private TextView selectedTextColorOpacityText;
    private TextView selectedTextBgColorOpacityText;
    private TextView selectedTextSizeText;
    private TextView selectedBgSizeText;
    private TextView selectedBlurText;
    /**
     * Sliders kept as fields because updateSelectedValues moves them to the selected element's
     * stored value. The blur and background opacity sliders exist only as locals in initViews.
     */
    private SeekBar textSizeSeekBar;
    private SeekBar textColorOpacitySeekBar;
    private SeekBar textBgColorOpacitySeekBar;
    private SeekBar bgSizeSeekBar;
    private TextView pickFrameLabel;
    private View shapeWrapper;
    private View frameWrapper;

    private TextView pickShapeLabel;
    /**
     * Menu item icons, tinted with DrawableCompat in the same three passes as the labels.
     */
    private ImageView shapeIcon;
    private ImageView frameIcon;
    private ImageView textSizeIcon;
    private ImageView fontIcon;
    private ImageView textColorIcon;
    private ImageView bgSizeIcon;
    private ImageView textBgColorIcon;
    private ImageView blurIcon;
    /**
     * Horizontal row of menu items. dimAllMenuItems scrolls it toward the items that apply to the
     * selection.
     */
    private HorizontalScrollView menuScrollView;
    /**
     * Font list adapter, refreshed after a font pick and when the font panel opens.
     */
    private FontListAdapter fontAdapter;
    /**
     * Inflates the layout straight into this RelativeLayout (attachToRoot true) and binds no
     * views. initViews has to run before any click, reset, dim or update call, because until then
     * the view fields are still null.
     */
    public DesignFooterMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_design_footer_menu, this, true);
    }

    /**
     * Handles a tap in the font list. The name at position is written to ThemeStyler first, then
     * posted as FontChoice, then the adapter redraws its rows, and LayoutChange is posted last.
     * Unlike the shape and frame handlers, this one does not range-check position, and fontNames
     * entries are cast to String.
     */
    private void onFontItemClick(final ArrayList fontNames, final AdapterView<?> parent, final View view, final int position, final long id) {
        ThemeStyler.getInstance().setFont((String) fontNames.get(position));
        EventBus.getInstance().post(new FontChoice((String) fontNames.get(position)));
        fontAdapter.notifyDataSetChanged();
        EventBus.getInstance().post(new LayoutChange());
    }

    /**
     * Same pattern for the text color list: setFgColor stores the color id string, TextColor
     * carries that id to subscribers, and the adapter then redraws. There is no range check on
     * position.
     */
    private void onTextColorItemClick(final ArrayList colorIds, final AdapterView<?> parent, final View view, final int position, final long id) {
        ThemeStyler.getInstance().setFgColor((String) colorIds.get(position));
        EventBus.getInstance().post(new TextColor((String) colorIds.get(position)));
        textColorAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter for the text background color list. It is a TextColorListAdapter, while the text
     * color list uses a ColorListAdapter.
     */
    private TextColorListAdapter textBgColorAdapter;

    /**
     * Stores the picked background color with setBgColor, posts TextBgColor with the same id
     * string, then redraws the list.
     */
    private void onTextBgColorItemClick(final ArrayList colorIds, final AdapterView<?> parent, final View view, final int position, final long id) {
        ThemeStyler.getInstance().setBgColor((String) colorIds.get(position));
        EventBus.getInstance().post(new TextBgColor((String) colorIds.get(position)));
        textBgColorAdapter.notifyDataSetChanged();
    }


    /**
     * Static, so all state arrives through arguments: numShapes is the list size captured in
     * initViews, and shapeIds entries are Integer resource ids. The id is stored in
     * ThemeStyler.bgImageResId before ShapeChoice is posted, and since ShapeChoice is built
     * without arguments, subscribers read the choice from ThemeStyler. With 4 shapes, positions 0
     * to 3 act, while -1 or 4 does nothing.
     */
    private static void onShapeItemClick(final int numShapes, final ArrayList shapeIds, final ShapeListAdapter shapeListAdapter, final AdapterView<?> parent, final View view, final int position, final long id) {
        if (position >= 0 && position < numShapes) {
            ThemeStyler.bgImageResId = (Integer) shapeIds.get(position);
            EventBus.getInstance().post(new ShapeChoice());
            shapeListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Positions outside 0..numFrames-1 are ignored. The frame id goes to ThemeStyler
     * before FrameChoice is posted, because FrameChoice carries no value.
     */
    private static void onFrameItemClick(final int numFrames, final ArrayList frameIds, final FrameListAdapter frameListAdapter, final AdapterView<?> parent, final View view, final int position, final long id) {
        if (position >= 0 && position < numFrames) {
            ThemeStyler.bgFrameResId = (Integer) frameIds.get(position);
            EventBus.getInstance().post(new FrameChoice());
            // Redraws the frame list after ThemeStyler holds the new frame id.
            frameListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides all option panels and restores the default colors of the menu labels and icons.
     */
    public void resetMenuState() {
        // The blur panel is hidden too, so every caller starts from a state with no panel open.
        textSizeWrapper.setVisibility(View.GONE);
        bgColorOpacityWrapper.setVisibility(View.GONE);
        textColorListWrapper.setVisibility(View.GONE);
        textBgColorListWrapper.setVisibility(View.GONE);
        textColorOpacityWrapper.setVisibility(View.GONE);
        textBgColorOpacityWrapper.setVisibility(View.GONE);
        fontWrapper.setVisibility(View.GONE);
        shapeWrapper.setVisibility(View.GONE);
        frameWrapper.setVisibility(View.GONE);
        bgSizeWrapper.setVisibility(View.GONE);
        blurWrapper.setVisibility(View.GONE);
        // Labels go back to the default text color. The text background label uses its own color
        // resource here.
        pickShapeLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
        pickFrameLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
        menuBgSizeLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
        menuTextSizeLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
        fontLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
        textColorLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
        textBgColorLabel.setTextColor(context.getColor(R.color.text_bg_color_design_footer_menu));
        blurLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
        // Icons are retinted to the default icon color. Any tint applied later, by dimAllMenuItems
        // or onClick, replaces this one.
        DrawableCompat
                .setTint(textSizeIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
        DrawableCompat
                .setTint(textColorIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
        DrawableCompat
                .setTint(textBgColorIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
        DrawableCompat
                .setTint(fontIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
        DrawableCompat
                .setTint(bgSizeIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
        DrawableCompat
                .setTint(blurIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
        DrawableCompat
                .setTint(shapeIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
        DrawableCompat
                .setTint(frameIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
    }


    /**
     * Loads the stored values of the selected element into the panel for btnId. With no selection
     * (metaTag null) it returns at once. The list adapters are refreshed first, whatever the
     * element, and then the branch for metaTag copies the matching ThemeStyler fields into the
     * readout and slider. The slider listeners are already attached by then, so a setProgress that
     * changes the value runs onProgressChanged, which posts that slider's event just as a user
     * move would.
     */
    public void updateSelectedValues(int btnId) {
        String targetView = ThemeStyler.metaTag;
        if (targetView == null) {
            return;
        } else {
            if (btnId == R.id.wrapper_menu_item_font) {
                fontAdapter.notifyDataSetChanged();
            } else if (btnId == R.id.wrapper_menu_item_text_color) {
                textColorAdapter.notifyDataSetChanged();
            } else if (btnId == R.id.wrapper_menu_item_text_bg_color) {
                textBgColorAdapter.notifyDataSetChanged();
            }
            // Title element: text size comes from nameTextSize, text opacity from textAlpha, and
            // background opacity from nameTextBgAlpha.
            if (targetView.equals(UiElement.META_TITLE_TAG)) {
                if (btnId == R.id.wrapper_menu_item_text_size) {
                    selectedTextSizeText.setText(String.valueOf(ThemeStyler.nameTextSize));
                    textSizeSeekBar.setProgress(ThemeStyler.nameTextSize);
                } else if (btnId == R.id.wrapper_menu_item_text_color) {
                    textColorAdapter.notifyDataSetChanged();
                    // The percentage string from AlphaHex.toPercent is shown with a % suffix and
                    // parsed to an int for the slider, so it has to be a plain integer string or
                    // parseInt throws NumberFormatException.
                    selectedTextColorOpacityText.setText(AlphaHex.toPercent(ThemeStyler.textAlpha) + "%");
                    textColorOpacitySeekBar.setProgress(Integer.parseInt(AlphaHex.toPercent(ThemeStyler.textAlpha)));
                } else if (btnId == R.id.wrapper_menu_item_text_bg_color) {
                    textBgColorAdapter.notifyDataSetChanged();
                    // A null or empty stored background alpha counts as fully opaque: the readout
                    // shows 100% and the slider goes to 100.
                    String transparancy = "100";
                    int seekBarTransparency = 100;

                    if (ThemeStyler.nameTextBgAlpha != null && !ThemeStyler.nameTextBgAlpha.equals("")) {
                        transparancy = AlphaHex.toPercent(ThemeStyler.nameTextBgAlpha);
                        seekBarTransparency = Integer.parseInt(AlphaHex.toPercent(ThemeStyler.nameTextBgAlpha));
                    }
                    selectedTextBgColorOpacityText.setText(transparancy + "%");
                    textBgColorOpacitySeekBar.setProgress(seekBarTransparency);
                }
            } else if (targetView.equals(UiElement.META_DIGIT_TAG)) {
                // Digit element: same steps, using digitTextSize, digitAlpha and digitBgAlpha.
                if (btnId == R.id.wrapper_menu_item_text_size) {
                    selectedTextSizeText.setText(String.valueOf(ThemeStyler.digitTextSize));
                    textSizeSeekBar.setProgress(ThemeStyler.digitTextSize);
                } else if (btnId == R.id.wrapper_menu_item_text_color) {
                    textColorAdapter.notifyDataSetChanged();
                    selectedTextColorOpacityText.setText(AlphaHex.toPercent(ThemeStyler.digitAlpha) + "%");
                    textColorOpacitySeekBar.setProgress(Integer.parseInt(AlphaHex.toPercent(ThemeStyler.digitAlpha)));
                } else if (btnId == R.id.wrapper_menu_item_text_bg_color) {
                    textBgColorAdapter.notifyDataSetChanged();
                    String transparancy = "100";
                    int seekBarTransparency = 100;
                    if (ThemeStyler.digitBgAlpha != null && !ThemeStyler.digitBgAlpha.equals("")) {
                        transparancy = AlphaHex.toPercent(ThemeStyler.digitBgAlpha);
                        seekBarTransparency = Integer.parseInt(AlphaHex.toPercent(ThemeStyler.digitBgAlpha));
                    }
                    selectedTextBgColorOpacityText.setText(transparancy + "%");
                    textBgColorOpacitySeekBar.setProgress(seekBarTransparency);
                }
            } else if (targetView.equals(UiElement.META_DATE_TAG)) {
                // Date element: same steps, using dateTextSize, dateTextAlpha and dateTextBgAlpha.
                if (btnId == R.id.wrapper_menu_item_text_size) {
                    selectedTextSizeText.setText(String.valueOf(ThemeStyler.dateTextSize));
                    textSizeSeekBar.setProgress(ThemeStyler.dateTextSize);
                } else if (btnId == R.id.wrapper_menu_item_text_color) {
                    textColorAdapter.notifyDataSetChanged();
                    selectedTextColorOpacityText.setText(AlphaHex.toPercent(ThemeStyler.dateTextAlpha) + "%");
                    textColorOpacitySeekBar.setProgress(Integer.parseInt(AlphaHex.toPercent(ThemeStyler.dateTextAlpha)));
                } else if (btnId == R.id.wrapper_menu_item_text_bg_color) {
                    textBgColorAdapter.notifyDataSetChanged();
                    String transparancy = "100";
                    int seekBarTransparency = 100;
                    if (ThemeStyler.dateTextBgAlpha != null && !ThemeStyler.dateTextBgAlpha.equals("")) {
                        transparancy = AlphaHex.toPercent(ThemeStyler.dateTextBgAlpha);
                        seekBarTransparency = Integer.parseInt(AlphaHex.toPercent(ThemeStyler.dateTextBgAlpha));
                    }
                    selectedTextBgColorOpacityText.setText(transparancy + "%");
                    textBgColorOpacitySeekBar.setProgress(seekBarTransparency);
                }
            } else if (targetView.equals(UiElement.META_BOTTOM_TAG)) {
                // Bottom element: same steps, using msgTextSize, postContentAlpha and
                // postContentBgAlpha.
                if (btnId == R.id.wrapper_menu_item_text_size) {
                    selectedTextSizeText.setText(String.valueOf(ThemeStyler.msgTextSize));
                    textSizeSeekBar.setProgress(ThemeStyler.msgTextSize);
                } else if (btnId == R.id.wrapper_menu_item_text_color) {
                    textColorAdapter.notifyDataSetChanged();
                    selectedTextColorOpacityText.setText(AlphaHex.toPercent(ThemeStyler.postContentAlpha) + "%");
                    textColorOpacitySeekBar.setProgress(Integer.parseInt(AlphaHex.toPercent(ThemeStyler.postContentAlpha)));
                } else if (btnId == R.id.wrapper_menu_item_text_bg_color) {
                    textBgColorAdapter.notifyDataSetChanged();
                    String transparancy = "100";
                    int seekBarTransparency = 100;
                    if (ThemeStyler.postContentBgAlpha != null && !ThemeStyler.postContentBgAlpha.equals("")) {
                        transparancy = AlphaHex.toPercent(ThemeStyler.postContentBgAlpha);
                        seekBarTransparency = Integer.parseInt(AlphaHex.toPercent(ThemeStyler.postContentBgAlpha));
                    }
                    selectedTextBgColorOpacityText.setText(transparancy + "%");
                    textBgColorOpacitySeekBar.setProgress(seekBarTransparency);
                }
            } else if (targetView.equals(UiElement.META_DP_TAG)) {
                // The DP element only has a size slider here, set from frameSize.
                // selectedBgSizeText is not touched directly; the slider listener rewrites it if
                // the progress actually changes.
                if (btnId == R.id.wrapper_menu_item_bg_size) {
                    bgSizeSeekBar.setProgress(ThemeStyler.frameSize);
                }
            } else if (targetView.equals(UiElement.META_STICKER_TAG)) {
                // The sticker element sets the same size slider from bgImageSize.
                if (btnId == R.id.wrapper_menu_item_bg_size)
                    bgSizeSeekBar.setProgress(ThemeStyler.bgImageSize);

            } else {
                // Any other non-null tag takes its size from labelTextSize and its opacities from
                // textAlpha and nameTextBgAlpha, the same alpha fields the title branch reads.
                if (btnId == R.id.wrapper_menu_item_text_size) {
                    selectedTextSizeText.setText(String.valueOf(ThemeStyler.labelTextSize));
                    textSizeSeekBar.setProgress(ThemeStyler.labelTextSize);
                } else if (btnId == R.id.wrapper_menu_item_text_color) {
                    textColorAdapter.notifyDataSetChanged();
                    selectedTextColorOpacityText.setText(AlphaHex.toPercent(ThemeStyler.textAlpha) + "%");
                    textColorOpacitySeekBar.setProgress(Integer.parseInt(AlphaHex.toPercent(ThemeStyler.textAlpha)));
                } else if (btnId == R.id.wrapper_menu_item_text_bg_color) {
                    textBgColorAdapter.notifyDataSetChanged();

                    String transparancy = "100";
                    int seekBarTransparency = 100;
                    if (ThemeStyler.nameTextBgAlpha != null && !ThemeStyler.nameTextBgAlpha.equals("")) {
                        transparancy = AlphaHex.toPercent(ThemeStyler.nameTextBgAlpha);
                        seekBarTransparency = Integer.parseInt(AlphaHex.toPercent(ThemeStyler.nameTextBgAlpha));
                    }
                    selectedTextBgColorOpacityText.setText(transparancy + "%");
                    textBgColorOpacitySeekBar.setProgress(seekBarTransparency);
                }
            }
        }
    }

    /**
     * Posted from dimAllMenuItems for the background element. fullScroll(FOCUS_RIGHT) moves the
     * row to its right end.
     */
    private void scrollToEndForBackground() {
        menuScrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * This and the next two methods do the same thing, scrolling the row to its left end. Each is
     * posted for a different element type.
     */
    private void scrollToStartForText() {
        menuScrollView.fullScroll(View.FOCUS_LEFT);
    }

    private void scrollToStartForShape() {
        menuScrollView.fullScroll(View.FOCUS_LEFT);
    }

    private void scrollToStartForFrame() {
        menuScrollView.fullScroll(View.FOCUS_LEFT);
    }


    /**
     * Dims every menu item, then re-enables the items that apply to the selected element.
     */
    public void dimAllMenuItems() {
        // metaTag is dereferenced below with no null check, so this method expects an element to
        // be selected.
        String targetView = ThemeStyler.metaTag;
        // First pass: every label and icon takes the disabled color, and the element branches
        // below then re-enable a subset.
        pickShapeLabel.setTextColor(context.getColor(R.color.disabled_color_design_footer_menu));
        pickFrameLabel.setTextColor(context.getColor(R.color.disabled_color_design_footer_menu));
        menuBgSizeLabel.setTextColor(context.getColor(R.color.disabled_color_design_footer_menu));
        menuTextSizeLabel.setTextColor(context.getColor(R.color.disabled_color_design_footer_menu));
        fontLabel.setTextColor(context.getColor(R.color.disabled_color_design_footer_menu));
        textColorLabel.setTextColor(context.getColor(R.color.disabled_color_design_footer_menu));
        textBgColorLabel.setTextColor(context.getColor(R.color.disabled_color_design_footer_menu));

        blurLabel.setTextColor(context.getColor(R.color.disabled_color_design_footer_menu));


        DrawableCompat
                .setTint(textSizeIcon.getDrawable(), ContextCompat.getColor(context, R.color.disabled_color_design_footer_menu));
        DrawableCompat
                .setTint(textColorIcon.getDrawable(), ContextCompat.getColor(context, R.color.disabled_color_design_footer_menu));
        DrawableCompat
                .setTint(textBgColorIcon.getDrawable(), ContextCompat.getColor(context, R.color.disabled_color_design_footer_menu));
        DrawableCompat.setTint(fontIcon.getDrawable(), ContextCompat.getColor(context, R.color.disabled_color_design_footer_menu));
        DrawableCompat
                .setTint(bgSizeIcon.getDrawable(), ContextCompat.getColor(context, R.color.disabled_color_design_footer_menu));
        DrawableCompat
                .setTint(blurIcon.getDrawable(), ContextCompat.getColor(context, R.color.disabled_color_design_footer_menu));

        DrawableCompat
                .setTint(shapeIcon.getDrawable(), ContextCompat.getColor(context, R.color.disabled_color_design_footer_menu));
        DrawableCompat
                .setTint(frameIcon.getDrawable(), ContextCompat.getColor(context, R.color.disabled_color_design_footer_menu));

        // Text elements re-enable text size, text color, text background color and font, the same
        // four items onClick accepts for them.
        if ((targetView.equals(UiElement.META_TITLE_TAG)) ||
                (targetView.equals(UiElement.META_DATE_TAG)) ||
                (targetView.equals(UiElement.META_DIGIT_TAG)) ||
                (targetView.equals(UiElement.META_BOTTOM_TAG))) {
            DrawableCompat
                    .setTint(textSizeIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
            DrawableCompat
                    .setTint(textColorIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
            DrawableCompat
                    .setTint(textBgColorIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
            DrawableCompat
                    .setTint(fontIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));

            menuTextSizeLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
            fontLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
            textColorLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
            textBgColorLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));

            // The scroll is posted to the scroll view's message queue, so it runs after the
            // current call returns rather than in the middle of it.
            menuScrollView.post(this::scrollToStartForText);
        } else if (targetView.equals(UiElement.META_STICKER_TAG)) {
            // The sticker re-enables background size and shape, matching the two items onClick
            // accepts for it.
            DrawableCompat
                    .setTint(bgSizeIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
            DrawableCompat
                    .setTint(shapeIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
            pickShapeLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
            menuBgSizeLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
            menuScrollView.post(this::scrollToStartForShape);
        } else if (targetView.equals(UiElement.META_DP_TAG)) {
            // The DP element re-enables background size and frame, matching the two items onClick
            // accepts for it.
            DrawableCompat
                    .setTint(bgSizeIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
            DrawableCompat
                    .setTint(frameIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));
            pickFrameLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
            menuBgSizeLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));
            menuScrollView.post(this::scrollToStartForFrame);
        } else if (targetView.equals(UiElement.META_BACKGROUND_TAG)) {
            // The background element re-enables only blur.
            DrawableCompat
                    .setTint(blurIcon.getDrawable(), ContextCompat.getColor(context, R.color.icon_color_design_footer_menu));

            blurLabel.setTextColor(context.getColor(R.color.text_color_design_footer_menu));

            // For any other tag none of these branches runs, so all items stay dimmed and the row
            // keeps its scroll position.
            menuScrollView.post(this::scrollToEndForBackground);
        }

    }


    /**
     * Handles taps on both menu items and panel wrappers. A tap on an item that does not fit
     * metaTag returns with no change; a null or unrecognized tag filters nothing. An accepted item
     * then runs reset, dim and highlight in that order: resetMenuState hides panels and restores
     * default colors, dimAllMenuItems greys out items that do not apply, and only then does the
     * chosen item get colorPrimary, which either earlier step would otherwise overwrite.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        String targetView = ThemeStyler.metaTag;
        // Ignore menu items that do not apply to the selected element
        if (targetView != null) {
            // Background element: every item except blur is rejected.
            if (targetView.equals(UiElement.META_BACKGROUND_TAG)) {
                if ((id == R.id.wrapper_menu_item_shape) ||
                        (id == R.id.wrapper_menu_item_frame) ||
                        (id == R.id.wrapper_menu_item_text_color) ||
                        (id == R.id.wrapper_menu_item_text_bg_color) ||
                        (id == R.id.wrapper_menu_item_font) ||
                        (id == R.id.wrapper_menu_item_text_size) ||
                        (id == R.id.wrapper_menu_item_bg_size)) {
                    return;
                }

            } else if ((targetView.equals(UiElement.META_TITLE_TAG)) ||
                    (targetView.equals(UiElement.META_DATE_TAG)) ||
                    (targetView.equals(UiElement.META_BOTTOM_TAG)) ||
                    (targetView.equals(UiElement.META_DIGIT_TAG))) {
                // Text elements reject the shape, frame, blur and background size items.
                if ((id == R.id.wrapper_menu_item_shape) ||
                        (id == R.id.wrapper_menu_item_frame) ||
                        (id == R.id.wrapper_menu_item_blur) ||
                        (id == R.id.wrapper_menu_item_bg_size))

                {
                    return;
                }
            } else if (targetView.equals(UiElement.META_STICKER_TAG)) {
                // The sticker rejects everything except shape and background size.
                if ((id == R.id.wrapper_menu_item_text_color) ||
                        (id == R.id.wrapper_menu_item_frame) ||
                        (id == R.id.wrapper_menu_item_text_bg_color) ||
                        (id == R.id.wrapper_menu_item_text_size) ||
                        (id == R.id.wrapper_menu_item_blur) ||
                        (id == R.id.wrapper_menu_item_font))
                {
                    return;
                }
            } else if (targetView.equals(UiElement.META_DP_TAG)) {
                // The DP element rejects everything except frame and background size.
                if ((id == R.id.wrapper_menu_item_text_color) ||
                        (id == R.id.wrapper_menu_item_text_bg_color) ||
                        (id == R.id.wrapper_menu_item_shape) ||
                        (id == R.id.wrapper_menu_item_text_size) ||
                        (id == R.id.wrapper_menu_item_blur) ||
                        (id == R.id.wrapper_menu_item_font))
                    return;

            }
        }

        // The shape branch is an if of its own, separate from the chain below. Each menu item has
        // a distinct id, so a shape tap matches none of the later branches. Panel wrapper ids
        // match no branch at all, so a tap on an open panel's background changes nothing.
        if (id == R.id.wrapper_menu_item_shape) {
            resetMenuState();
            dimAllMenuItems();
            // The shape panel opens together with the background opacity slider, which edits
            // ThemeStyler.bgImageAlpha.
            bgColorOpacityWrapper.setVisibility(View.VISIBLE);
            shapeWrapper.setVisibility(View.VISIBLE);
            pickShapeLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            DrawableCompat
                    .setTint(shapeIcon.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));

        }
        if (id == R.id.wrapper_menu_item_frame) {
            resetMenuState();
            dimAllMenuItems();
            frameWrapper.setVisibility(View.VISIBLE);
            pickFrameLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            DrawableCompat
                    .setTint(frameIcon.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));

        } else if (id == R.id.wrapper_menu_item_text_color) {
            resetMenuState();
            dimAllMenuItems();
            textColorListWrapper.setVisibility(View.VISIBLE);
            textColorOpacityWrapper.setVisibility(View.VISIBLE);
            textColorLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            DrawableCompat
                    .setTint(textColorIcon.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));
            // Moves the text opacity slider and its readout to the selected element's stored
            // alpha.
            updateSelectedValues(id);
        } else if (id == R.id.wrapper_menu_item_text_bg_color) {
            resetMenuState();
            dimAllMenuItems();
            textBgColorListWrapper.setVisibility(View.VISIBLE);
            textBgColorOpacityWrapper.setVisibility(View.VISIBLE);
            textBgColorLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            DrawableCompat
                    .setTint(textBgColorIcon.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));
            // Moves the background opacity slider to the selected element's stored background
            // alpha, or to 100 if none is stored.
            updateSelectedValues(id);

        } else if (id == R.id.wrapper_menu_item_font) {
            resetMenuState();
            dimAllMenuItems();
            fontWrapper.setVisibility(View.VISIBLE);
            fontLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            DrawableCompat.setTint(fontIcon.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));
            // Records which text element the font choice applies to in ThemeStyler.titleLabel. Any
            // other tag leaves the previous value in place.
            if (targetView.equals(UiElement.META_TITLE_TAG))
                ThemeStyler.titleLabel = "title";
            else if (targetView.equals(UiElement.META_DIGIT_TAG))
                ThemeStyler.titleLabel = "countdown_texts";
            else if (targetView.equals(UiElement.META_DATE_TAG))
                ThemeStyler.titleLabel = "date";
            else if (targetView.equals(UiElement.META_BOTTOM_TAG))
                ThemeStyler.titleLabel = "post_texts";
            // For the font item, updateSelectedValues only refreshes the font list, because no
            // element branch handles this id.
            updateSelectedValues(id);

        } else if (id == R.id.wrapper_menu_item_text_size) {
            resetMenuState();
            dimAllMenuItems();
            textSizeWrapper.setVisibility(View.VISIBLE);
            menuTextSizeLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            DrawableCompat
                    .setTint(textSizeIcon.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));
            // Moves the text size slider to the size field of the selected element.
            updateSelectedValues(id);

        } else if (id == R.id.wrapper_menu_item_bg_size) {
            resetMenuState();
            dimAllMenuItems();

            bgSizeWrapper.setVisibility(View.VISIBLE);
            menuBgSizeLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            DrawableCompat
                    .setTint(bgSizeIcon.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));
            // For the DP and sticker elements this moves the size slider to frameSize or
            // bgImageSize.
            updateSelectedValues(id);
        } else if (id == R.id.wrapper_menu_item_blur) {
            resetMenuState();
            dimAllMenuItems();
            // There is no reload step for blur: the slider keeps the value last set, which its
            // listener also wrote to ThemeStyler.blurRadius.
            blurWrapper.setVisibility(View.VISIBLE);
            blurLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            DrawableCompat
                    .setTint(blurIcon.getDrawable(), ContextCompat.getColor(context, R.color.colorPrimary));
        }
    }

    /**
     * Binds every view of the inflated layout, registers this as click listener, and sets each
     * slider's starting value from ThemeStyler before attaching its listener. The presenter
     * supplies the font names, the two color lists and the shape and frame ids. Each list is
     * captured by its click lambda and also handed to its adapter, so a tapped position indexes
     * the same list the adapter shows. Must run before any other public method.
     */
    public void initViews(final CountdownPresenter presenter) {
        menuScrollView = findViewById(R.id.wrapper_menu);
        View menuItemShape;
        View menuItemFrame;
        View menuItemBgSize;
        View menuItemTextSize;
        View menuItemTextColor;
        View menuItemFont;
        View menuItemTextBgColor;
        View menuItemBlur;
        menuItemShape = findViewById(R.id.wrapper_menu_item_shape);
        menuItemFrame = findViewById(R.id.wrapper_menu_item_frame);
        menuItemTextColor = findViewById(R.id.wrapper_menu_item_text_color);
        menuItemTextBgColor = findViewById(R.id.wrapper_menu_item_text_bg_color);
        menuItemFont = findViewById(R.id.wrapper_menu_item_font);
        menuItemBgSize = findViewById(R.id.wrapper_menu_item_bg_size);
        menuItemTextSize = findViewById(R.id.wrapper_menu_item_text_size);
        menuItemBlur = findViewById(R.id.wrapper_menu_item_blur);


        pickShapeLabel = findViewById(R.id.label_menu_pick_shape);
        pickFrameLabel = findViewById(R.id.label_menu_pick_frame);
        blurLabel = findViewById(R.id.label_menu_blur);
        menuBgSizeLabel = findViewById(R.id.label_menu_bg_size);
        menuTextSizeLabel = findViewById(R.id.label_menu_text_size);
        fontLabel = findViewById(R.id.label_menu_font);
        textColorLabel = findViewById(R.id.label_menu_text_color);
        textBgColorLabel = findViewById(R.id.label_menu_text_bg_color);

        selectedBlurText = findViewById(R.id.txt_selected_blur);

        textSizeIcon = findViewById(R.id.ic_pick_text_size);
        shapeIcon = findViewById(R.id.ic_pick_shape);
        frameIcon = findViewById(R.id.ic_pick_frame);
        textColorIcon = findViewById(R.id.img_pick_text_color);
        textBgColorIcon = findViewById(R.id.img_pick_text_bg_color);
        fontIcon = findViewById(R.id.img_pick_font);
        bgSizeIcon = findViewById(R.id.img_menu_bg_size);
        blurIcon = findViewById(R.id.img_blur);

        selectedBgColorOpacityText = findViewById(R.id.txt_selected_bg_color_opacity);
        selectedTextColorOpacityText = findViewById(R.id.txt_selected_text_color_opacity);
        selectedTextBgColorOpacityText = findViewById(R.id.txt_selected_text_bg_color_opacity);
        selectedTextSizeText = findViewById(R.id.txt_selected_text_size);
        selectedBgSizeText = findViewById(R.id.txt_selected_bg_size);

        textSizeWrapper = findViewById(R.id.wrapper_text_size);
        bgColorOpacityWrapper = findViewById(R.id.wrapper_bg_color_opacity);
        textColorListWrapper = findViewById(R.id.wrapper_list_text_color);
        textBgColorListWrapper = findViewById(R.id.wrapper_list_text_bg_color);

        textColorOpacityWrapper = findViewById(R.id.wrapper_text_color_opacity);
        textBgColorOpacityWrapper = findViewById(R.id.wrapper_text_bg_color_opacity);
        bgSizeWrapper = findViewById(R.id.wrapper_bg_size);
        fontWrapper = findViewById(R.id.wrapper_list_font);
        shapeWrapper = findViewById(R.id.wrapper_list_shape);
        frameWrapper = findViewById(R.id.wrapper_list_frame);
        blurWrapper = findViewById(R.id.wrapper_bg_blur);
        textSizeSeekBar = findViewById(R.id.textSizeSeekBar);
        // The background opacity and blur sliders are locals, because only their own listeners use
        // them and updateSelectedValues never moves them.
        SeekBar bgColorOpacitySeekBar = findViewById(R.id.bgColorOpacitySeekBar);
        textColorOpacitySeekBar = findViewById(R.id.textColorOpacitySeekBar);
        textBgColorOpacitySeekBar = findViewById(R.id.textBgColorOpacitySeekBar);
        bgSizeSeekBar = findViewById(R.id.bgSizeSeekBar);
        SeekBar blurSeekbar = findViewById(R.id.bgBlurSeekBar);
        TwoWayView fontList = findViewById(R.id.list_font);
        TwoWayView textColorList = findViewById(R.id.list_text_color);
        TwoWayView textBgColorList = findViewById(R.id.list_text_bg_color);
        TwoWayView shapeList = findViewById(R.id.list_shape);
        TwoWayView frameList = findViewById(R.id.list_frame);
        // Panels get this listener too. Their ids match no branch of onClick, and setting a click
        // listener makes a view clickable, so taps on a panel's empty area stop at the panel.
        textSizeWrapper.setOnClickListener(this);
        bgColorOpacityWrapper.setOnClickListener(this);
        textColorListWrapper.setOnClickListener(this);
        textBgColorListWrapper.setOnClickListener(this);
        textColorOpacityWrapper.setOnClickListener(this);
        textBgColorOpacityWrapper.setOnClickListener(this);
        bgSizeWrapper.setOnClickListener(this);
        fontWrapper.setOnClickListener(this);
        shapeWrapper.setOnClickListener(this);
        frameWrapper.setOnClickListener(this);

        // Menu item taps go to onClick, which filters them against metaTag.
        menuItemShape.setOnClickListener(this);
        menuItemFrame.setOnClickListener(this);
        menuItemTextColor.setOnClickListener(this);
        menuItemTextBgColor.setOnClickListener(this);

        menuItemFont.setOnClickListener(this);
        menuItemBgSize.setOnClickListener(this);
        menuItemTextSize.setOnClickListener(this);
        menuItemBlur.setOnClickListener(this);

        // Each slider gets its initial value before its listener is attached, so setup does not
        // post any EventBus events. Attaching the listener first would broadcast every stored value
        // once during initViews.
        final int bgImageSize = ThemeStyler.bgImageSize;
        // The size readout and slider start at ThemeStyler.bgImageSize, the field the sticker
        // branch of updateSelectedValues also reads.
        selectedBgSizeText.setText(String.valueOf(bgImageSize));
        bgSizeSeekBar.setProgress(bgImageSize);
        bgSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the blur and bg opacity sliders, this listener does not write the new
                // size into ThemeStyler. It only posts ImageSizeEvent with the raw progress, followed by
                // LayoutChange.
                selectedBgSizeText.setText(String.valueOf(progress));
                EventBus.getInstance().post(new ImageSizeEvent(progress));
                EventBus.getInstance().post(new LayoutChange());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Blur starts at the stored ThemeStyler.blurRadius.
        final int blur = ThemeStyler.blurRadius;

        selectedBlurText.setText(String.valueOf(blur));
        blurSeekbar.setProgress(blur);

        blurSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The radius is stored in ThemeStyler before BlurChange is posted, and since
                // BlurChange is built without arguments, subscribers read the radius from there.
                // An IllegalArgumentException thrown inside is printed, and the readout is then
                // not updated for that step.
                try {
                    ThemeStyler.blurRadius = progress;
                    EventBus.getInstance().post(new BlurChange());
                    selectedBlurText.setText(String.valueOf(progress));

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The font names are captured by the click lambda, so position indexes the same list the
        // adapter displays.
        final ArrayList<String> fontNames = presenter.getFontNames();
        fontAdapter = new FontListAdapter(context, fontNames);
        fontList.setOnItemClickListener((parent, view, position, id) -> onFontItemClick(fontNames, parent, view, position, id));
        fontList.setAdapter(fontAdapter);

        // The text size slider starts at nameTextSize whatever element is selected.
        // updateSelectedValues moves it to the right element's size when the panel opens.
        final int nameTextSize = ThemeStyler.nameTextSize;
        selectedTextSizeText.setText(String.valueOf(nameTextSize));
        textSizeSeekBar.setProgress(nameTextSize);
        textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Posts TextSize with the raw progress and then LayoutChange. No ThemeStyler field
                // is written here.
                selectedTextSizeText.setText(String.valueOf(progress));
                EventBus.getInstance().post(new TextSize(progress));
                EventBus.getInstance().post(new LayoutChange());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Palette ids are kept as a raw list and cast to String in onTextColorItemClick.
        final ArrayList textColorIds = presenter.getColorPalette();
        textColorAdapter = new ColorListAdapter(context, textColorIds);
        textColorList.setOnItemClickListener((parent, view, position, id) -> onTextColorItemClick(textColorIds, parent, view, position, id));

        // Initial text opacity comes from textAlpha, whatever the selection.
        selectedTextColorOpacityText.setText(AlphaHex.toPercent(ThemeStyler.textAlpha) + "%");
        textColorOpacitySeekBar.setProgress(Integer.parseInt(AlphaHex.toPercent(ThemeStyler.textAlpha)));
        textColorOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snap opacity to steps of 10%
                progress = (progress / 10) * 10;

                // Integer division truncates, so 57 gives 50, 99 gives 90, and only 100 itself
                // gives 100. Only the readout and the event use the snapped value; the slider
                // thumb stays where the user left it.
                selectedTextColorOpacityText.setText(progress + "%");
                EventBus.getInstance().post(new TextAlphaEvent(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        textColorList.setAdapter(textColorAdapter);

        // Background color ids come from getColorOptions, a different list from the text color
        // palette.
        final ArrayList textBgColorIds = presenter.getColorOptions();
        textBgColorAdapter = new TextColorListAdapter(context, textBgColorIds);
        textBgColorList.setOnItemClickListener((parent, view, position, id) -> onTextBgColorItemClick(textBgColorIds, parent, view, position, id));
        String valueAlpha;
        // A null result from AlphaHex.toPercent selects 100 here, whereas updateSelectedValues
        // checks the stored alpha itself for null or empty before converting it.
        String bgAlpha = AlphaHex.toPercent(ThemeStyler.nameTextBgAlpha);
        if (bgAlpha == null) {
            valueAlpha = "100";
        } else {
            valueAlpha = bgAlpha;
        }
        selectedTextBgColorOpacityText.setText(valueAlpha + "%");
        textBgColorOpacitySeekBar.setProgress(Integer.parseInt(valueAlpha));
        textBgColorOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snap opacity to steps of 10%
                progress = (progress / 10) * 10;

                // Same snapping as the text opacity slider: a progress of 35 is shown and posted
                // as 30.
                selectedTextBgColorOpacityText.setText(progress + "%");
                EventBus.getInstance().post(new TextBgAlphaEvent(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textBgColorList.setAdapter(textBgColorAdapter);
        // The background alpha ranges over 0..255 and is shown as a percentage
        selectedBgColorOpacityText.setText(String.valueOf((ThemeStyler.bgImageAlpha * 100 / 255)) + "%");
        // The slider progress is the raw 0..255 alpha, not a percentage.
        bgColorOpacitySeekBar.setProgress(ThemeStyler.bgImageAlpha);
        bgColorOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, 128 gives 12800 / 255 = 50 after integer division, and 255 gives
                // 100.
                selectedBgColorOpacityText.setText(String.valueOf((progress * 100 / 255)) + "%");
                // ThemeStyler is updated before StickerAlphaEvent is posted, so subscribers that read it
                // see the new alpha.
                ThemeStyler.bgImageAlpha = progress;
                EventBus.getInstance().post(new StickerAlphaEvent(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // numShapes is read once here, so the range check in the handler uses the list size at
        // setup time.
        final ArrayList shapeIds = presenter.getShapeIds();

        final int numShapes = shapeIds.size();

        ShapeListAdapter shapeListAdapter = new ShapeListAdapter(context, shapeIds);

        // The handler casts the shapeIds entries to Integer resource ids
        // on click.
        shapeList.setOnItemClickListener((parent, view, position, id) -> onShapeItemClick(numShapes, shapeIds, shapeListAdapter, parent, view, position, id));
        shapeList.setAdapter(shapeListAdapter);

        final ArrayList frameIds = presenter.getFrameIds();

        // numFrames is read once here as well and bounds the positions onFrameItemClick accepts.
        final int numFrames = frameIds.size();

        FrameListAdapter frameListAdapter = new FrameListAdapter(context, frameIds);

        // The handler bounds positions by numFrames, and frameIds entries are cast to
        // Integer on click.
        frameList.setOnItemClickListener((parent, view, position, id) -> onFrameItemClick(numFrames, frameIds, frameListAdapter, parent, view, position, id));
        frameList.setAdapter(frameListAdapter);

    }


}

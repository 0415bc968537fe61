/*
 * Holds the styling of several text elements (name title, date, digits and their labels, post
 * content) and of a background shape and frame, all in static fields, and pushes that styling onto
 * Android views. The fields are filled from a BirthdayCardDesign through applyThemeConfig, from a
 * CounterStyle through applyCounterConfig, from saved UiElement rows through loadMetaTags, or one
 * value at a time by the set methods, which pick their target element by metaTag or by a view id;
 * resetDefaults puts the starting values back. The apply methods then read those fields. Color
 * helpers join an alpha string and a color into "#AARRGGBB", size helpers set sp sizes, and layout
 * helpers convert dp sizes through DisplayUtils and scale them with ShapeConfig or FrameSettings.
 * Because the state is static, each instance, including the one from getInstance, reads and writes
 * the same values, so the setters must run before the apply calls that should see them.
 */
package app.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvaria.app.R;
import com.selvaria.app.models.BirthdayCardDesign;
import com.selvaria.app.models.CounterStyle;
import com.selvaria.app.models.UiElement;

import java.util.ArrayList;

import app.backup.AlphaHex;
import app.backup.DisplayUtils;
import app.backup.FrameSettings;
import app.backup.FrameSettingsFactory;
import app.backup.ShapeConfig;
import app.backup.ShapeConfigs;

/**
 * Every field is static, so values set through any instance or through getInstance are seen by all
 * callers; the methods are instance methods only in form.
 */
public class ThemeStyler {
    /**
     * Alpha strings are put in front of a six-digit hex color by the color helpers, so each is
     * expected to be two hex digits; "FF" is fully opaque, and null or "" also falls back to "FF"
     * there.
     */
    public static String textAlpha = "FF";
    public static String nameTextBgAlpha = "FF";
    public static String digitLabelAlpha = "FF";
    public static String digitLabelBgAlpha = "FF";
    public static String digitAlpha = "FF";
    public static String digitBgAlpha = "FF";
    public static String postContentAlpha = "FF";
    public static String postContentBgAlpha = "FF";
    public static String dateTextAlpha = "FF";
    public static String dateTextBgAlpha = "FF";
    /**
     * Integer alpha for background drawables, passed to Drawable.setAlpha, so the range is 0
     * (invisible) to 255 (opaque).
     */
    public static int bgImageAlpha = 255;
    /**
     * Height of the bg view in applyBgSizes as a percent of bgImageSize; the default 34 on a 300
     * dp shape gives 102 dp.
     */
    public static int gapPercent = 34;
    /**
     * Filled from the counter or theme config and cleared to 0 by resetDefaults; no method here
     * applies it to a view.
     */
    public static int blurRadius;

    /**
     * Text sizes; those handed to setTextSizeSp are in sp, and a value of 0 or less leaves a
     * view's size as it was.
     */
    public static int msgTextSize = 16;
    public static int dateTextSize = 10;
    public static int quotesTextSize = 12;
    public static int labelTextSize = 10;
    public static int dayLabelTextSize = 10;

    /**
     * Foreground colors as "#RRGGBB" strings; the leading '#' is stripped before the alpha is
     * joined on.
     */
    public static String themeTextColor = "#000000";
    public static String digitTextColor = "#000000";
    public static String secondsTextColor = "#000000";
    public static String nameTextColor = "#FFFFFF";
    public static String digitLabelTextColor = "#000000";
    public static String dateTextColor = "#FFFFFF";
    public static String postContentTextColor = "#000000";

    /**
     * Background colors start as null, which the background helpers draw as fully transparent.
     */
    public static String themeTextBgColor;
    public static String digitTextBgColor;
    public static String digitBgColor;
    public static String nameTextBgColor;
    public static String digitLabelTextBgColor;
    public static String dateTextBgColor;
    public static String postContentTextBgColor;

    /**
     * metaTag picks which element setFont, setBgColor and setFgColor change; it is matched
     * case-sensitively there, unlike the case-insensitive match in loadMetaTags.
     */
    public static String bottomText = "Time left";
    public static String titleLabel = "title";
    public static String metaTag = UiElement.META_TITLE_TAG;

    /**
     * Returns the x offset that centers the scaled shape in a parent of parentWidth pixels. The
     * shape width is bgImageSize converted from dp and multiplied by the ShapeConfig scale for
     * bgImageResId. For example, if the shape converts to 600 px and the scale is 1.2, the width
     * is 720, and a 1080 px parent yields 540 - 360 = 180. Integer halves drop any remainder, and
     * a shape wider than the parent gives a negative offset.
     */
    public int getScaledCenterOffset(Context context, int parentWidth) {
        DisplayUtils display = DisplayUtils.getInstance(context);

        int baseSize = (int) display.dpToPx(context, bgImageSize);

        ShapeConfig config = ShapeConfigs.forResourceId(bgImageResId);

        int heartWidth = (int) (baseSize * config.getScale());

        return parentWidth / 2 - heartWidth / 2;
    }

    /**
     * Same scaled width as in getScaledCenterOffset, without centering; passing it to
     * getCenterOffset gives the same offset.
     */
    public int getScaledBgWidth(Context context) {
        DisplayUtils display = DisplayUtils.getInstance(context);

        int baseSize = (int) display.dpToPx(context, bgImageSize);

        ShapeConfig config = ShapeConfigs.forResourceId(bgImageResId);

        return (int) (baseSize * config.getScale());
    }

    /**
     * Sizes the frame views from frameSize in dp and the FrameSettings of bgFrameResId. bgExtra
     * gets the bare frame, and bg gets it plus offsets, which are treated as percentages of the
     * frame side and applied to both edges. Example with a 400 px frame, scale 1.5 and offsets of
     * 5: height 600, lr = 400/100*5*2 = 40, tb = 600/100*5*2 = 60, so bg is 440 x 660 and bgExtra
     * 400 x 600. A null view is skipped; the layout params of non-null views must already exist.
     */
    public void applyBackgroundLayout( ImageView bg, ImageView bgExtra, View viewToApplyParams, Context context) {
        DisplayUtils display = DisplayUtils.getInstance(context);

        int frameScaledSize = (int) display.dpToPx(context, frameSize);
        int newFrameSize = (int) display.dpToPx(context, frameSize);

        FrameSettings settings = FrameSettingsFactory.forFrame(bgFrameResId);
        // Scales at or below 1 leave the height equal to the width, so the frame height is never
        // shrunk here.
        if (settings.getScale()>1) {
            frameScaledSize = (int) (newFrameSize * settings.getScale());
        }
        float leftRightD = settings.getOffsetX();
        float topBottomD = settings.getOffsetY();

        // Vertical padding uses the scaled height and horizontal padding the unscaled width, so
        // each follows its own side.
        double tb = frameScaledSize / 100f * topBottomD*2;
        double lr = newFrameSize / 100f * leftRightD*2;

        Log.d("fdfnsdkjf",frameScaledSize+"==="+newFrameSize+"===="+tb+"===="+lr);


        if (bg != null) {
            bg.getLayoutParams().width = (int) (newFrameSize + lr);
            bg.getLayoutParams().height = (int) (frameScaledSize + tb);
        }

        if (bgExtra != null) {
            bgExtra.getLayoutParams().width = newFrameSize;
            bgExtra.getLayoutParams().height = frameScaledSize;
        }

        // The wrapper is sized separately, from frameSize plus the tile size; see
        // applyRotatedSize.
        if (viewToApplyParams != null) {
            applyRotatedSize(viewToApplyParams,context);
        }

        // ROTATE
        if (bg != null) {
            // Rotation is reset first, so a shift from a previously selected frame does not remain
            // when the new frame has none.
            bg.setRotation(0);
        }

        if (bgExtra != null) {
            bgExtra.setRotation(0);

        }
        if (settings.getShift() != 0) {

            if (bg != null) {
                bg.setRotation(settings.getShift());
            }

            if (bgExtra != null) {
                bgExtra.setRotation(settings.getShift());
            }

        }

        // requestLayout is needed because only the layout params objects were changed in place,
        // and a view does not notice that by itself.
        if (bgExtra != null) {
            bgExtra.requestLayout();
        }

        if (bg != null) {
            bg.requestLayout();
        }
    }

    /**
     * Sizes and rotates the wrapper around the frame. Its side is frameSize plus the frame's tile
     * size in dp; for example, with frameSize 200, tile 20 and scale 1.5, a 440 px width gives a
     * 660 px height. The rotation is set on every call, so a shift of 0 clears an earlier
     * rotation.
     */
    public void applyRotatedSize(View wrapper,Context context) {
        DisplayUtils display = DisplayUtils.getInstance(context);


        FrameSettings settings = FrameSettingsFactory.forFrame(bgFrameResId);

        int tileSize=settings.getTileSize();

        int w = (int) display.dpToPx(context, (frameSize+tileSize));
        int frameScaledSize = (int) display.dpToPx(context, frameSize+tileSize);

        // Frames scaled above 1 get a stretched height
        int h;
        if (settings.getScale() > 1) {
            h = (int) (w * settings.getScale());
        } else {
            h = frameScaledSize;
        }

        wrapper.setRotation(settings.getShift());
        wrapper.getLayoutParams().width = w;
        wrapper.getLayoutParams().height = h;

        wrapper.requestLayout();
    }


    /**
     * Sizes wrapper and, when given, view to the shape: the width is bgImageSize in dp, and the
     * height is that times the ShapeConfig scale of bgImageResId. bg only gets a height,
     * gapPercent of bgImageSize: 300 dp at 34 gives 102 dp, truncated to whole dp before
     * conversion. Only wrapper is asked to lay out again.
     */
    public void applyBgSizes(View wrapper, View view, ImageView bg, Context context) {
        DisplayUtils display = DisplayUtils.getInstance(context);
        int w = (int) display.dpToPx(context, (bgImageSize));
        int h = (int) display.dpToPx(context, (bgImageSize));

        ShapeConfig config = ShapeConfigs.forResourceId(bgImageResId);
        wrapper.getLayoutParams().width = w;
        wrapper.getLayoutParams().height = (int) (h * config.getScale());
        if (view != null) {
            view.getLayoutParams().width = w;
            view.getLayoutParams().height = (int) (h * config.getScale());
        }
        if (bg != null) {
            int newGapVal = (int) ((bgImageSize / 100f) * gapPercent);
            bg.getLayoutParams().height = (int) display.dpToPx(context, (newGapVal));
        }
        wrapper.requestLayout();
    }

    /**
     * Same wrapper sizing as applyBgSizes, without the optional view and the gap.
     */
    public void applySquareSize(View wrapper, Context context) {
        DisplayUtils display = DisplayUtils.getInstance(context);
        int w = (int) display.dpToPx(context, bgImageSize);
        int h = (int) display.dpToPx(context, bgImageSize);
        ShapeConfig config = ShapeConfigs.forResourceId(bgImageResId);
        wrapper.getLayoutParams().width = w;
        wrapper.getLayoutParams().height = (int) (h * config.getScale());

        wrapper.requestLayout();
    }


    /**
     * Centers the unscaled shape; compare getScaledCenterOffset, which applies the ShapeConfig
     * scale.
     */
    public int getHorizontalCenter(Context context, int parentWidth) {
        DisplayUtils display = DisplayUtils.getInstance(context);

        int baseSize = (int) display.dpToPx(context, bgImageSize);

        return parentWidth / 2 - baseSize / 2;
    }

    /**
     * The context is not read; the result is the plain half difference, e.g. a parent of 1080 and
     * a child of 720 give 180.
     */
    public int getCenterOffset(Context context, int parentWidth, int childWidth) {
        return parentWidth / 2 - childWidth / 2;
    }

    // Generic center offset
    public int getHalfDifference(Context context, int parentSize, int childSize) {
        return parentSize / 2 - childSize / 2;
    }

    /**
     * Maps an editor view id to the background alpha of the matching element, and the digit
     * wrapper id updates both digit and digit label. AlphaHex turns the number a into the stored
     * string; an unknown id changes nothing.
     */
    public void setBgAlphaById(int textViewId, int a) {
        if (textViewId == R.id.txtTitleNames) {
            nameTextBgAlpha = AlphaHex.toHex(String.valueOf(a));
        } else if (textViewId == R.id.txtTitleDateView) {
            dateTextBgAlpha = AlphaHex.toHex(String.valueOf(a));
        } else if (textViewId == R.id.wrapper_texts) {
            digitBgAlpha = AlphaHex.toHex(String.valueOf(a));
            digitLabelBgAlpha = AlphaHex.toHex(String.valueOf(a));
        } else if (textViewId == R.id.txt_msg) {
            postContentBgAlpha = AlphaHex.toHex(String.valueOf(a));
        }

    }
    /**
     * Foreground counterpart of setBgAlphaById. The name title writes textAlpha, not a
     * name-specific field.
     */
    public void setFgAlphaById(int textViewId, int a) {
        if (textViewId == R.id.txtTitleNames) {
            textAlpha = AlphaHex.toHex(String.valueOf(a));
        } else if (textViewId == R.id.txtTitleDateView) {
            dateTextAlpha = AlphaHex.toHex(String.valueOf(a));
        } else if (textViewId == R.id.wrapper_texts) {
            digitAlpha = AlphaHex.toHex(String.valueOf(a));
            digitLabelAlpha = AlphaHex.toHex(String.valueOf(a));
        } else if (textViewId == R.id.txt_msg) {
            postContentAlpha = AlphaHex.toHex(String.valueOf(a));
        }

    }
    /**
     * Stores a new size for the element whose view id is given; unknown ids are ignored.
     */
    public void setTextSizeById(int textsize, int textViewId) {
        if (textViewId == R.id.txtTitleNames) {
            nameTextSize = textsize;
        } else if (textViewId == R.id.txtTitleDateView) {
            dateTextSize = textsize;
        } else if (textViewId == R.id.txt_msg) {
            msgTextSize = textsize;
        } else if (textViewId == R.id.wrapper_texts) {
            digitTextSize = textsize;
            dayTextSize= textsize;
            // Labels are 40% of the digit size
            labelTextSize = Math.max((int) (textsize / 100f * 40f), 0);
            dayLabelTextSize = labelTextSize;
        }
    }

    /**
     * Any negative coordinate leaves that axis unchanged, so 0 is a real position and -1 means
     * keep.
     */
    public void setViewPosition(View view, int x, int y) {
        if (x > -1) {
            view.setX(x);
        }
        if (y > -1) {
            view.setY(y);
        }

        view.requestLayout();
    }

    /**
     * Copies per-element styling from saved rows into the fields. Each row's meta name is trimmed
     * and compared without case to the known tags. Rows whose birthday id is not above 0 are
     * ignored, and when two rows share a tag the later one wins. The list and each meta name must
     * be non-null; an empty list changes nothing.
     */
    public void loadMetaTags(ArrayList<UiElement> uiElements, Context context) {
        if (uiElements.size() > 0) {
            for (int k = 0; k < uiElements.size(); k++) {
                UiElement uiElement = uiElements.get(k);

                if (uiElement.getMetaName().trim().equalsIgnoreCase(UiElement.META_TITLE_TAG)) {
                    if (uiElement.getBirthdayId() > 0) {
                        nameTextColor = uiElement.getFgColor();
                        nameTextBgColor = uiElement.getBgColor();

                        nameFont = uiElement.getFont();

                        nameTextSize = uiElement.getTextSize();

                        textAlpha = uiElement.getFgOpacity();
                        nameTextBgAlpha = uiElement.getBgOpacity();
                    }
                } else if (uiElement.getMetaName().trim().equalsIgnoreCase(UiElement.META_DATE_TAG)) {
                    if (uiElement.getBirthdayId() > 0) {
                        dateTextColor = uiElement.getFgColor();
                        dateTextBgColor = uiElement.getBgColor();

                        dateFont = uiElement.getFont();
                        dateTextSize = uiElement.getTextSize();
                        dateTextAlpha = uiElement.getFgOpacity();
                        dateTextBgAlpha = uiElement.getBgOpacity();

                        // The quotes size follows the date row; no separate row sets it here.
                        quotesTextSize = uiElement.getTextSize();
                    }
                } else if (uiElement.getMetaName().trim().equalsIgnoreCase(UiElement.META_DIGIT_TAG)) {
                    if (uiElement.getBirthdayId() > 0) {
                        digitTextColor = uiElement.getFgColor();
                        digitLabelTextColor = uiElement.getFgColor();

                        digitFont = uiElement.getFont();
                        digitLabelFont = uiElement.getFont();

                        digitTextSize = uiElement.getTextSize();

                        digitAlpha = uiElement.getFgOpacity();
                        digitLabelAlpha = uiElement.getFgOpacity();

                        digitTextBgColor = uiElement.getBgColor();
                        digitLabelTextBgColor = uiElement.getBgColor();
                        digitLabelBgAlpha = uiElement.getBgOpacity();
                        digitBgAlpha = uiElement.getBgOpacity();
                    }
                } else if (uiElement.getMetaName().trim().equalsIgnoreCase(UiElement.META_BOTTOM_TAG)) {
                    if (uiElement.getBirthdayId() > 0) {
                        postContentTextColor = uiElement.getFgColor();
                        postContentFont = uiElement.getFont();
                        msgTextSize = uiElement.getTextSize();
                        postContentAlpha = uiElement.getFgOpacity();
                        postContentTextBgColor = uiElement.getBgColor();
                        postContentBgAlpha = uiElement.getBgOpacity();
                    }
                } else if (uiElement.getMetaName().trim().equalsIgnoreCase(UiElement.META_DP_TAG)) {
                    if (uiElement.getBirthdayId() > 0) {

                        if (uiElement.getImagePath() != null) {
                            // The frame is looked up by drawable name, and getIdentifier returns 0
                            // for an unknown name, which is stored as is. frameSize reuses the
                            // row's text size field and changes only when the path is present.
                            bgFrameResId = context.getResources().getIdentifier(uiElement.getImagePath(), "drawable", context.getPackageName());
                            frameSize = uiElement.getTextSize();
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies one counter style to many fields at once: a single text color and font go to every
     * text element, and sizes are parsed from strings. A null style or a blank birthday id changes
     * nothing, but the id must be non-null. Each numeric string must parse as an integer, or
     * Integer.parseInt throws NumberFormatException partway through, with the earlier fields
     * already set.
     */
    public void applyCounterConfig(CounterStyle counterStyle, int bgResId) {
        if (counterStyle != null) {
            if (!counterStyle.getBirthdayId().trim().equals("")) {
                themeTextColor = counterStyle.getCounterTextColor();
                dateTextColor = counterStyle.getCounterTextColor();
                digitTextColor = counterStyle.getCounterTextColor();
                secondsTextColor = counterStyle.getCounterTextColor();
                digitLabelTextColor = counterStyle.getCounterTextColor();
                postContentTextColor = counterStyle.getCounterTextColor();
                nameTextColor = counterStyle.getCounterTextColor();
                textAlpha = counterStyle.getCounterTextColorAlpha();

                // Not range checked here; Drawable.setAlpha expects 0 to 255.
                bgImageAlpha = Integer.parseInt(counterStyle.getBgImageAlphaValue());

                bgImageResId = bgResId;
                bgImageSize = Integer.parseInt(counterStyle.getBgImageSize());

                digitTextSize = Integer.parseInt(counterStyle.getCounterTextSize());
                dayTextSize = Integer.parseInt(counterStyle.getCounterTextSize());

                msgTextSize = Integer.parseInt(counterStyle.getCounterLabelTextSize());
                nameTextSize = Integer.parseInt(counterStyle.getCounterNameTextSize());

                themeFont = counterStyle.getCounterFontName();
                digitFont = counterStyle.getCounterFontName();
                nameFont = counterStyle.getCounterFontName();
                digitLabelFont = counterStyle.getCounterFontName();

                // Label sizes and the message size all come from the counter label size.
                labelTextSize = Integer.parseInt(counterStyle.getCounterLabelTextSize());
                dayLabelTextSize = Integer.parseInt(counterStyle.getCounterLabelTextSize());

                blurRadius = Integer.parseInt(counterStyle.getCounterBlur());

                // Null or blank bottom text keeps the current value; the literal "-null-", in any
                // case, clears it to an empty string.
                if (counterStyle.getBottomText() != null) {
                    if (counterStyle.getBottomText().trim().equalsIgnoreCase("-null-")) {
                        bottomText = "";
                    } else if (!counterStyle.getBottomText().trim().equals("")) {
                        bottomText = counterStyle.getBottomText();
                    }
                }

            }
        }
    }

    /**
     * Copies a saved design into the fields when the design exists and has an id above 0. Unlike
     * applyCounterConfig, each element gets its own color, alpha, font and size. The background
     * shape, its size and alpha, the frame and bottomText are left unchanged.
     */
    public void applyThemeConfig(BirthdayCardDesign themeConfig) {
        if (themeConfig != null) {
            if (themeConfig.getId() > 0) {
                themeTextColor = themeConfig.getThemeTextColor();
                dateTextColor = themeConfig.getDateTextColor();
                digitTextColor = themeConfig.getDigitTextColor();
                digitLabelTextColor = themeConfig.getDigitLabelTextColor();
                postContentTextColor = themeConfig.getPostContentTextColor();
                nameTextColor = themeConfig.getNameTextColor();

                secondsTextColor = themeConfig.getSecondsTxtColor();

                textAlpha = themeConfig.getTextColorAlpha();

                digitLabelAlpha = themeConfig.getDigitLabelColorAlpha();
                digitAlpha = themeConfig.getDigitColorAlpha();

                postContentAlpha = themeConfig.getPostContentTextColorAlpha();
                dateTextAlpha = themeConfig.getDateTextColorAlpha();

                themeTextBgColor = themeConfig.getThemeTextBgColor();
                dateTextBgColor = themeConfig.getDateTextBgColor();
                digitTextBgColor = themeConfig.getDigitTextBgColor();

                digitLabelTextBgColor = themeConfig.getDigitLabelTextBgColor();
                postContentTextBgColor = themeConfig.getPostContentTextBgColor();
                nameTextBgColor = themeConfig.getNameTextBgColor();

                // The digit box background shares the digit text background color.
                digitBgColor = themeConfig.getDigitTextBgColor();

                nameTextBgAlpha = themeConfig.getNameTextBgColorAlpha();
                digitLabelBgAlpha = themeConfig.getDigitLabelBgColorAlpha();
                digitBgAlpha = themeConfig.getDigitBgColorAlpha();

                postContentBgAlpha = themeConfig.getPostContentTextBgColorAlpha();
                dateTextBgAlpha = themeConfig.getDateTextBgColorAlpha();

                themeFont = themeConfig.getThemeFont();
                digitFont = themeConfig.getDigitFont();
                digitLabelFont = themeConfig.getDigitLabelFont();
                nameFont = themeConfig.getNameFont();
                postContentFont = themeConfig.getPostContentFont();
                dateFont = themeConfig.getDateFont();

                // The int casts drop any fraction of the stored sizes.
                nameTextSize = (int) themeConfig.getNameTextSize();
                dateTextSize = (int) themeConfig.getDateTextSize();
                digitTextSize = (int) themeConfig.getDigitTextSize();
                labelTextSize = (int) themeConfig.getDigitLabelTextSize();
                msgTextSize = (int) themeConfig.getPostTextSize();
                quotesTextSize = (int) themeConfig.getQuotesTextSize();
                dayTextSize = (int) themeConfig.getDayTextSize();

                dayLabelTextSize = (int) themeConfig.getDayLblTxtSize();

                blurRadius = (int) themeConfig.getBgBlur();
            }
        }
    }

    /**
     * Draws the current shape behind wrapper with bgImageAlpha, without resizing anything. A
     * resource id of 0 means no shape, and the method returns at once.
     */
    public void applyThemeBackground(View wrapper, ImageView bg, Context context) {
        if (bgImageResId == 0) {
            return;
        }

        Drawable d = ContextCompat.getDrawable(context, bgImageResId);
        if (d != null) {
            d.setAlpha(bgImageAlpha); // 0–255
        }

        wrapper.setBackground(d);

        // Only the two listed heart shapes have an extra bottom drawable; for any other shape, bg
        // is cleared and set to GONE so it takes no layout space.
        if (bg != null) {
            if (bgImageResId == R.drawable.bg_shape_heart_0) {
                Drawable d1 = ContextCompat.getDrawable(context, R.drawable.bg_shape_heart_0_bottom_extra);
                if (d1 != null) {
                    d1.setAlpha(bgImageAlpha); // 0–255
                }
                bg.setImageDrawable(d1);
                bg.setVisibility(View.VISIBLE);
            } else if (bgImageResId == R.drawable.bg_shape_heart_2) {
                Drawable d1 = ContextCompat.getDrawable(context, R.drawable.bg_shape_heart_1_bottom_extra);
                if (d1 != null) {
                    d1.setAlpha(bgImageAlpha); // 0–255
                }
                bg.setImageDrawable(d1);
                bg.setVisibility(View.VISIBLE);
            } else {
                bg.setImageDrawable(null);
                bg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Default font names, restored by resetDefaults.
     */
    public static String dateFont = "Code";
    public static String postContentFont = "Code";
    public static String digitFont = "Code";
    public static String digitLabelFont = "Code";
    public static String nameFont = "Code";

    /**
     * bgFrameResId and frameSize (dp) drive the frame layout, and resetDefaults leaves both
     * unchanged, so a frame loaded by loadMetaTags survives a reset.
     */
    public static int bgFrameResId = R.drawable.bg_frame_white;
    /**
     * Side of the shape in dp before the ShapeConfig scale.
     */
    public static int bgImageSize = 300;
    public static int frameSize = 200;

    public static int nameTextSize = 32;
    public static int digitTextSize = 20;
    public static int dayTextSize = 20;

    /**
     * themeFont always takes the new font. The element-specific font changes only for the element
     * in metaTag, with digit and digit label changed together; metaTag must be non-null.
     */
    public void setFont(String font) {
        themeFont = font;

        if (metaTag.equals(UiElement.META_TITLE_TAG)) {
            nameFont = font;
        } else if (metaTag.equals(UiElement.META_DATE_TAG)) {
            dateFont = font;
        } else if (metaTag.equals(UiElement.META_BOTTOM_TAG)) {
            postContentFont = font;
        } else if (metaTag.equals(UiElement.META_DIGIT_TAG)) {
            digitFont = font;
            digitLabelFont = font;
        }
    }

    /**
     * Same routing as setFont, for background colors; the digit element updates its text, box and
     * label backgrounds.
     */
    public void setBgColor(String bgColor) {
        themeTextBgColor = bgColor;

        if (metaTag.equals(UiElement.META_TITLE_TAG)) {
            nameTextBgColor = bgColor;
        } else if (metaTag.equals(UiElement.META_DATE_TAG)) {
            dateTextBgColor = bgColor;
        } else if (metaTag.equals(UiElement.META_BOTTOM_TAG)) {
            postContentTextBgColor = bgColor;
        } else if (metaTag.equals(UiElement.META_DIGIT_TAG)) {
            digitTextBgColor = bgColor;
            digitBgColor = bgColor;
            digitLabelTextBgColor = bgColor;
        }
    }

    /**
     * Same routing, for foreground colors; the digit element also sets the seconds color.
     */
    public void setFgColor(String fgColor) {
        themeTextColor = fgColor;

        if (metaTag.equals(UiElement.META_TITLE_TAG)) {
            nameTextColor = fgColor;
        } else if (metaTag.equals(UiElement.META_DATE_TAG)) {
            dateTextColor = fgColor;
        } else if (metaTag.equals(UiElement.META_BOTTOM_TAG)) {
            postContentTextColor = fgColor;
        } else if (metaTag.equals(UiElement.META_DIGIT_TAG)) {
            digitTextColor = fgColor;
            secondsTextColor = fgColor;
            digitLabelTextColor = fgColor;
        }
    }

    /**
     * volatile lets the double-checked creation in getInstance publish the finished object to
     * other threads.
     */
    public static volatile ThemeStyler instance;

    /**
     * The lock is taken only while instance is still null, and the second check stops two threads
     * from each creating one.
     */
    public static ThemeStyler getInstance() {
        if (instance == null) {
            synchronized (ThemeStyler.class) {
                if (instance == null) {
                    instance = new ThemeStyler();
                }
            }
        }
        return instance;
    }

    /**
     * Every view gets digitTextSize; an empty list does nothing.
     */
    public void applyDigitTextSizes(ArrayList<TextView> digitTextViews) {
        for (int k = 0; k < digitTextViews.size(); k++) {
            setTextSizeSp(digitTextViews.get(k), digitTextSize);
        }
    }

    /**
     * Sizes of 0 or less are skipped, so a cleared size keeps whatever the view had.
     */
    public void setTextSizeSp(final TextView textView, final int fontSizeSp) {
        if (fontSizeSp > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeSp);
        }
    }

    /**
     * The message view is sized from the name size minus 9, with a floor of 3: 32 gives 23, and 10
     * gives 1, which is raised to 3. msgTextSize is not read here.
     */
    public void applyTextSizes(ArrayList<TextView> textSizeViews) {
        for (int k = 0; k < textSizeViews.size(); k++) {
            if (textSizeViews.get(k).getId() == R.id.txt_msg) {
                int msgSize = (nameTextSize - 9);
                if (msgSize < 3) msgSize = 3;
                setTextSizeSp(textSizeViews.get(k), msgSize);

            } else {
                setTextSizeSp(textSizeViews.get(k), nameTextSize);
            }
        }
    }


    /**
     * Color and alpha come from the digit label fields; see applyTextColor for the string format.
     */
    public void applyDigitLabelColors(ArrayList<TextView> digitLabelViews) {
        for (int k = 0; k < digitLabelViews.size(); k++) {
            applyTextColor(digitLabelViews.get(k), digitLabelTextColor, digitLabelAlpha);

        }
    }

    public void applyDigitColors(ArrayList<TextView> digitViews) {
        for (int k = 0; k < digitViews.size(); k++) {

            applyTextColor(digitViews.get(k), digitTextColor, digitAlpha);

        }
    }

    /**
     * The days label has its own size field; every other label uses labelTextSize.
     */
    public void applyLabelSizes(ArrayList<TextView> labelTextViews) {
        for (int k = 0; k < labelTextViews.size(); k++) {
            if (labelTextViews.get(k).getId() == R.id.lbl_days) {
                setTextSizeSp(labelTextViews.get(k), dayLabelTextSize);
            } else {
                setTextSizeSp(labelTextViews.get(k), labelTextSize);
            }
        }
    }

    /**
     * Skips everything when no background shape is set. A null bg also skips the layout of
     * bgExtra.
     */
    public void applyBackground(ImageView bg, ImageView bgExtra, View viewToApplyParams, Context context) {
        if (bgImageResId == 0) {
            return;
        }
        if (bg != null) {
            // The frame, not the shape, becomes bg's background before the frame layout is sized.
            bg.setBackgroundResource(bgFrameResId);
            applyBackgroundLayout(bg, bgExtra, viewToApplyParams, context);
        }
    }

    /**
     * Each view gets themeFont and nameTextSize, whatever element it shows; per-element fonts are
     * not read here.
     */
    public void applyFonts(ArrayList<TextView> nameTextViews, Context context) {
        for (int k = 0; k < nameTextViews.size(); k++) {

            DisplayUtils display = DisplayUtils.getInstance(context);

            display.applyFont(nameTextViews.get(k), themeFont, nameTextSize, context);
        }
    }


    public static String themeFont = "Code";

    /**
     * Puts the declaration defaults back, with background colors set to null and metaTag set to
     * the title tag; bgFrameResId and frameSize are the styling fields it skips.
     */
    public void resetDefaults() {
        textAlpha = "FF";
        nameTextBgAlpha = "FF";
        digitLabelAlpha = "FF";
        digitLabelBgAlpha = "FF";
        digitAlpha = "FF";
        digitBgAlpha = "FF";
        postContentAlpha = "FF";
        postContentBgAlpha = "FF";
        dateTextAlpha = "FF";
        dateTextBgAlpha = "FF";
        bgImageAlpha = 255;
        bgImageResId = R.drawable.bg_shape_heart_0;
        bgImageSize = 300;
        gapPercent = 34;

        blurRadius = 0;

        themeFont = "Code";
        dateFont = "Code";
        postContentFont = "Code";
        digitFont = "Code";
        digitLabelFont = "Code";
        nameFont = "Code";

        nameTextSize = 32;
        digitTextSize = 20;
        dayTextSize = 20;
        msgTextSize = 16;
        dateTextSize = 10;
        quotesTextSize = 12;
        labelTextSize = 10;
        dayLabelTextSize = 10;

        themeTextColor = "#000000";
        digitTextColor = "#000000";
        secondsTextColor = "#000000";
        nameTextColor = "#FFFFFF";
        digitLabelTextColor = "#000000";
        dateTextColor = "#FFFFFF";
        postContentTextColor = "#000000";

        themeTextBgColor = null;
        digitTextBgColor = null;
        digitBgColor = null;
        nameTextBgColor = null;
        digitLabelTextBgColor = null;
        dateTextBgColor = null;
        postContentTextBgColor = null;

        bottomText = "Time left";
        titleLabel = "title";
        metaTag = UiElement.META_TITLE_TAG;
    }

    /**
     * Works like applyThemeBackground, but first sizes wrapper, view and bg through applyBgSizes,
     * then sets the shape drawable with bgImageAlpha, and requests a new layout at the end.
     */
    public void applyFullBackground(View wrapper, View viewToApplyParams, ImageView bg, Context context) {
        if (bgImageResId == 0) {
            return;
        }

        wrapper.setBackgroundResource(bgImageResId);
        applyBgSizes(wrapper, viewToApplyParams, bg, context);

        Drawable d = ContextCompat.getDrawable(context, bgImageResId);
        if (d != null) {
            d.setAlpha(bgImageAlpha); // 0–255
        }

        wrapper.setBackground(d);

        if (bg != null) {
            if (bgImageResId == R.drawable.bg_shape_heart_0) {
                Drawable d1 = ContextCompat.getDrawable(context, R.drawable.bg_shape_heart_0_bottom_extra);
                if (d1 != null) {
                    d1.setAlpha(bgImageAlpha); // 0–255
                }
                bg.setImageDrawable(d1);
                bg.setVisibility(View.VISIBLE);
            } else if (bgImageResId == R.drawable.bg_shape_heart_2) {
                Drawable d1 = ContextCompat.getDrawable(context, R.drawable.bg_shape_heart_1_bottom_extra);
                if (d1 != null) {
                    d1.setAlpha(bgImageAlpha); // 0–255
                }
                bg.setImageDrawable(d1);
                bg.setVisibility(View.VISIBLE);
            } else {
                bg.setImageDrawable(null);
                bg.setVisibility(View.GONE);
            }
        }

        wrapper.requestLayout();
    }


    /**
     * These wrappers pair each element with its own color and alpha fields; the background ones
     * need a GradientDrawable background on the view.
     */
    public void applyPostContentBg(TextView textViewBg) {
        applyGradientBg(textViewBg, postContentTextBgColor, postContentBgAlpha);
    }

    public void applyPostContentTextColor(TextView textViewBg) {
        applyTextColor(textViewBg, postContentTextColor, postContentAlpha);
    }

    public void applyDateBg(TextView textView) {
        applyGradientBg(textView, dateTextBgColor, dateTextBgAlpha);
    }

    public void applyDateTextColor(TextView textView) {
        applyTextColor(textView, dateTextColor, dateTextAlpha);
    }

    public void applyDigitBg(View wrapperBgLabel) {
        applyViewBgColor(wrapperBgLabel, digitTextBgColor, digitBgAlpha);
    }

    public static int bgImageResId = R.drawable.bg_shape_heart_0;

    /**
     * Fills the view's existing background with the color at the given alpha and rounds its
     * corners by 10 px. The color's '#' is removed and the alpha put in front, so "#336699" with
     * "80" becomes "#80336699"; a null or empty alpha means "FF", and a null or empty color gives
     * full transparency. The background must be a GradientDrawable, or the cast throws, and the
     * joined string must be a color that Color.parseColor accepts.
     */
    public void applyViewBgColor(View v, String color, String alphai) {
        if (color != null && !color.equals("")) {
            String alpha = alphai;

            if (alpha == null) {
                alpha = "FF";
            }
            if (alpha.equals("")) {
                alpha = "FF";
            }

            String colorAlpha = "#" + alpha + color.replace("#", "");

            GradientDrawable shape = (GradientDrawable) v.getBackground();
            shape.setCornerRadius(10);
            shape.setColor(Color.parseColor(colorAlpha));

        } else {
            GradientDrawable shape = (GradientDrawable) v.getBackground();
            shape.setCornerRadius(10);
            shape.setColor(Color.parseColor("#00000000"));
            v.setBackground(shape);
        }
    }

    /**
     * Same logic as applyViewBgColor, typed for a TextView.
     */
    public void applyGradientBg(TextView v, String color, String alphai) {
        if (color != null && !color.equals("")) {
            String alpha = alphai;

            if (alpha == null) {
                alpha = "FF";
            }
            if (alpha.equals("")) {
                alpha = "FF";
            }

            String colorAlpha = "#" + alpha + color.replace("#", "");

            GradientDrawable shape = (GradientDrawable) v.getBackground();
            shape.setCornerRadius(10);
            shape.setColor(Color.parseColor(colorAlpha));

        } else {
            GradientDrawable shape = (GradientDrawable) v.getBackground();
            shape.setCornerRadius(10);
            shape.setColor(Color.parseColor("#00000000"));
            v.setBackground(shape);
        }
    }

    /**
     * Sets the text color from the color and alpha in the same "#AARRGGBB" form. The alpha falls
     * back to "FF", but the color has no fallback: it must be non-null, and an empty one yields a
     * string that Color.parseColor rejects.
     */
    public void applyTextColor(TextView v, String color, String alpha1) {

        String alpha = alpha1;

        if (alpha == null) {
            alpha = "FF";
        }

        if (alpha.equals("")) {
            alpha = "FF";
        }

        String colorAlpha = "#" + alpha + color.replace("#", "");

        v.setTextColor(Color.parseColor(colorAlpha));
    }


}

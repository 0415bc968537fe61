/*
 * Maps a drawable resource id to a preset ShapeConfig. Seven heart shapes each get their own size,
 * scale and offsets, and any other id gets a 480 by 480 shape at scale 1 with no offset. Each call
 * builds a new object, so a caller can change the result without affecting other callers.
 */
package app.backup;

import com.selvaria.app.R;

public class ShapeConfigs {

    public static ShapeConfig forResourceId(int resId) {
        ShapeConfig shapeConfig = new ShapeConfig();

        // In every branch the scale equals width divided by height, such as 480 / 474 = 1.0126582
        // here and 425 / 350 = 1.2142857 for heart 16. Keeping that ratio when a size changes
        // matches the existing entries.
        if (resId == R.drawable.bg_shape_heart_4) {

            shapeConfig.setResId(resId);
            shapeConfig.setScale(1.0126582f);
            shapeConfig.setHeight(474);
            shapeConfig.setWidth(480);
            shapeConfig.setOffsetX(0);
            shapeConfig.setOffsetY(0);

        } else if (resId == R.drawable.bg_shape_heart_5) {
            shapeConfig.setResId(resId);
            shapeConfig.setScale(0.8780992f);
            shapeConfig.setHeight(484);
            shapeConfig.setWidth(425);
            shapeConfig.setOffsetX(20);
            shapeConfig.setOffsetY(0);

        } else if (resId == R.drawable.bg_shape_heart_7) {
            shapeConfig.setResId(resId);
            shapeConfig.setScale(1.0043384f);
            shapeConfig.setHeight(461);
            shapeConfig.setWidth(463);
            shapeConfig.setOffsetX(0);
            shapeConfig.setOffsetY(0);

        } else if (resId == R.drawable.bg_shape_heart_8) {
            shapeConfig.setResId(resId);
            shapeConfig.setScale(0.99007446f);
            shapeConfig.setHeight(403);
            shapeConfig.setWidth(399);
            shapeConfig.setOffsetX(0);
            shapeConfig.setOffsetY(5);

        } else if (resId == R.drawable.bg_shape_heart_9) {
            shapeConfig.setResId(resId);
            shapeConfig.setScale(1.0f);
            shapeConfig.setHeight(500);
            shapeConfig.setWidth(500);
            shapeConfig.setOffsetX(5);
            shapeConfig.setOffsetY(0);

        } else if (resId == R.drawable.bg_shape_heart_13) {
            shapeConfig.setResId(resId);
            shapeConfig.setScale(0.9875f);
            shapeConfig.setHeight(480);
            shapeConfig.setWidth(474);
            shapeConfig.setOffsetX(0);
            shapeConfig.setOffsetY(5);

        } else if (resId == R.drawable.bg_shape_heart_16) {
            shapeConfig.setResId(resId);
            shapeConfig.setScale(1.2142857f);
            shapeConfig.setHeight(350);
            shapeConfig.setWidth(425);
            shapeConfig.setOffsetX(0);
            shapeConfig.setOffsetY(10);

        } else {
            shapeConfig.setResId(resId);
            shapeConfig.setScale(1f);
            shapeConfig.setHeight(480);
            shapeConfig.setWidth(480);
            shapeConfig.setOffsetX(0);
            shapeConfig.setOffsetY(0);

        }
        return shapeConfig;
    }




}

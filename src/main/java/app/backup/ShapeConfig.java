/*
 * Mutable holder for one shape's drawable id, size, scale and x/y offsets, filled in by
 * ShapeConfigs.forResourceId.
 */
package app.backup;

public class ShapeConfig {
    private float scale = 1f;
    private int height;
    private int width;
    private int offsetY;
    private int offsetX;
    private int resId;

    /**
     * Starts at scale 1 with size, offsets and resId at 0, the values the int fields would have
     * anyway; ShapeConfigs replaces them with its own presets.
     */
    public ShapeConfig() {
        height = 0;
        width = 0;
        scale = 1f;
        resId = 0;
        offsetX = 0;
        offsetY = 0;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}

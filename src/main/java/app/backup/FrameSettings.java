/*
 * Mutable holder for one frame's layout numbers; FrameSettingsFactory fills it per frame, and
 * these field values stand wherever it sets nothing.
 */
package app.backup;

public class FrameSettings {

    /**
     * Set by FrameSettingsFactory; zero for frames without dots.
     */
    private int dotCount = 0;
    private int tileSize = 10;
    private float offsetX = 0f;
    private float offsetY = 0f;
    /**
     * Zero means no shift; only the scratch frame sets one.
     */
    private int shift = 0;
    private float scale = 1f;

    public FrameSettings() {

    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getScale() {
        return scale;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getShift() {
        return shift;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
    }

    public void setShift(int shift) {
        this.shift = shift;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

}

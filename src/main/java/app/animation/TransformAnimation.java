/*
 * Holds keyframe animations built from an AnimatableTransform (position, anchor point, scale,
 * rotation, skew, skew angle and three opacity channels) and turns their current values into a
 * Matrix. Callers register the animations with a layer and a listener, drive them together through
 * setProgress, then read getMatrix or getMatrixForRepeater. Both matrix methods reset and return
 * the same Matrix instance, so a result kept across calls is overwritten. applyValueCallback can
 * install a static callback animation where the transform had none; such an animation is only
 * registered with a layer or listener if addAnimationsToLayer or addListener runs afterwards.
 */
package app.animation;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import java.util.Collections;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.FloatKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.SplitDimensionPathKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.ValueCallbackKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.value.Keyframe;
import com.airbnb.lottie.value.LottieValueCallback;
import com.airbnb.lottie.value.ScaleXY;

public class TransformAnimation {

    /**
     * Shared result of getMatrix and getMatrixForRepeater; each call resets it first, so every
     * returned reference points at this one object.
     */
    private final Matrix matrix = new Matrix();

    /**
     * The keyframe type is left open so any animation that yields a PointF can be stored here.
     */
    private BaseKeyframeAnimation<?, PointF> position;
    private BaseKeyframeAnimation<PointF, PointF> anchorPoint;
    private BaseKeyframeAnimation<ScaleXY, ScaleXY> scale;
    private BaseKeyframeAnimation<Float, Float> rotation;
    private BaseKeyframeAnimation<Integer, Integer> opacity;
    /**
     * Start and end opacity yield Float values, while the main opacity animation yields Integer
     * values.
     */
    private BaseKeyframeAnimation<?, Float> startOpacity;
    private BaseKeyframeAnimation<?, Float> endOpacity;

    /**
     * Whether skew exists at construction decides whether the helper matrices below are allocated.
     */
    @Nullable private FloatKeyframeAnimation skew;
    @Nullable private FloatKeyframeAnimation skewAngle;

    /**
     * These are allocated only when skew is present at construction. applyValueCallback only
     * reassigns skew when it is already non-null, so the skew branch of getMatrix finds them
     * allocated whenever skew is set. matrixValues is scratch space for building 3x3 matrices in
     * the row-major order Matrix.setValues expects.
     */
    @Nullable private final Matrix skewMatrix;
    @Nullable private final Matrix skewInverseMatrix;
    @Nullable private final Matrix rotationMatrix;
    @Nullable private final float[] matrixValues;

    /**
     * Each component gets an animation only when the transform supplies it; a missing one stays
     * null, and every later method checks for that.
     */
    public TransformAnimation(AnimatableTransform transform) {
        anchorPoint = transform.getAnchorPoint() == null ? null : transform.getAnchorPoint().createAnimation();
        position = transform.getPosition() == null ? null : transform.getPosition().createAnimation();
        scale = transform.getScale() == null ? null : transform.getScale().createAnimation();
        rotation = transform.getRotation() == null ? null : transform.getRotation().createAnimation();
        // The cast lets getMatrix read the value through getFloatValue.
        skew = transform.getSkew() == null ? null : ((FloatKeyframeAnimation) transform.getSkew().createAnimation());
        if (skew != null) {
            this.rotationMatrix = new Matrix();
            this.skewMatrix = new Matrix();
            this.skewInverseMatrix = new Matrix();
            this.matrixValues = new float[9];
        } else {
            this.rotationMatrix = null;
            this.skewMatrix = null;
            this.skewInverseMatrix = null;
            this.matrixValues = null;
        }
        skewAngle = transform.getSkewAngle() == null ? null : ((FloatKeyframeAnimation) transform.getSkewAngle().createAnimation());

        if (transform.getOpacity() != null) {
            opacity = transform.getOpacity().createAnimation();
        }
        if (transform.getStartOpacity() != null) {
            startOpacity = transform.getStartOpacity().createAnimation();
        } else {
            startOpacity = null;
        }

        if (transform.getEndOpacity() != null) {
            endOpacity = transform.getEndOpacity().createAnimation();
        } else {
            endOpacity = null;
        }
    }

    /**
     * All nine fields are passed without null checks, unlike addListener, which checks each one.
     */
    public void addAnimationsToLayer(BaseLayer layer) {

        layer.addAnimation(opacity);
        layer.addAnimation(startOpacity);
        layer.addAnimation(endOpacity);
        layer.addAnimation(anchorPoint);
        layer.addAnimation(position);
        layer.addAnimation(scale);
        layer.addAnimation(rotation);
        layer.addAnimation(skew);
        layer.addAnimation(skewAngle);
    }

    /**
     * The same listener is attached to every non-null animation, so a change in any transform
     * component notifies it.
     */
    public void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        if (opacity != null) {
            opacity.addUpdateListener(listener);
        }
        if (startOpacity != null) {
            startOpacity.addUpdateListener(listener);
        }
        if (endOpacity != null) {
            endOpacity.addUpdateListener(listener);
        }
        if (anchorPoint != null) {
            anchorPoint.addUpdateListener(listener);
        }
        if (position != null) {
            position.addUpdateListener(listener);
        }
        if (scale != null) {
            scale.addUpdateListener(listener);
        }
        if (rotation != null) {
            rotation.addUpdateListener(listener);
        }
        if (skew != null) {
            skew.addUpdateListener(listener);
        }
        if (skewAngle != null) {
            skewAngle.addUpdateListener(listener);
        }
    }


    /**
     * @return True if this modified a value, false otherwise
     */
    public <T> boolean applyValueCallback(T property, LottieValueCallback<T> callback) {
        // The callback type must match the property: PointF for anchor and position, ScaleXY
        // for scale, Integer for opacity, Float for the rest. The unchecked casts do not check
        // this. A missing animation is replaced by a static one seeded with new PointF(), new
        // ScaleXY(), 0 or 100. Position X and Y callbacks apply only when position is a
        // SplitDimensionPathKeyframeAnimation; otherwise they fall through and return false.
        if (property == LottieProperty.TRANSFORM_ANCHOR_POINT) {
            // Creates a static animation that always reports the callback's value, seeded with an
            // empty PointF.
            if (anchorPoint == null) {
                anchorPoint = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<PointF>) callback, new PointF());
            } else {
                anchorPoint.setValueCallback((LottieValueCallback<PointF>) callback);
            }
        } else if (property == LottieProperty.TRANSFORM_POSITION) {
            if (position == null) {
                position = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<PointF>) callback, new PointF());
            } else {
                position.setValueCallback((LottieValueCallback<PointF>) callback);
            }
        } else if (property == LottieProperty.TRANSFORM_POSITION_X && position instanceof SplitDimensionPathKeyframeAnimation) {
            ((SplitDimensionPathKeyframeAnimation) position).setXValueCallback((LottieValueCallback<Float>) callback);
        } else if (property == LottieProperty.TRANSFORM_POSITION_Y && position instanceof SplitDimensionPathKeyframeAnimation) {
            ((SplitDimensionPathKeyframeAnimation) position).setYValueCallback((LottieValueCallback<Float>) callback);
        } else if (property == LottieProperty.TRANSFORM_SCALE) {
            if (scale == null) {
                scale = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<ScaleXY>) callback, new ScaleXY());
            } else {
                scale.setValueCallback((LottieValueCallback<ScaleXY>) callback);
            }
        } else if (property == LottieProperty.TRANSFORM_ROTATION) {
            if (rotation == null) {
                rotation = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<Float>) callback, 0f);
            } else {
                rotation.setValueCallback((LottieValueCallback<Float>) callback);
            }
        } else if (property == LottieProperty.TRANSFORM_OPACITY) {
            if (opacity == null) {
                opacity = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<Integer>) callback, 100);
            } else {
                opacity.setValueCallback((LottieValueCallback<Integer>) callback);
            }
        } else if (property == LottieProperty.TRANSFORM_START_OPACITY && startOpacity != null) {
            if (startOpacity == null) {
                startOpacity = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<Float>) callback, 100f);
            } else {
                startOpacity.setValueCallback((LottieValueCallback<Float>) callback);
            }
        }  else if (property == LottieProperty.TRANSFORM_END_OPACITY && endOpacity != null) {
            if (endOpacity == null) {
                endOpacity = new ValueCallbackKeyframeAnimation<>((LottieValueCallback<Float>) callback, 100f);
            } else {
                endOpacity.setValueCallback((LottieValueCallback<Float>) callback);
            }
        } else if (property == LottieProperty.TRANSFORM_SKEW && skew != null) {
            if (skew == null) {
                skew = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe<>(0f)));
            }
            skew.setValueCallback((LottieValueCallback<Float>) callback);
        } else if (property == LottieProperty.TRANSFORM_SKEW_ANGLE && skewAngle != null) {
            if (skewAngle == null) {
                skewAngle = new FloatKeyframeAnimation(Collections.singletonList(new Keyframe<>(0f)));
            }
            skewAngle.setValueCallback((LottieValueCallback<Float>) callback);
        } else {
            // Any property not matched above lands here. That includes start opacity, end opacity,
            // skew and skew angle when the matching animation is null.
            return false;
        }
        return true;
    }

    /**
     * Each pre-operation applies before the ones already in the matrix, so a point is transformed
     * in reverse order. It is first shifted by minus the anchor, then scaled, skewed, rotated and
     * finally moved to position. For example, with anchor (10,10), scale 2 and position (100,50),
     * the point (11,10) becomes (1,0), then (2,0), then (102,50).
     */
    public Matrix getMatrix() {
        matrix.reset();
        if (position != null) {
            PointF position = this.position.getValue();
            // Steps that would have no effect (zero translation, zero rotation, unit scale) are
            // skipped.
            if (position.x != 0 || position.y != 0) {
                matrix.preTranslate(position.x, position.y);
            }
        }
        if (rotation != null) {
            float rotation;
            // A non-static rotation must be a FloatKeyframeAnimation, or the cast fails.
            if (this.rotation instanceof ValueCallbackKeyframeAnimation) {
                rotation = this.rotation.getValue();
            } else {
                rotation = ((FloatKeyframeAnimation) this.rotation).getFloatValue();
            }
            if (rotation != 0f) {
                matrix.preRotate(rotation);
            }
        }
        // The skew is built as inverse rotation times shear times rotation, where the angle is 90
        // minus skewAngle. With no skewAngle the code uses cos 0 and sin 1, the same as a
        // skewAngle of 0. For a skewAngle of 90, cos is 1 and sin is 0, so both rotations are the
        // identity and only the shear remains. In that case a 45 degree skew maps (1,0) to (1,1).
        if (skew != null) {
            float angleCos = skewAngle == null ? 0 : (float) Math.cos(Math.toRadians(-skewAngle.getFloatValue() + 90));
            float angleSin = skewAngle == null ? 1 : (float) Math.sin(Math.toRadians(-skewAngle.getFloatValue() + 90));
            float skewTan = (float) Math.tan(Math.toRadians(skew.getFloatValue()));

            // One array serves all three matrices, so every slot is zeroed first. Otherwise an
            // entry such as index 1 from the rotation matrix would leak into the shear matrix.
            resetValues();
            matrixValues[0] = angleCos;
            matrixValues[1] = angleSin;
            matrixValues[3] = -angleSin;
            matrixValues[4] = angleCos;
            matrixValues[8] = 1;
            rotationMatrix.setValues(matrixValues);

            resetValues();
            matrixValues[0] = 1;
            // Index 3 is the y-skew slot: y becomes y + x * tan(skew).
            matrixValues[3] = skewTan;
            matrixValues[4] = 1;
            matrixValues[8] = 1;
            skewMatrix.setValues(matrixValues);

            resetValues();
            matrixValues[0] = angleCos;
            matrixValues[1] = -angleSin;
            matrixValues[3] = angleSin;
            matrixValues[4] = angleCos;
            matrixValues[8] = 1;
            skewInverseMatrix.setValues(matrixValues);

            // skewMatrix becomes shear times rotation, and then skewInverseMatrix becomes inverse
            // rotation times that product. The result is applied after scale and before rotation.
            skewMatrix.preConcat(rotationMatrix);
            skewInverseMatrix.preConcat(skewMatrix);
            matrix.preConcat(skewInverseMatrix);
        }
        if (scale != null) {
            ScaleXY scale = this.scale.getValue();
            if (scale.getScaleX() != 1f || scale.getScaleY() != 1f) {
                matrix.preScale(scale.getScaleX(), scale.getScaleY());
            }
        }
        if (anchorPoint != null) {
            PointF anchor = anchorPoint.getValue();
            if (anchor.x != 0f || anchor.y != 0f) {
                matrix.preTranslate(-anchor.x, -anchor.y);
            }
        }
        return matrix;
    }

    /**
     * Scales each component by amount. Translation is multiplied, scale is raised to the power of
     * amount, and rotation is multiplied and turns around the anchor point. For example, amount 2
     * with position (10,0), scale 1.5 and rotation 30 gives translate (20,0), scale 2.25 and
     * rotate 60. Amount 0 gives the identity. Skew and the anchor translation are not used here.
     */
    public Matrix getMatrixForRepeater(float amount) {
        PointF position = this.position == null ? null : this.position.getValue();
        ScaleXY scale = this.scale == null ? null : this.scale.getValue();

        matrix.reset();

        if (position != null) {
            matrix.preTranslate(position.x * amount, position.y * amount);
        }

        if (scale != null) {
            double amountScaleX = Math.pow(scale.getScaleX(), amount);
            double amountScaleY = Math.pow(scale.getScaleY(), amount);

            matrix.preScale((float) amountScaleX, (float) amountScaleY);
        }

        if (rotation != null) {
            float rotation = this.rotation.getValue();
            PointF anchorPoint = this.anchorPoint == null ? null : this.anchorPoint.getValue();
            matrix.preRotate(rotation * amount, anchorPoint == null ? 0 : anchorPoint.x,
                    anchorPoint == null ? 0 : anchorPoint.y);
        }

        return matrix;
    }

    /**
     * Moves every existing animation to the same progress; the matrix methods read values fixed by
     * the latest call.
     */
    public void setProgress(float progress) {
        if (opacity != null) {
            opacity.setProgress(progress);
        }
        if (startOpacity != null) {
            startOpacity.setProgress(progress);
        }
        if (endOpacity != null) {
            endOpacity.setProgress(progress);
        }
        if (anchorPoint != null) {
            anchorPoint.setProgress(progress);
        }
        if (position != null) {
            position.setProgress(progress);
        }
        if (scale != null) {
            scale.setProgress(progress);
        }
        if (rotation != null) {
            rotation.setProgress(progress);
        }
        if (skew != null) {
            skew.setProgress(progress);
        }
        if (skewAngle != null) {
            skewAngle.setProgress(progress);
        }
    }

    /**
     * Only called from the skew branch, where matrixValues is allocated.
     */
    private void resetValues() {
        for (int i = 0; i < 9; i++) {
            matrixValues[i] = 0;
        }
    }

    @Nullable
    public BaseKeyframeAnimation<?, Float> getEndOpacity() {
        return endOpacity;
    }

    @Nullable
    public BaseKeyframeAnimation<?, Integer> getOpacity() {
        return opacity;
    }

    @Nullable
    public BaseKeyframeAnimation<?, Float> getStartOpacity() {
        return startOpacity;
    }
}

/*
 * Checks that TransformAnimation reproduces Lottie's TransformKeyframeAnimation for one parsed
 * layer transform. The JSON is parsed against a composition spanning frames 0 to 60. Both
 * animations are driven to the same progress values, and their matrix, repeater matrix and opacity
 * are compared, along with two hand-computed expectations.
 */
package app.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.animation.keyframe.TransformKeyframeAnimation;
import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.parser.AnimatableTransformParser;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransformAnimationTest {

  /** A layer transform over 60 frames: every property animated, the anchor fixed. */
  private static final String TRANSFORM = "{"
      + "\"a\":{\"a\":0,\"k\":[10,5]},"
      + "\"p\":{\"s\":true,\"x\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0]},{\"t\":60,\"s\":[100]}]},\"y\":{\"a\":0,\"k\":40}},"
      + "\"s\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[100,100]},{\"t\":60,\"s\":[50,200]}]},"
      + "\"r\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0]},{\"t\":60,\"s\":[90]}]},"
      + "\"o\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[100]},{\"t\":60,\"s\":[20]}]},"
      + "\"sk\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0]},{\"t\":60,\"s\":[30]}]},"
      + "\"sa\":{\"a\":0,\"k\":45}}";

  @Test
  public void matrixAndOpacityFollowLottiesOwnTransform() throws Exception {
    LottieComposition composition = new LottieComposition();
    // Bounds 200 by 200, frames 0 to 60 at 30 fps, and no layers or assets; with keyframes at 0
    // and 60, progress p is frame 60p, so 0.25 is frame 15.
    composition.init(new Rect(0, 0, 200, 200), 0f, 60f, 30f, Collections.emptyList(), new LongSparseArray<>(),
        Collections.emptyMap(), Collections.emptyMap(), new SparseArrayCompat<>(), Collections.emptyMap(),
        Collections.emptyList());
    AnimatableTransform transform = AnimatableTransformParser.parse(
        JsonReader.of(new Buffer().writeString(TRANSFORM, StandardCharsets.UTF_8)), composition);
    // Both wrap the same parsed transform, so any difference comes from how each computes its
    // values.
    TransformAnimation animation = new TransformAnimation(transform);
    TransformKeyframeAnimation lottie = new TransformKeyframeAnimation(transform);

    for (float progress : new float[] {0f, 0.25f, 0.5f, 1f}) {
      animation.setProgress(progress);
      lottie.setProgress(progress);
      String at = "progress " + progress;

      // Matrices are compared entry by entry through values, within 1e-4.
      assertArrayEquals(at, values(lottie.getMatrix()), values(animation.getMatrix()), 1e-4f);
      float[] anchor = {10, 5};
      // mapPoints rewrites the array in place, so anchor holds the mapped point afterwards.
      animation.getMatrix().mapPoints(anchor);
      // x runs from 0 to 100 over the keyframes and y is fixed at 40, so at progress 0.25 the
      // anchor maps to (25, 40).
      assertArrayEquals(at, new float[] {100 * progress, 40}, anchor, 1e-3f); // the anchor lands on the position
      // A fractional repeater amount of 2.5 is compared as well, since that path scales the
      // transform by the amount.
      assertArrayEquals(at, values(lottie.getMatrixForRepeater(2.5f)), values(animation.getMatrixForRepeater(2.5f)), 1e-4f);
      assertEquals(at, lottie.getOpacity().getValue(), animation.getOpacity().getValue());
      // Opacity runs from 100 to 20, so the expected value is 100 − 80p: 80 at 0.25, 60 at 0.5 and
      // 20 at 1.
      assertEquals(at, Math.round(100 - 80 * progress), (int) animation.getOpacity().getValue());
    }
  }

  /**
   * Copies the nine matrix entries into a fresh array for comparison.
   */
  private static float[] values(Matrix matrix) {
    float[] values = new float[9];
    matrix.getValues(values);
    return values;
  }
}

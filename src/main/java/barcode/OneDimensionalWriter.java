package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public abstract class OneDimensionalWriter implements Writer {
  @Override
  public final BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  /**
   * Rejects empty contents and negative sizes before encoding. A width or height of 0 is allowed
   * and becomes the minimum size when rendering. Null contents throw NullPointerException from
   * isEmpty.
   */
  @Override
  public BitMatrix encode(String contents,
                               BarcodeFormat format, 
                               int width, 
                               int height,
                               Map<EncodeHintType,?> hints) {
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Negative size is not allowed. Input: "
                                             + width + 'x' + height);
    }

    int sidesMargin = getDefaultMargin();
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // The hint value is read through toString, so an Integer or a numeric String both work.
        // Any other text throws NumberFormatException.
        sidesMargin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
    }

    boolean[] code = encodeContent(contents);
    return renderMatrix(code, width, height, sidesMargin);
  }

  /**
   * Encode the contents to boolean array expression of one-dimensional barcode.
   * Start code and end code should be included in result, and side margins should not be included.
   *
   * @param contents String to be encoded
   * @return {@code boolean[]} of horizontal pixels (false = white, true = black)
   */
  public abstract boolean[] encodeContent(String contents);

  /**
   * Scales the encoded pixels to the requested size and centres them horizontally.
   *
   * @return the rendered matrix
   */
  private static BitMatrix renderMatrix(boolean[] code, int width, int height,
                                              int sidesMargin) {
    // Example: 95 code pixels and margin 9 give fullWidth 104. With width 300, multiple is 2 and
    // leftPadding is (300 - 190) / 2 = 55.
    int inputWidth = code.length;
    // Add quiet zone on both sides.
    int fullWidth = inputWidth + sidesMargin;
    // The output is never narrower than code plus margin, so multiple is at least 1.
    int outputWidth = Math.max(width, fullWidth);
    // A height of 0 still yields one row.
    int outputHeight = Math.max(1, height);

    int multiple = outputWidth / fullWidth;
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);
    // Each code pixel becomes a bar multiple pixels wide. Leftover width is split as padding on
    // both sides.
    for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
      if (code[inputX]) {
        output.setRegion(outputX, 0, multiple, outputHeight);
      }
    }
    return output;
  }

  /**
   * Writes the run lengths of {@code pattern} into {@code target} from {@code pos},
   * alternating colours and starting with {@code startColor}.
   *
   * @return the number of elements written
   */
  protected static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
    // The target must have room for the sum of the pattern from pos, or an
    // ArrayIndexOutOfBoundsException is thrown. A zero-length run writes nothing but still flips
    // the colour.
    boolean color = startColor;
    int numAdded = 0;
    for (int len : pattern) {
      for (int j = 0; j < len; j++) {
        target[pos] = color;
        pos += 1;
      }
      numAdded += len;
      color = !color; // flip color after each segment
    }
    return numAdded;
  }

  /**
   * @return the default margin of the barcode, in pixels.
   */
  public int getDefaultMargin() {
    return 10;
  }
}

/*
 * Builds the bar pattern for an eight-digit UPC-E value and renders it through the inherited
 * encode path, which checks for empty contents and negative size, reads the margin hint, then
 * scales and centres the pattern into a BitMatrix.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public final class UpcEWriter extends UpcWriter {

  @Override
  public BitMatrix encode(String contents,
                               BarcodeFormat format,
                               int width,
                               int height,
                               Map<EncodeHintType,?> hints) {
    if (format != BarcodeFormat.UPC_E) {
      // The format check runs before delegating, so a wrong format is reported even for contents
      // that would also fail.
      throw new IllegalArgumentException("Can only encode UPC_E, but got " + format);
    }
    return super.encode(contents, format, width, height, hints);
  }

  @Override
  public boolean[] encodeContent(String contents) {
    // Indices 0 and 7 are not drawn as bars: they select parity. Indices 1 to 6 are drawn.
    if (contents.length() != 8) {
      throw new IllegalArgumentException(
          "Requested contents should be 8 digits long, but got " + contents.length());
    }
    int lastDigit = Integer.parseInt(contents.substring(7, 8));
    // The last digit is parsed before the number-system check, so a non-digit there throws
    // NumberFormatException first.
    int parities = UpcEPatterns.PARITY_PATTERNS[lastDigit];
    if (contents.charAt(0) != '0' && contents.charAt(0) != '1') {
      throw new IllegalArgumentException("Number system must be 0 or 1, but got " + contents.charAt(0));
    }
    // Number system 1 draws the inverse parity of number system 0.
    if (contents.charAt(0) == '1') {
      parities ^= 0x3F;
    }
    // 51 must equal the summed lengths of the start pattern, six digit patterns and end pattern,
    // or appendPattern writes past the array or leaves trailing white.
    boolean[] result = new boolean[51];
    int pos = 0;

    pos += OneDimensionalWriter.appendPattern(result, pos, UpcEanPatterns.START_END_PATTERN, true);

    for (int i = 1; i <= 6; i++) {
      int digit = Integer.parseInt(contents.substring(i, i + 1));
      // Digit i reads bit 6 - i, so the first drawn digit uses bit 5 and the sixth uses bit 0; a
      // set bit moves the index into the second group of ten, e.g. 4 becomes 14.
      if ((parities >> (6 - i) & 1) == 1) {
        digit += 10;
      }
      pos += OneDimensionalWriter.appendPattern(result, pos, UpcEanPatterns.L_AND_G_PATTERNS[digit], false);
    }

    OneDimensionalWriter.appendPattern(result, pos, UpcEanPatterns.END_PATTERN, false);

    return result;
  }

}

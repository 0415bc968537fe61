package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Map;

/**
 * This object renders a UPC-A code as a {@link BitMatrix}.
 */
public final class UpcAWriter implements Writer {
  // EAN13-based implementation
  private final EAN13Writer ean13Writer = new EAN13Writer();

  /**
   * Appends the check digit to 11-digit contents and prefixes a zero to form EAN-13 contents.
   */
  private static String toEan13Contents(String contents) {
    int length = contents.length();
    switch (length) {
      case 11:
        int checkSum = 0;
        for (int i = 0; i < 11; i++) {
          int digit = contents.charAt(i) - '0';
          // Even indices weigh 3 and odd indices weigh 1. For "03600029145": 14*3 + 16 = 58, and
          // (1000 - 58) % 10 = 2. The largest possible sum is 207, so the subtraction never goes
          // negative.
          checkSum += (i % 2 == 0) ? digit * 3 : digit;
        }
        contents += (1000 - checkSum) % 10;
        break;
      // Twelve digits are passed through unchanged, with no check digit recomputed here.
      case 12:
        break;
      default:
        throw new IllegalArgumentException(
            "Requested contents should be 11 or 12 digits long, but got " + contents.length());
    }
    // Adding the leading zero turns 12 UPC-A digits into the 13 that EAN-13 expects.
    return '0' + contents;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  /**
   * @param contents      The contents to encode in the barcode
   * @param format        The barcode format to generate
   * @param width         The preferred width in pixels
   * @param height        The preferred height in pixels
   * @param hints         Additional parameters to supply to the encoder
   * @return              {@link BitMatrix} representing a matrix of on/off pixels for the barcode
   */
  @Override
  public BitMatrix encode(String contents,
                               BarcodeFormat format,
                               int width,
                               int height,
                               Map<EncodeHintType,?> hints) {
    // The format is checked before the digit count, so a wrong format fails first.
    if (format != BarcodeFormat.UPC_A) {
      throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
    }
    return ean13Writer.encode(toEan13Contents(contents), 
                        BarcodeFormat.EAN_13,
                        width,
                        height, 
                        hints);
  }

}

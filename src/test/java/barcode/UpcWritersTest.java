/*
 * Encodes UPC-A and UPC-E codes with the app's writers, reads row 0 back with ZXing's readers,
 * then checks which inputs each writer rejects.
 */
package barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAReader;
import com.google.zxing.oned.UPCEReader;

import org.junit.Test;

public class UpcWritersTest {

  @Test
  public void upcAGetsItsCheckDigitAndScans() throws Exception {
    // Eleven digits go in and the writer appends the check digit. The odd positions sum to
    // 0+6+0+2+1+5=14, and 14 times 3 is 42. Adding the even positions, 16, gives 58, so the check
    // digit is 2.
    BitMatrix matrix = new UpcAWriter().encode("03600029145", BarcodeFormat.UPC_A, 300, 20);

    // The requested width of 300 is kept as the matrix width.
    assertEquals(300, matrix.getWidth());
    assertEquals("036000291452", new UPCAReader().decodeRow(0, matrix.getRow(0, null), null).getText());
  }

  @Test
  public void upcEScans() throws Exception {
    BitMatrix matrix = new UpcEWriter().encode("01234565", BarcodeFormat.UPC_E, 200, 1);

    assertEquals("01234565", new UPCEReader().decodeRow(0, matrix.getRow(0, null), null).getText());
    // A code beginning with 1 is accepted just as one beginning with 0.
    matrix = new UpcEWriter().encode("11234562", BarcodeFormat.UPC_E, 200, 1);
    assertEquals("11234562", new UPCEReader().decodeRow(0, matrix.getRow(0, null), null).getText());
  }

  @Test
  public void badInputIsRejected() {
    // Rejected inputs: a non-UPC format, a 10-digit UPC-A, a 7-digit and an empty UPC-E, a UPC-E
    // beginning with 2 where the accepted ones begin with 0 or 1, and a negative width.
    assertThrows(IllegalArgumentException.class,
        () -> new UpcAWriter().encode("03600029145", BarcodeFormat.EAN_13, 100, 20));
    assertThrows(IllegalArgumentException.class,
        () -> new UpcAWriter().encode("0360002914", BarcodeFormat.UPC_A, 100, 20));
    assertThrows(IllegalArgumentException.class,
        () -> new UpcEWriter().encode("0123456", BarcodeFormat.UPC_E, 100, 20));
    assertThrows(IllegalArgumentException.class,
        () -> new UpcEWriter().encode("", BarcodeFormat.UPC_E, 100, 20));
    assertThrows(IllegalArgumentException.class,
        () -> new UpcEWriter().encode("21234565", BarcodeFormat.UPC_E, 100, 20));
    assertThrows(IllegalArgumentException.class,
        () -> new UpcEWriter().encode("01234565", BarcodeFormat.UPC_E, -1, 20));
  }
}

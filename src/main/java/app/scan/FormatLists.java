/*
 * Static format lists for decode hints; DecoderThread combines oneDFormats, qrFormats and
 * dataMatrixFormats when no formats are requested.
 */
package app.scan;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

final class FormatLists {

  static final Vector productFormats;
  static final Vector oneDFormats;
  static final Vector qrFormats;
  static final Vector dataMatrixFormats;
  private static final Pattern commaPattern = Pattern.compile(",");

  static {
    // Holds the five retail formats, which oneDFormats then includes.
    productFormats = new Vector(5);
    productFormats.add(BarcodeFormat.UPC_A);
    productFormats.add(BarcodeFormat.UPC_E);
    productFormats.add(BarcodeFormat.EAN_13);
    productFormats.add(BarcodeFormat.EAN_8);
    productFormats.add(BarcodeFormat.RSS_14);

    // Capacity 5 + 4 = 9 fits the product formats plus the four other 1D formats added below.
    oneDFormats = new Vector(productFormats.size() + 4);
    oneDFormats.addAll(productFormats);
    oneDFormats.add(BarcodeFormat.CODE_39);
    oneDFormats.add(BarcodeFormat.CODE_93);
    oneDFormats.add(BarcodeFormat.CODE_128);
    oneDFormats.add(BarcodeFormat.ITF);

    qrFormats = new Vector(1);
    qrFormats.add(BarcodeFormat.QR_CODE);

    dataMatrixFormats = new Vector(1);
    dataMatrixFormats.add(BarcodeFormat.DATA_MATRIX);
  }

  /**
   * The private constructor keeps the class as a holder of static lists only.
   */
  private FormatLists() {
  }

}

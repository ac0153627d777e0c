package util;

import android.graphics.Color;

public class ColorUtils {
  /**
   * Parse a color encoded in an RGBA or RGB format and turn it into an
   * Android color int. {@link android.graphics.Color} scheme.
   *
   * @param encodedColor color as RRGGBB or RRGGBBAA, with or without a leading #
   * @return the Android color int
   * @throws IllegalArgumentException if the encoded color has neither length
   */
  public static int parseEncodedColor(String encodedColor) {
    // An empty string throws StringIndexOutOfBoundsException at charAt(0), and null throws
    // NullPointerException.
    if (encodedColor.charAt(0) != '#')
      encodedColor = "#" + encodedColor;

    if (encodedColor.length() != 7 && encodedColor.length() != 9)
      throw new IllegalArgumentException("The encoded color space is invalid or unknown");

    // Color.parseColor reads nine characters as #AARRGGBB, so the alpha is moved to the front:
    // "#11223344" becomes "#44112233".
    if (encodedColor.length() == 7) {
      return Color.parseColor(encodedColor);
    }

    /*
     * Move alpha into correct order
     */
    return Color.parseColor("#" + encodedColor.substring(7) + encodedColor.substring(1, 7));

  }
}

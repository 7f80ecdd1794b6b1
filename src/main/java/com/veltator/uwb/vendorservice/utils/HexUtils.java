/*
 * Formats a byte as 0x and two lowercase hex digits; (byte) -1 gives 0xff.
 */
package com.veltator.uwb.vendorservice.utils;

public class HexUtils {
  public static String byteToHex(byte value) {
    return String.format("0x%02x", value);
  }
}

/*
 * Adds chainable big-endian writers to ByteArrayOutputStream; each one splits its value into
 * halves, high half first, down to single bytes, so writeInt(0x01020304) appends 01 02 03 04.
 */
package com.veltator.uwb.vendorservice.utils;

import java.io.ByteArrayOutputStream;

public class CustomByteArrayOutputStream extends ByteArrayOutputStream {
  public CustomByteArrayOutputStream writeByte(int value) {
    write(value);
    return this;
  }

  public CustomByteArrayOutputStream writeShort(int value) {
    write((value >>> 8) & 0xFF);
    write((value) & 0xFF);
    return this;
  }

  public CustomByteArrayOutputStream writeInt(int value) {
    writeShort((value >>> 16) & 0xFFFF);
    writeShort((value) & 0xFFFF);
    return this;
  }

  public CustomByteArrayOutputStream writeLong(long value) {
    writeInt((int) (value >>> 32));
    writeInt((int) value);
    return this;
  }
}

/*
 * Reads and writes primitive values through UNSAFE, either inside a byte array at
 * BYTE_ARRAY_OFFSET plus a caller index, or at a raw native address. getIntBEFromBytes alone uses
 * plain array indexing and a fixed big-endian order. The methods share no state, and each does one
 * independent access.
 */
package persimmon.unsafes

import persimmon.unsafes.UnsafeUtils.{BYTE_ARRAY_OFFSET, UNSAFE}

trait UnsafeFunctions {

  /**
   * Builds the value most significant byte first: bytes 0x12, 0x34, 0x56, 0x78 give 0x12345678.
   * Plain indexing means an offset beyond length minus four throws.
   */
  def getIntBEFromBytes(bytes: Array[Byte], offset: Int): Int = {
    // The first byte needs no mask because << 24 shifts out its sign-extended upper bits; the
    // other three are masked with 0xff so a byte of -1 adds 255 rather than ones in the high bits.
    bytes(offset) << 24 |
    (bytes(offset + 1) & 0xff) << 16 |
    (bytes(offset + 2) & 0xff) <<
      8 |
      (bytes(offset + 3) & 0xff)
  }

  /**
   * Adding offset to BYTE_ARRAY_OFFSET reaches that array element; nothing here checks offset
   * against the array length.
   */
  def getByteFromBytes(bytes: Array[Byte], offset: Int): Byte = {
    UNSAFE.getByte(bytes, BYTE_ARRAY_OFFSET + offset)
  }

  def putByteIntoBytes(bytes: Array[Byte], offset: Int, value: Byte): Unit = {
    UNSAFE.putByte(bytes, BYTE_ARRAY_OFFSET + offset, value)
  }

  /**
   * pointer is an absolute address that the caller must keep valid for the access width.
   */
  def getNativeByte(pointer: Long): Byte = {
    UNSAFE.getByte(pointer)
  }

  def setNativeByte(pointer: Long, value: Byte): Unit = {
    UNSAFE.putByte(pointer, value)
  }

  def getCharFromBytes(bytes: Array[Byte], offset: Int): Char = {
    UNSAFE.getChar(bytes, BYTE_ARRAY_OFFSET + offset)
  }

  def putCharIntoBytes(bytes: Array[Byte], offset: Int, value: Char): Unit = {
    UNSAFE.putChar(bytes, BYTE_ARRAY_OFFSET + offset, value)
  }

  def getNativeChar(pointer: Long): Char = {
    UNSAFE.getChar(pointer)
  }

  def setNativeChar(pointer: Long, value: Char): Unit = {
    UNSAFE.putChar(pointer, value)
  }

  def getShortFromBytes(bytes: Array[Byte], offset: Int): Short = {
    UNSAFE.getShort(bytes, BYTE_ARRAY_OFFSET + offset)
  }

  def putShortIntoBytes(bytes: Array[Byte], offset: Int, value: Short): Unit = {
    UNSAFE.putShort(bytes, BYTE_ARRAY_OFFSET + offset, value)
  }

  def getNativeShort(pointer: Long): Short = {
    UNSAFE.getShort(pointer)
  }

  def setNativeShort(pointer: Long, value: Short): Unit = {
    UNSAFE.putShort(pointer, value)
  }

  /**
   * Reads four bytes from offset, so offset plus four must fit in the array; byte order follows
   * UNSAFE, not getIntBEFromBytes.
   */
  def getIntFromBytes(bytes: Array[Byte], offset: Int): Int = {
    UNSAFE.getInt(bytes, BYTE_ARRAY_OFFSET + offset)
  }

  def putIntIntoBytes(bytes: Array[Byte], offset: Int, value: Int): Unit = {
    UNSAFE.putInt(bytes, BYTE_ARRAY_OFFSET + offset, value)
  }

  def getNativeInt(pointer: Long): Int = {
    UNSAFE.getInt(pointer)
  }

  def setNativeInt(pointer: Long, value: Int): Unit = {
    UNSAFE.putInt(pointer, value)
  }

  def getLongFromBytes(bytes: Array[Byte], offset: Int): Long = {
    UNSAFE.getLong(bytes, BYTE_ARRAY_OFFSET + offset)
  }

  def putLongIntoBytes(bytes: Array[Byte], offset: Int, value: Long): Unit = {
    UNSAFE.putLong(bytes, BYTE_ARRAY_OFFSET + offset, value)
  }

  def getNativeLong(pointer: Long): Long = {
    UNSAFE.getLong(pointer)
  }

  def setNativeLong(pointer: Long, value: Long): Unit = {
    UNSAFE.putLong(pointer, value)
  }

  def getFloatFromBytes(bytes: Array[Byte], offset: Int): Float = {
    UNSAFE.getFloat(bytes, BYTE_ARRAY_OFFSET + offset)
  }

  def putFloatIntoBytes(bytes: Array[Byte], offset: Int, value: Float): Unit = {
    UNSAFE.putFloat(bytes, BYTE_ARRAY_OFFSET + offset, value)
  }

  def getNativeFloat(pointer: Long): Float = {
    UNSAFE.getFloat(pointer)
  }

  def setNativeFloat(pointer: Long, value: Float): Unit = {
    UNSAFE.putFloat(pointer, value)
  }

  def getDoubleFromBytes(bytes: Array[Byte], offset: Int): Double = {
    UNSAFE.getDouble(bytes, BYTE_ARRAY_OFFSET + offset)
  }

  def putDoubleIntoBytes(bytes: Array[Byte], offset: Int, value: Double): Unit = {
    UNSAFE.putDouble(bytes, BYTE_ARRAY_OFFSET + offset, value)
  }

  def getNativeDouble(pointer: Long): Double = {
    UNSAFE.getDouble(pointer)
  }

  /**
   * No check is made on pointer, so a stale address overwrites whatever memory it names.
   */
  def setNativeDouble(pointer: Long, value: Double): Unit = {
    UNSAFE.putDouble(pointer, value)
  }

}

/*
 * Checks the UnsafeUtils byte-array accessors against known byte patterns, and reads back values
 * written to a block of native memory.
 */
package persimmon.unsafes

import org.junit.Assert._
import org.junit.Test

class UnsafeUtilsTest {
  @Test def readsAndWritesByteArraysAndNativeMemory(): Unit = {
    val bytes = Array[Byte](1, 2, 3, 4, -1, -1, -1, -2)
    assertEquals(0x01020304, UnsafeUtils.getIntBEFromBytes(bytes, 0))
    // Read big-endian, ff ff ff fe gives -2.
    assertEquals(-2, UnsafeUtils.getIntBEFromBytes(bytes, 4))
    UnsafeUtils.putLongIntoBytes(bytes, 0, 0x1122334455667788L)
    assertEquals(0x1122334455667788L, UnsafeUtils.getLongFromBytes(bytes, 0))
    UnsafeUtils.putShortIntoBytes(bytes, 2, 300)
    // 300 needs both bytes, so it reads back only if both were written.
    assertEquals(300, UnsafeUtils.getShortFromBytes(bytes, 2))
    // The native block is freed in finally even when an assertion fails.
    val pointer = UnsafeUtils.UNSAFE.allocateMemory(8)
    try {
      UnsafeUtils.setNativeDouble(pointer, 2.5)
      assertEquals(2.5, UnsafeUtils.getNativeDouble(pointer), 0)
      UnsafeUtils.setNativeByte(pointer, 7)
      assertEquals(7, UnsafeUtils.getNativeByte(pointer))
    } finally UnsafeUtils.UNSAFE.freeMemory(pointer)
  }
}

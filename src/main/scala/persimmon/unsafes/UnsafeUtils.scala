package persimmon.unsafes

import sun.misc.Unsafe

object UnsafeUtils extends UnsafeFunctions {
  // sun.misc.Unsafe is only reachable through its private "theUnsafe" field
  private[unsafes] val UNSAFE = {
    val field = classOf[Unsafe].getDeclaredField("theUnsafe")
    field.setAccessible(true)
    field.get(null).asInstanceOf[Unsafe]
  }

  /**
   * Offset of element 0 inside a byte array, the base for Unsafe byte accesses.
   */
  private[unsafes] val BYTE_ARRAY_OFFSET: Int = UNSAFE.arrayBaseOffset(classOf[Array[Byte]])
}

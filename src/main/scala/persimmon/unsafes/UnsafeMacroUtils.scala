/*
 * Macro implementation for an annotation that adds primitive memory accessors to a class. For each
 * of seven primitive types it quasiquotes four methods delegating to UnsafeUtils.UNSAFE, then
 * appends all of them to the annotated class's existing body.
 */
package persimmon.unsafes

import scala.reflect.macros.blackbox.Context

private[unsafes] object UnsafeMacroUtils {

  /**
   * Each name builds the generated names, e.g. "Int" yields getIntFromBytes, putIntIntoBytes,
   * getNativeInt and setNativeInt, giving 28 methods in all.
   */
  private val valTypes: Array[String] = {
    Array[String]("Byte", "Char", "Short", "Int", "Long", "Float", "Double")
  }

  def unsafeFunctionImpl(c: Context)(annottees: c.Expr[Any]*): c.Expr[Any] = {
    import c.universe._

    // For every primitive type, generate byte-array and native-pointer accessors backed by UnsafeUtils.UNSAFE
    val methods = valTypes.flatMap { t =>
      // The offset counts from the first array element, so adding BYTE_ARRAY_OFFSET gives the raw
      // object offset Unsafe expects; no bounds check is made.
      val getFromBytes = q"""
          def ${TermName("get" + t + "FromBytes")}(bytes: Array[Byte], offset: Int) = {
            persimmon.unsafes.UnsafeUtils.UNSAFE.${TermName("get" + t)}(bytes, persimmon.unsafes.UnsafeUtils.BYTE_ARRAY_OFFSET + offset)
          }
          """

      val putIntoBytes = q"""
          def ${TermName("put" + t + "IntoBytes")}(bytes: Array[Byte], offset: Int, value: ${TypeName(t)}) = {
            persimmon.unsafes.UnsafeUtils.UNSAFE.${TermName("put" + t)}(bytes, persimmon.unsafes.UnsafeUtils.BYTE_ARRAY_OFFSET + offset, value)
          }
          """

      // The pointer is used as an absolute native address.
      val getNative = q"""
          def ${TermName("getNative" + t)}(pointer: Long) = {
            persimmon.unsafes.UnsafeUtils.UNSAFE.${TermName("get" + t)}(pointer)
          }
          """

      val setNative = q"""
         def ${TermName("setNative" + t)}(pointer: Long, value: ${TypeName(t)}) = {
            persimmon.unsafes.UnsafeUtils.UNSAFE.${TermName("put" + t)}(pointer, value)
          }
           """

      List(getFromBytes, putIntoBytes, getNative, setNative)
    }

    annottees.map(_.tree).toList match {
      // Only a lone class matches; a class with a companion arrives as two trees and falls
      // through.
      case ClassDef(modifiers, name, tparams, Template(parents, self, body)) :: Nil => c.Expr(
        ClassDef(modifiers, name, tparams, Template(parents, self, body ++ methods))
      )

     // Any other annottee stops compilation with an error at the annotation's position.
     case _ => c.abort(c.enclosingPosition, "该标注只能作用于类型对象")
    }
  }
}

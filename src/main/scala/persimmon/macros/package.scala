/*
 * Fixes the macro context to the blackbox kind, aliases ListMap, and adds abort and warn string
 * interpolators that report at the macro's enclosing position.
 */
package persimmon

package object macros {
  type Context = scala.reflect.macros.blackbox.Context

  val ListMap = collection.immutable.ListMap
  type ListMap[Tkey, Tvalue] = collection.immutable.ListMap[Tkey, Tvalue]

  implicit class StringContextMacrosOps(val sc: StringContext) extends AnyVal {
    /**
     * abort stops expansion through context.abort and never returns, while warn only records a
     * warning and expansion continues.
     */
    def abort(args: Any*)(implicit context: Context) =
      context.abort(context.enclosingPosition, sc.s(args :_*))
    def warn(args: Any*)(implicit context: Context) =
      context.warning(context.enclosingPosition, sc.s(args : _*))
  }
}

/*
 * Implicit unchecked casts from any value to a Tree or a Tree list.
 */
package persimmon.macros

import scala.reflect.macros.blackbox.Context

private[persimmon] class MacroContext()(implicit val c: Context) {

  import c.universe._

  implicit def asTree(any: Any): Tree = any.asInstanceOf[Tree]
  implicit def asTreeList(any: Any): List[Tree] = any.asInstanceOf[List[Tree]]
}

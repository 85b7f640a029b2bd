/*
 * Typeclass building a T from a map of named argument values.
 */
package persimmon.utils

import scala.annotation.implicitNotFound

@implicitNotFound("No DynamicTag found for type ${T}")
trait DynamicTag[T] {
  def apply(argMap: Map[String, Any]): T
}

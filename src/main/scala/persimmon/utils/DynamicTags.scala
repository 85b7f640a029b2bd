/*
 * Member names on selector become keys into argMap: selectDynamic yields an Option, and
 * applyDynamic falls back to the given default.
 */
package persimmon.utils

import scala.language.dynamics

trait DynamicTags {

  class TagSelector extends Dynamic {
    def selectDynamic[T](name: String)(argMap: Map[String, Any]): Option[T] = argMap.get(name).map(_.asInstanceOf[T])
    def applyDynamic[T](name: String, o: T)(argMap: Map[String, Any]): T = argMap.getOrElse(name, o).asInstanceOf[T]
  }

  val selector: TagSelector
}

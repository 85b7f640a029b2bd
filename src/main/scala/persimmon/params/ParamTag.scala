/*
 * Contract for building a Param descriptor for type T from a map of named arguments.
 */
package persimmon.params

trait ParamTag[T] {
  def param(implicit argMap: Map[String, Any]): Param
}

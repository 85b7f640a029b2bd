/*
 * Builds a string by taking `args` at the positions in `argIndices`, feeding them to the `s`
 * interpolator, and trimming the result.
 */
package persimmon.utils

case class StringContextTemplate(stringContext: StringContext, argCount: Int, argIndices: Int*) {
  def format(args: Any*): String = {
    stringContext.s(argIndices.map(args): _*).trim
  }
}

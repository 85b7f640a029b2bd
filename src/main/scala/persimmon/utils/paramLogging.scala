/*
 * Macro annotation that expands the annotated class via `ParamUtils.paramLoggingImpl`.
 */
package persimmon.utils

import scala.annotation.StaticAnnotation
import scala.language.experimental.macros

@scala.annotation.compileTimeOnly("enable macro paradise")
class paramLogging extends StaticAnnotation {
  def macroTransform(annottees: Any*): Any = macro ParamUtils.paramLoggingImpl
}

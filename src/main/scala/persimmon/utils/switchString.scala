/*
 * Marks a val or def whose string match gets rewritten.
 */
package persimmon.utils

import scala.language.experimental.macros

// 将被优化的方法
class switchString extends annotation.StaticAnnotation {
  def macroTransform(annottees: Any*): Any = macro StringSwitchUtils.switchStringImpl
}

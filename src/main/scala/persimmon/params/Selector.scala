/*
 * Wraps a parameter name in a value class and supplies a JSON string format, a struct tag and an
 * implicit conversion from plain strings.
 */
package persimmon.params

import persimmon.ser.StringBasedJsonFormat
import persimmon.utils._

/**
  * 参数选择器
  * 每个选择器对应一个被装配的属性
  */
final class Selector(override val toString: String) extends AnyVal

object Selector {
  /**
   * Because this conversion is implicit, a plain string such as "width" can be passed wherever a
   * Selector is expected, giving a Selector whose toString is "width".
   */
  implicit def string2Selector(name: String): Selector = Selector(name)

  implicit val jsonFormat: StringBasedJsonFormat[Selector] =
    new StringBasedJsonFormat[Selector] {
      override def parse(text: String): Selector = new Selector(text)
      override def to(value: Selector): String = value.toString
    }

  implicit val structTag: SimpleStructTag[Selector] =
    new SimpleStructTag[Selector]("选择器", "选择器", "something")

  def apply(name: String): Selector = new Selector(name)
}

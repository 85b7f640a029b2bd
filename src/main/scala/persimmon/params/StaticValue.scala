/*
 * Wraps a constant as a JsonValue that serializes with type "static", both to JSON and to script
 * text, and registers a struct tag describing its single "value" field.
 */
package persimmon.params

import Helper._
import persimmon.utils._
import scala.reflect.classTag

final case class StaticValue[T: JsonFormat](value: T) extends JsonValue[T] {
  override def map[U: JsonFormat](f: T => U): StaticValue[U] = StaticValue[U](f(value))

  /**
   * The "static" type tag marks this as a constant in the JSON.
   */
  override def json = obj("type" -> "static", "value" -> value)

  override def toJs(implicit indent: String): String = jsobj("type" -> "static", "value" -> jsonToJscriptValue(value))
}

object StaticValue {
  /**
   * The sample instance passes the Int format explicitly, and the shared JsonValue format is cast
   * to fit StaticValue[_].
   */
  implicit val staticStructTag = new SimpleStructTag[StaticValue[_]]("静态值", "参数配置模板中出现的常量", StaticValue(1)(DefaultJsonProtocol.IntJsonFormat))(
    classTag[StaticValue[_]],
    JsonValue.jsonFormat.asInstanceOf[JsonFormat[StaticValue[_]]]) {
    // Returns this tag, so it is its own root.
    override def rootTag = Some(this)
    override val fields = Map(
      "value" -> new SimpleStructField[Any]("值", "常量的值")(anyStructTag)
    )
  }
}

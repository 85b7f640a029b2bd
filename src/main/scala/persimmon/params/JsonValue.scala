/*
 * Declares params that can be remapped to another JSON-formatted type, with implicits giving each
 * JsonValue type a struct tag and a JSON writer.
 */
package persimmon.params

import persimmon.utils.SimpleStructTag

trait JsonValue[+T] extends Param {
  def map[U: JsonFormat](f: T => U): JsonValue[U]
}

object JsonValue {
  implicit def structTag[T](implicit tag: SimpleStructTag[T]) =
    new SimpleStructTag[JsonValue[T]](
      summary = "值结构",
      description = null,
      demo = null
    )(null, null) {
      // The root tag is the tag itself, so a JsonValue struct is its own root.
      override def rootTag = Some(this)
    }

  implicit def jsonFormat[T] = new JsonFormat[JsonValue[T]] {
    def write(obj: JsonValue[T]) = obj.json
    def read(value: JsValue) = ???
  }
}

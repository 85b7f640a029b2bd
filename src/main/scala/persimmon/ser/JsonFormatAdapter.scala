/*
 * Serializes a type T by converting it to and from an internal type that spray-json already
 * handles, with subclasses supplying parse and to. The three abstract classes fix the internal
 * type as Long, String or Array[String].
 */
package persimmon.ser

import spray.json._

trait JsonFormatAdapter[T, Tinternal] extends JsonFormat[T] {
  def write0(obj: T)(implicit internalWriter: JsonWriter[Tinternal]): JsValue =
    to(obj).toJson

  def read0(value: JsValue)(implicit internalReader: JsonReader[Tinternal]): T =
    parse(value.convertTo[Tinternal])

  protected def parse(internal: Tinternal): T
  protected def to(value: T): Tinternal
}

abstract class LongBasedJsonFormat[T] extends JsonFormatAdapter[T, Long] {
  import DefaultJsonProtocol._
  /**
   * The DefaultJsonProtocol import above supplies the implicit writer and reader that write0 and
   * read0 need for the internal type.
   */
  override def write(obj: T): JsValue = write0(obj)
  override def read(value: JsValue): T = read0(value)
}

abstract class StringBasedJsonFormat[T] extends JsonFormatAdapter[T, String] {
  import DefaultJsonProtocol._
  override def write(obj: T): JsValue = write0(obj)
  override def read(value: JsValue): T = read0(value)
}

abstract class StringArrayBasedJsonFormat[T] extends JsonFormatAdapter[T, Array[String]] {
  import DefaultJsonProtocol._
  override def write(obj: T): JsValue = write0(obj)
  override def read(value: JsValue): T = read0(value)
}

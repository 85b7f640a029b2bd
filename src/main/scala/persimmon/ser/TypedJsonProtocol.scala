/*
 * Serializes a family of Typed values by dispatching on a type name. Writing uses the value's
 * `type`, reading uses the "type" field of the JSON, and getJsonFormat maps that name to the
 * concrete format.
 */
package persimmon.ser

import spray.json._
import spray.json.DefaultJsonProtocol._
import persimmon.utils.Typed

trait TypedJsonProtocol[T <: Typed] {

  def parse(json: String): T = {
    read(json.parseJson)
  }

  def compact(value: T): String = write(value).compactPrint

  def pretty(value: T): String = write(value).prettyPrint

  @inline protected def write(obj: T): JsValue = getJsonFormat(obj.`type`).write(obj)

  @inline protected def read(value: JsValue): T = {
    // The input must be an object with a string "type" field; otherwise asJsObject, head or
    // convertTo throws.
    getJsonFormat(value.asJsObject.getFields("type").head.convertTo[String]).read(value)
  }

  implicit val jsonFormat: JsonFormat[T] = new JsonFormat[T] {
    override def write(obj: T): JsValue = TypedJsonProtocol.this.write(obj)

    override def read(value: JsValue): T = TypedJsonProtocol.this.read(value)
  }

  protected def getJsonFormat(name: String): JsonFormat[T]
}

package persimmon.utils

import spray.json._

// types that can be transformed into json
object Jsonable {
  /**
   * Lets any Jsonable be passed wherever spray-json asks for a JsonWriter, writing its sprayValue
   * as is.
   */
  implicit val jsonWriter = new JsonWriter[Jsonable] {
    override def write(jsonable: Jsonable): JsValue = jsonable.sprayValue
  }
}

trait Jsonable {
  def sprayValue: JsValue
  /**
   * Both renderings rebuild sprayValue on every call.
   */
  def prettyJson: String = sprayValue.prettyPrint
  def compactJson: String = sprayValue.compactPrint
}

/**
 * type (runtime specific class information) mixin.
 * type is a keyword in scala, so we use `type` with backquotes.
 */
trait Typed {
  def `type`: String
}

/**
 * Mixin of things that are typed and can be written as json.
 */
trait JsonTyped extends Typed with Jsonable

/*
 * Builds JSON objects and arrays from plain Scala values through implicit conversions, dropping
 * nulls and empty containers so absent data leaves no trace in the output.
 */
package persimmon.ser

import spray.json._
import scala.language.implicitConversions
import scala.collection.immutable.ListMap

object JsonHelper {

  def obj(fields: JsField*): JsObject =
    // ListMap keeps the fields in their given order; for example, obj("a" -> 1, "b" -> JsNull, "c"
    // -> JsArray()) gives {"a":1}.
    JsObject(ListMap(fields.filter(_._2 match {
      case JsNull      => false
      case JsObject(x) => x.nonEmpty
      case JsArray(x)  => x.nonEmpty
      case _           => true
    }): _*))

  def arr(values: JsValue*): JsArray = JsArray(values.filter {
    case JsNull      => false
    case JsObject(x) => x.nonEmpty
    case JsArray(x)  => x.nonEmpty
    case _           => true
  }: _*)

  implicit def bool2field(bool: Boolean): JsBoolean = JsBoolean(bool)

  implicit def int2field(int: Int): JsNumber = JsNumber(int)

  implicit def double2field(double: Double) = JsNumber(double)

  implicit def string2field(string: String) = JsString(string)

  implicit def writable2field[T: JsonWriter](writable: T): JsValue = writable.toJson

  /**
   * None becomes JsNull, which obj and arr then drop.
   */
  implicit def option2field[T](option: Option[T])(implicit f: T => JsValue): JsValue = option match {
    case Some(value) => f(value)
    case None        => JsNull
  }

  implicit def array2field[T](array: Array[T])(implicit f: T => JsValue): JsArray = arr(array.map(f): _*)

  implicit def map2field[T](map: Map[String, T])(implicit f: T => JsValue): JsObject =
    obj(map.toSeq.map(x => (x._1, f(x._2))): _*)

  final implicit class JsValueOps(val jsObject: JsObject) extends AnyVal {
    /**
     * Reads the first field with this name; a missing field makes head throw.
     */
    def apply[T: JsonFormat](name: String): T = jsObject.getFields(name).head.convertTo[T]
  }
}

/*
 * Turns Scala values into JavaScript literal text through JscriptValue. Implicit conversions lift
 * booleans, numbers, strings, dates, options, arrays and maps, rendering scalars via spray-json
 * pretty-printing. jsobj and jsarr build object and array literals, passing the implicit indent
 * string through. Absent data is carried as null: None and empty arrays become null, and jsobj
 * drops null-valued fields, so missing values vanish from the output.
 */
package persimmon

import persimmon.utils.formatDate

package object params extends ParamTags {

  type Date = java.util.Date
  type FiniteDuration = scala.concurrent.duration.FiniteDuration

  private[params] type JsonFormat[T] = spray.json.JsonFormat[T]
  private[params] type JsValue = spray.json.JsValue
  private[params] val Helper = persimmon.ser.JsonHelper
  private[params] val DefaultJsonProtocol = spray.json.DefaultJsonProtocol

  import spray.json.{JsonWriter, JsNull, JsString, pimpAny}
  import DefaultJsonProtocol._

  /**
   * Evaluated once when the package object is initialised, so every read returns that same
   * instant.
   */
  val currentDate = new Date(System.currentTimeMillis())

  /**
   * Null values are filtered before pairing, so None options and empty arrays leave no key behind.
   */
  def jsobj(fields: (String, JscriptValue)*)(implicit indent: String) = {
    new Jscripts(
      fields filter (_._2 != null) map (pairToJscriptValue(_)),
      "{",
      "}"
    )
  }

  def jsarr(values: JscriptValue*)(implicit indent: String) = {
    // A type pattern never matches null, so null elements are dropped here.
    val elements = values filter {
      case value: JscriptValue => true
      case _ => false
    }
    elements match {
      // Returning null for an empty array lets an enclosing jsobj omit the field.
      case Seq() => null
      case _ => new Jscripts(elements, "[", "]")
    }
  }

  private[params] implicit def booleanToJscriptValue(value: Boolean): JscriptValue = jsonToJscriptValue(value)

  private[params] implicit def intToJscriptValue(value: Int): JscriptValue = jsonToJscriptValue(value)

  private[params] implicit def doubleToJscriptValue(value: Double): JscriptValue = jsonToJscriptValue(value)

  private[params] implicit def stringToJscriptValue(value: String): JscriptValue = jsonToJscriptValue(value)

  private[params] implicit def dynamicEvalToField(value: DynamicEval): JsString = JsString(value.expression)

  /**
   * A null Param becomes JsNull instead of failing on value.json.
   */
  private[params] implicit def paramToField(value: Param): JsValue = if (value == null) JsNull else value.json

  private[params] implicit def pairToJscriptValue[T <: JscriptValue](pair: (String, T)): JscriptValue = {
    new JscriptValue {
      def toJs(implicit indent: String): String = {
        // The key is written unquoted, so ("a", 1) renders as a : 1.
        pair._1 + " : " + pair._2.toJs(indent)
      }
    }
  }

  private[params] implicit def optionToJscriptValue[T](value: Option[T])(implicit f: (T) => JscriptValue): JscriptValue = {
    value match {
      case Some(x) => f(x)
      // None maps to null, which jsobj and jsarr then discard.
      case None => null
    }
  }

  private[params] implicit def arrayToJscriptValue[T](array: Array[T])(implicit f: (T) => JscriptValue, indent: String): Jscripts = {
    jsarr(array map f: _*)
  }

  private[params] implicit def mapToJscriptValue[T <: JscriptValue](map: Map[String, T])(implicit indent: String): Jscripts = {
    jsobj(map.toSeq: _*)
  }

  private[params] implicit def jscriptValueToString(value: JscriptValue)(implicit indent: String): String = value.toJs(indent)

  def jsonToJscriptValue[T](value: T)(implicit writer: JsonWriter[T]): JscriptValue = {
    // Pretty-printed two-space indentation is replaced by tabs.
    new Jscript(value.toJson.prettyPrint replace("  ", "\t"))
  }

  private[params] implicit def dateToJscriptValue(date: Date): JscriptValue = jsonToJscriptValue(formatDate(date))

}

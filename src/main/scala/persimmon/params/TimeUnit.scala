/*
 * Defines five time units, from day down to millisecond, as an Enumeration and exposes them to
 * JSON and to the struct tag machinery. JSON stores a unit as its bare name string, and the struct
 * tag lists one entry per unit, each pointing back to the same tag.
 */
package persimmon.params

import persimmon.ser.StringBasedJsonFormat

import persimmon.utils._

import scala.collection.immutable.ListMap

object TimeUnit extends Enumeration {
  type TimeUnit = Value
  val day = Value
  val hour = Value
  val minute = Value
  val second = Value
  val millisecond = Value

  implicit val jsonFormat = new StringBasedJsonFormat[Value] {
    // withName throws NoSuchElementException for text that is not exactly one of the five names,
    // so "Day" fails while "day" parses.
    override def parse(text: String) = withName(text)

    // toString on an Enumeration value yields its val name, so hour writes as "hour" and parses
    // back to hour.
    override def to(value: Value) = value.toString
  }

  implicit val structTag = new SimpleStructTag[Value](
    summary = "时间单位",
    description = "时间精确度",
    demo = day
  ) {
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)

    override val values: ListMap[String, SimpleStructField[Value]] = ListMap(
      "day" -> new SimpleStructField[Value](
        summary = "曰",
        description = "曰"
      )(this),
      "hour" -> new SimpleStructField[Value](
        summary = "小时",
        description = "小时"
      )(this),
      "minute" -> new SimpleStructField[Value](
        summary = "分",
        description = "分"
      )(this),
      "second" -> new SimpleStructField[Value](
        summary = "秒",
        description = "秒"
      )(this),
      "millisecond" -> new SimpleStructField[Value](
        summary = "毫秒",
        description = "毫秒"
      )(this)
    )
  }
}

/*
 * Defines typed tags that describe a structure type with a summary, description and demo value,
 * and typed fields that each carry their owning tag. `SimpleStructTags` supplies implicit tags for
 * scalar types, `Date` and `FiniteDuration`, with date and duration JSON codecs. It also derives
 * tags for arrays, sets, string-keyed maps and options from the element's implicit tag, forwarding
 * its `rootTag`.
 */
package persimmon.utils

import spray.json._
import spray.json.DefaultJsonProtocol._
import scala.reflect.{ClassTag, classTag}
import java.util.Date
import java.text.SimpleDateFormat

import scala.concurrent.duration._
import persimmon.ser.{LongBasedJsonFormat, StringBasedJsonFormat}

class StructTag[Ttag <: StructTag[Ttag, Tfield, _], Tfield <: StructField[Ttag, _], Tstruct: ClassTag: JsonFormat](
    val summary: String,
    val description: String,
    val demo: Tstruct) {

  /**
   * Uses the runtime class's canonical name, so `intStructTag` yields "int" and `setStructTag`
   * yields "scala.collection.immutable.Set".
   */
  def name: String = classTag[Tstruct].runtimeClass.getCanonicalName

  /**
   * Derived container tags return their element tag's value here, so nested containers resolve
   * back to the innermost element's root.
   */
  def rootTag: Option[Ttag] = None

  def fields: Map[String, Tfield] = Map.empty

  def values: Map[String, Tfield] = Map.empty

  /**
   * Lazy, so the demo is serialized only on first access and then cached; construction itself
   * never touches the JSON format.
   */
  lazy val compactDemo: String = demo.toJson.compactPrint

  lazy val prettyDemo: String = demo.toJson.prettyPrint
}

/**
 * The owning tag is taken implicitly, so a field picks up whatever tag is in implicit scope for
 * `Ttag` where it is created.
 */
class StructField[Ttag <: StructTag[Ttag, _, _], Tstruct](val summary: String, val description: String)(
    implicit val tag: Ttag) {
  override def toString(): String = s"StructField(${tag.summary}, $summary, $description)"
}

class SimpleStructTag[T](summary: String, description: String, demo: T)(implicit val ctag: ClassTag[T],
                                                                         val jformat: JsonFormat[T])
    extends StructTag[SimpleStructTag[_], SimpleStructField[_], T](summary, description, demo)

/**
 * The context bound finds the implicit tag for `T`, and that tag is passed as the field's owning
 * tag.
 */
class SimpleStructField[T: SimpleStructTag](summary: String, description: String)
    extends StructField[SimpleStructTag[_], T](summary, description)(implicitly[SimpleStructTag[T]])

trait SimpleStructTags {
  // Placeholder tag for arbitrary values: no demo, class tag or JSON format.
  implicit val anyStructTag: SimpleStructTag[Any] = new SimpleStructTag[Any]("任意类型", "任意类型", null)(
    null,
    null)
  implicit val booleanStructTag: SimpleStructTag[Boolean] = new SimpleStructTag("逻辑值", "逻辑值", true)
  implicit val intStructTag: SimpleStructTag[Int] = new SimpleStructTag("整数", "整数", 1)
  implicit val longStructTag: SimpleStructTag[Long] = new SimpleStructTag("长整数", "长整数", 1L)
  implicit val doubleStructTag: SimpleStructTag[Double] = new SimpleStructTag("浮点数", "浮点数", 0.5)
  implicit val stringStructTag: SimpleStructTag[String] = new SimpleStructTag("文本", "文本", "这是一行文本")

  /**
   * Shared by the date codec, `formatDate`, `parseDate` and the date tag's demo; parsing and
   * formatting use the JVM default time zone.
   */
  private val dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
  implicit val dateJsonFormat: StringBasedJsonFormat[Date] = new StringBasedJsonFormat[Date] {
    override def parse(internal: String): Date = dateFormat.parse(internal)

    override def to(value: Date): String = dateFormat.format(value)
  }
  def formatDate(date: Date): String = dateFormat.format(date)
  def parseDate(string: String): Date = dateFormat.parse(string)
  /**
   * Must stay below `dateFormat`: trait vals initialize in order, and an earlier position would
   * parse with an uninitialized field.
   */
  implicit val dateStructTag: SimpleStructTag[Date] =
    new SimpleStructTag("时间点", "时间点", dateFormat.parse("1970-01-01 00:00:00.000"))

  /**
   * Encodes durations as whole milliseconds; `toMillis` truncates, so 1500 microseconds
   * round-trips as 1 millisecond.
   */
  implicit val finiteDurationJsonFormat: LongBasedJsonFormat[FiniteDuration] = new LongBasedJsonFormat[FiniteDuration] {
    override def parse(internal: Long): FiniteDuration = internal.millis

    override def to(value: FiniteDuration): Long = value.toMillis
  }

  implicit val finiteDurationStructTag: SimpleStructTag[FiniteDuration] =
    new SimpleStructTag("时间间隔", "时间间隔", 1.second)

  /**
   * The class tag is built from the element's runtime class, so an `Int` element gives an `int[]`
   * class and "整数构成的数组".
   */
  implicit def arrayStructTag[T](implicit tag: SimpleStructTag[T]): SimpleStructTag[Array[T]] =
    new SimpleStructTag[Array[T]](tag.summary + "构成的数组", null, null)(
      ClassTag(scala.runtime.ScalaRunTime.arrayClass(tag.ctag.runtimeClass)),
      arrayFormat(tag.jformat, tag.ctag)) {
      override def rootTag: Option[SimpleStructTag[_]] = tag.rootTag
    }

  implicit def setStructTag[T](implicit tag: SimpleStructTag[T]): SimpleStructTag[Set[T]] =
    new SimpleStructTag[Set[T]](tag.summary + "构成的数组", null, null)(ClassTag(classOf[Set[_]]),
                                                                     immSetFormat(tag.jformat)) {
      override def rootTag: Option[SimpleStructTag[_]] = tag.rootTag
    }

  /**
   * Keys are encoded with the string JSON format, so only string-keyed maps are covered.
   */
  implicit def stringMapStructTag[T](implicit tag: SimpleStructTag[T]): SimpleStructTag[Map[String, T]] =
    new SimpleStructTag[Map[String, T]]("字符串到" + tag.summary + "的映射", null, null)(
      ClassTag(classOf[Map[String, T]]),
      mapFormat(StringJsonFormat, tag.jformat)) {
      override def rootTag: Option[SimpleStructTag[_]] = tag.rootTag
    }

  /**
   * For `Int` the summary becomes "整数（可选）"; the JSON codec comes from wrapping the element's
   * format.
   */
  implicit def optionStructTag[T](implicit tag: SimpleStructTag[T]): SimpleStructTag[Option[T]] =
    new SimpleStructTag[Option[T]](tag.summary + "（可选）", null, null)(ClassTag(classOf[Option[T]]),
                                                                     optionFormat(tag.jformat)) {
      override def rootTag: Option[SimpleStructTag[_]] = tag.rootTag
    }

}

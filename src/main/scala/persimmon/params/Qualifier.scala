/*
 * Defines the three quantity limits on how many values a parameter may take. It also gives them a
 * JSON string form, and a descriptive struct tag that carries a label for each limit.
 */
package persimmon.params

import persimmon.ser.StringBasedJsonFormat
import persimmon.utils._
import scala.collection.immutable._

object Qualifier extends Enumeration {
  type Qualifier = Value
  val required, //单选
  optional, //可选,选择至多一个值
  repeated //多选,选择任意数量的值
  = Value

  implicit val jsonFormat: StringBasedJsonFormat[Qualifier] =
    new StringBasedJsonFormat[Qualifier] {
      // Enumeration.withName needs the exact value name and is the inverse of to below: "repeated"
      // parses, while "Repeated" or an unknown name throws NoSuchElementException.
      override def parse(text: String): Qualifier = Qualifier.withName(text)
      override def to(value: Qualifier): String = value.toString
    }

  implicit val structTag = new SimpleStructTag[Qualifier]("数量限制",
                                                          "选择值的数量限制",
                                                          required) {
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)
    override val values: ListMap[String, SimpleStructField[Value]] =
      // The keys mirror the enumeration names, so they match the JSON strings, and each field
      // takes this tag as its parent.
      ListMap("required" -> new SimpleStructField[Value]("单选", "选择一个值")(this),
              "optional" -> new SimpleStructField[Value]("可选", "选择至多一个值")(this),
              "repeated" -> new SimpleStructField[Value]("多选", "选择任意数量的值")(this))
  }
}

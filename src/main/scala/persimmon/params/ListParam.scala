/*
 * Describes a parameter whose value is a list: `value` gives the parameter structure of each
 * element and `check` an optional validity function. It renders as a spray JsObject and as JS
 * text, each tagged "list", and the companion adds a JSON format and a struct tag with an example.
 */
package persimmon.params

import persimmon.utils._
import Helper._
import scala.collection.immutable.ListMap
import spray.json._

// 值为列表的参数结构
case class ListParam(
    summary: String,
    description: String,
    value: Param,
    check: Option[DynamicEval] = None
) extends Param
    with Jsonable {

  override def json: JsObject =
    obj("type" -> "list", "summary" -> summary, "description" -> description, "value" -> value, "check" -> check)

  override def toJs(implicit indent: String): String = jsobj(
    "type" -> "list",
    "summary" -> summary,
    "description" -> description,
    "value" -> value,
    "check" -> check
  )

  /**
   * Reuses `json`, so both spray outputs match.
   */
  override def sprayValue = json
}

object ListParam {
  import spray.json.DefaultJsonProtocol._

  /**
   * Derived from the four case-class fields, so unlike `json` it writes no "type" key.
   */
  implicit val jsonFormat  = jsonFormat4(ListParam.apply)
  implicit val structTag   = new SimpleStructTag[ListParam]("列表参数", "值参数的列表",
    ListParam("感知器数", "各层的感知器数量", IntParam("感知器数", "各层的感知器数量"), None)) {
    // The tag is its own root.
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary"     -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "value"       -> new SimpleStructField[Param]("值参数", "列表值的参数结构"),
      "check"       -> new SimpleStructField[Option[DynamicEval]]("检查函数", "检查参数值合法性的函数")
    )
  }
}

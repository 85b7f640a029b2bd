/*
 * Describes a map parameter: a list of string keys, each paired with the same value parameter,
 * plus an optional check function. The companion's jsonFormat reads and writes the case class
 * fields, while json, toJs and sprayValue also emit a "type": "map" marker.
 */
package persimmon.params

import persimmon.utils.{Jsonable, SimpleStructTag, StringContextPersimmonUtilsOps, arrayStructTag, optionStructTag, stringStructTag, targ, treturn}
import spray.json._
import DefaultJsonProtocol._
import persimmon.utils.SimpleStructField

import scala.collection.immutable.ListMap
import scala.reflect.classTag

object MapParam {

  /**
   * A companion object is declared, so MapParam.apply is passed to jsonFormat5 rather than
   * MapParam itself. This format writes no "type" field.
   */
  implicit val jsonFormat: RootJsonFormat[MapParam] = jsonFormat5(MapParam.apply)

  /**
   * The tag pairs a display name and description with an example instance whose keys come from a
   * DynamicEval template.
   */
  implicit val structTag = new SimpleStructTag[MapParam](
    "映射参数",
    "字符串到值参数的映射",
    MapParam("重命名", "对列名进行重命名", DynamicEval(template"$treturn getColumnList($targ, ['int', 'double'])", "table"), TextParam("新列名", "重命名后的新名称"), None)
  )(classTag[MapParam], jsonFormat) {
    // The tag names itself as its own root.
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)

    // ListMap keeps insertion order, so the field list follows the case class parameter order.
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "keys" -> new SimpleStructField[JsonValue[Array[String]]]("键列表", "映射键的列表"),
      "value" -> new SimpleStructField[Param]("值参数", "映射值的参数结构"),
      "check" -> new SimpleStructField[Option[DynamicEval]]("检查函数", "检查参数值合法性的函数")
    )
  }

}

case class MapParam(
                     summary: String,
                     description: String,
                     keys: JsonValue[Array[String]],
                     value: Param,
                     check: Option[DynamicEval] = None
                   ) extends Param with Jsonable {

  /**
   * Unlike jsonFormat, this adds the "type" marker.
   */
  override def json: JsObject = {
    import Helper._
    obj(
      "type" -> "map",
      "summary" -> summary,
      "description" -> description,
      "keys" -> keys,
      "value" -> value,
      "check" -> check
    )
  }

  /**
   * Writes the same six entries as json, in the same order, as source text laid out with the
   * implicit indent.
   */
  override def toJs(implicit indent: String): String =
    jsobj(
      "type" -> "map",
      "summary" -> summary,
      "description" -> description,
      "keys" -> keys,
      "value" -> value,
      "check" -> check
    )

  /**
   * Delegates to json, so the spray value includes the "type" marker.
   */
  override def sprayValue = json

}

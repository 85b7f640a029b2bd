/*
 * Models a parameter whose value takes one of several named struct shapes, and renders it as a
 * Helper object, as JavaScript object text and as spray-json. The companion adds the spray format
 * and a struct tag whose demo is a two-entry union, along with labels for the three constructor
 * fields.
 */
package persimmon.params

import persimmon.utils.{Jsonable, SimpleStructField, SimpleStructTag}
import spray.json.DefaultJsonProtocol._
import spray.json.RootJsonFormat
import scala.collection.immutable.ListMap
import Helper._

case class UnionParam(
  summary: String,
  description: String,
  fields: Map[String, StructParam]
) extends Param with Jsonable {

  /**
   * The "type" key is not a case-class field, so both this object and the toJs text add it by hand
   * to mark the value as a union.
   */
  override def json = Helper.obj(
    "type" -> "union",
    "summary" -> summary,
    "description" -> description,
    "fields" -> fields
  )

  override def toJs(implicit indent: String): String = jsobj(
    "type" -> "union",
    "summary" -> summary,
    "description" -> description,
    "fields" -> fields
  )

  /**
   * This reuses json, so the spray value and the Helper object carry the same keys.
   */
  override def sprayValue = json
}

object UnionParam {
  /**
   * jsonFormat3 reads and writes only summary, description and fields, with no "type" key.
   */
  implicit val jsonFormat: RootJsonFormat[UnionParam] = jsonFormat3(UnionParam.apply)
  implicit val structTag = new SimpleStructTag[UnionParam]("联合参数", "表示参数值是一组结构中某一种",
    UnionParam(
      summary = "数据格式",
      description = "表示平台内数据表的存储格式",
      fields = ListMap(
        "sv" -> StructParam.structTag.demo,
        "parquet" -> StructParam(
          summary = "Parquet格式",
          description = "Apache Parquet项目的数据格式",
          fields = Map.empty
        )
      )
    )
  ) {
    // The tag names itself as its root tag.
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)

    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "fields" -> new SimpleStructField[Map[String, StructParam]]("字段参数", "结构体中的字段参数")
    )
  }
}

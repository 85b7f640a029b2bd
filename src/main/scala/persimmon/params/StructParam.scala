/*
 * Describes a composite parameter whose value is a set of named sub-parameters, each itself a
 * Param, plus an optional check. It renders that description three ways: as a spray JsObject, as
 * JavaScript-style object text, and through a spray-json format derived from the case class. The
 * companion's structTag describes the four constructor fields for the struct tag machinery, giving
 * each field the tag that matches its own type.
 */
package persimmon.params

import persimmon.utils._
import spray.json._
import scala.collection.immutable.ListMap

/** A parameter made up of named field parameters */
case class StructParam(
    summary: String,
    description: String,
    fields: Map[String, Param],
    check: Option[DynamicEval] = None
) extends Param
    with Jsonable {

  /**
   * Emits a constant "type" of "struct" ahead of the four constructor fields, so readers can tell
   * this parameter kind apart from others.
   */
  override def json: JsObject = {
    import Helper._

    obj(
      "type" -> "struct",
      "summary" -> summary,
      "description" -> description,
      "fields" -> fields,
      "check" -> check
    )
  }

  /**
   * Mirrors json key for key, so a key added to one needs adding to the other; the implicit indent
   * is handed on to jsobj.
   */
  override def toJs(implicit indent: String): String = {
    jsobj(
      "type" -> "struct",
      "summary" -> summary,
      "description" -> description,
      "fields" -> fields,
      "check" -> check
    )
  }

  override def sprayValue = json
}

object StructParam {
  implicit val jsonFormat: RootJsonFormat[StructParam] = {
    import DefaultJsonProtocol._

    // jsonFormat4 reads and writes only the four constructor fields by their names, so its output
    // has no "type" key, unlike json and toJs.
    jsonFormat4(StructParam.apply)
  }

  implicit val structTag = new SimpleStructTag[StructParam](
    summary = "结构参数",
    description = "包含若干参数字段的结构",
    demo = StructParam(
      summary = "分隔符格式",
      description = "每行表示一条记录，记录中字段间用分隔符隔开",
      fields = ListMap(
        "encoding" -> TextParam(summary = "编码方式", description = "分隔符文件的编码方式"),
        "seperator" -> TextParam(summary = "分隔符", description = "用于分隔记录间的字段的分隔符"),
        "containsHead" -> BoolParam(summary = "包含表头", description = "首行是否为表头")
      ),
      check = None
    )
  ) {
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)

    // Keys match the constructor field names, and ListMap keeps them in that declaration order.
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String](
        summary = "摘要",
        description = "描述参数的短文本"
      )(stringStructTag),
      "description" -> new SimpleStructField[String](
        summary = "详细信息",
        description = "描述参数的长文本"
      )(stringStructTag),
      "fields" -> new SimpleStructField[Map[String, Param]](
        summary = "字段参数",
        description = "结构体中的字段参数"
      )(stringMapStructTag[Param](Param.paramStructTag)),
      "check" -> new SimpleStructField[Option[DynamicEval]](
        summary = "检查函数",
        description = "检查参数值合法性的函数"
      )(optionStructTag[DynamicEval](DynamicEval.structTag))
    )
  }
}

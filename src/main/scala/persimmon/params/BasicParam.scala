/*
 * Defines eight parameter descriptors (boolean, integer, floating, text, time point, time span,
 * enumeration and read-only), each rendered both as a JsObject through json and as script text
 * through toJs. The boolean, integer and floating kinds share BasicParam, which fixes the "type"
 * tag and key order once. The other kinds build the same shape themselves and add precision,
 * values, qualifier, value or display where they have them. Every companion derives a JSON format
 * from its case-class apply and builds a SimpleStructTag holding a display name, a short
 * description, a sample instance and an ordered field table. Defaults and checks are JsonValue or
 * DynamicEval values, so a default may be a fixed StaticValue or a script snippet.
 */
package persimmon.params

import scala.collection.immutable.ListMap
import spray.json.JsObject
import persimmon.utils.Jsonable
import persimmon.utils.SimpleStructTag
import persimmon.utils.SimpleStructField
import DefaultJsonProtocol._

/** 数值型参数
 * @param T 数值的类型
 * @param name 名称
 * @param summary 摘要
 * @param description 描述
 * @param check 检查数值是否合法的回调函数
 * @param defaultValue 默认值
 */
abstract class BasicParam[T : JsonFormat](name: String, summary: String, description: String,
    check: Option[DynamicEval], defaultValue: Option[JsonValue[T]]) extends Param {

  /**
   * This is a val, so it is built once while BasicParam is constructed, and sprayValue in the
   * three subclasses returns the same object on every call. The Option fields go to obj as they
   * are, so BoolParam, which passes None for check, still hands a "check" entry to obj.
   */
  override val json: JsObject = {
    import Helper._
    obj(
      "type" -> name,
      "summary" -> summary,
      "description" -> description,
      "check" -> check,
      "defaultValue" -> defaultValue
    )
  }

  /**
   * Lists the same keys in the same order as json but goes through jsobj and jscriptValueToString
   * to produce script text. Keeping the two key lists identical keeps both renderings in step.
   * Being a def, the string is rebuilt on every call.
   */
  override def toJs(implicit indent: String): String = {
    jscriptValueToString(jsobj(
      "type" -> name,
      "summary" -> summary,
      "description" -> description,
      "check" -> check,
      "defaultValue" -> defaultValue
    ))
  }
}

/** 逻辑值参数
 * @param summary 摘要文本
 * @param description 详细文本
 * @param defaultValue 默认值
 */
case class BoolParam(
  summary: String, description: String, defaultValue: Option[JsonValue[Boolean]] = None
) extends BasicParam[Boolean]("bool", summary, description, None, defaultValue) with Jsonable {
  /**
   * Returns the json val precomputed in BasicParam.
   */
  override def sprayValue = json
}

object BoolParam {
  /**
   * jsonFormat3 matches the three constructor fields, so the derived format covers summary,
   * description and defaultValue only; the fixed "type" tag and the None check are not part of it.
   */
  implicit val jsonFormat = jsonFormat3(BoolParam.apply)

  import persimmon.utils._

  /** BoolParam的元信息
   */
  implicit val structTag = new SimpleStructTag[BoolParam](
    "逻辑值", "逻辑值参数",
    BoolParam("包含表头", "CSV文件的第一行是否为表头", Some(StaticValue(true)))
  ) {
    // rootTag points back at this tag itself, and every companion below repeats this pattern.
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)
    // Keys repeat the constructor parameter names in declaration order, and ListMap preserves that
    // order; check is absent because BoolParam has no check parameter.
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "defaultValue" -> new SimpleStructField[Option[JsonValue[Boolean]]]("默认值", "参数的默认值")
    )
  }
}

/** 整数值参数
 * @param summary 摘要文本
 * @param description 详细文本
 * @param check 检查数值合法性的方法
 * @param defaultValue 默认值
 */
case class IntParam(
  summary: String, description: String, check: Option[DynamicEval] = None,
  defaultValue: Option[JsonValue[Int]] = None
) extends BasicParam[Int]("int", summary, description, check, defaultValue) with Jsonable {
  override def sprayValue = json
}

object IntParam {

    /**
     * Four fields here, because IntParam exposes check, which BoolParam does not.
     */
    implicit val jsonFormat = jsonFormat4(IntParam.apply)

  import persimmon.utils._

  /** IntParam的元信息
   */
  implicit val structTag = new SimpleStructTag[IntParam](
    "整数值", "整数值参数",
    IntParam("阶", "多项式核函数的指数", Some(DynamicEval.demo2), Some(StaticValue(2)))
  ) {
    // The sample instance above uses DynamicEval.demo2 as its check and StaticValue(2) as its
    // default.
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "check" -> new SimpleStructField[Option[DynamicEval]]("检查函数", "检查参数值合法性的函数"),
      "defaultValue" -> new SimpleStructField[Option[JsonValue[Int]]]("默认值", "参数的默认值")
    )
  }
}

/** 浮点数值参数
 * @param summary 摘要文本
 * @param description 详细文本
 * @param check 检查数值合法性的方法
 * @param defaultValue 默认值
 */
case class FloatParam(
  summary: String, description: String, check: Option[DynamicEval] = None,
  defaultValue: Option[JsonValue[Double]] = None
) extends BasicParam[Double]("float", summary, description, check, defaultValue) with Jsonable {
  override def sprayValue = json
}

object FloatParam {

    /**
     * The derived format covers four fields; the value type is Double even though the kind is
     * tagged "float".
     */
    implicit val jsonFormat = jsonFormat4(FloatParam.apply)

  import persimmon.utils._

  /** FloatParam的元信息
   */
  implicit val structTag = new SimpleStructTag[FloatParam](
    "浮点数值", "浮点值参数",
    FloatParam("sigma", "高斯核函数的sigma",
      Some(DynamicEval(
        template"""if ($targ <= 0)$treturn 'sigma应大于0'"""
      )),
      Some(StaticValue(1.0))
    )
  ) {
    // The sample check is a snippet built with the template interpolator that returns its message
    // text when sigma is 0 or below; the default is StaticValue(1.0).
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "check" -> new SimpleStructField[Option[DynamicEval]]("检查函数", "检查参数值合法性的函数"),
      "defaultValue" -> new SimpleStructField[Option[JsonValue[Double]]]("默认值", "参数的默认值")
    )
  }
}

/** 文本值参数
 * @param summary 摘要文本
 * @param description 详细文本
 * @param check 检查文本值合法性的函数
 * @param defaultValue 默认值
 */
case class TextParam(
  summary: String, description: String, check: Option[DynamicEval] = None,
  defaultValue: Option[JsonValue[String]] = None
) extends Param with Jsonable {

  /**
   * TextParam does not extend BasicParam, so it writes the same five keys itself under the tag
   * "text". As a def, json builds a new JsObject on every call, unlike the val in BasicParam.
   */
  override def json: JsObject = {
    import Helper._
    obj(
      "type" -> "text",
      "summary" -> summary,
      "description" -> description,
      "check" -> check,
      "defaultValue" -> defaultValue
    )
  }

  /**
   * Script-text counterpart of json, with identical keys.
   */
  override def toJs(implicit indent: String): String = {
    jscriptValueToString(jsobj(
      "type" -> "text",
      "summary" -> summary,
      "description" -> description,
      "check" -> check,
      "defaultValue" -> defaultValue
    ))
  }

  /**
   * Delegates to json, so each call yields a freshly built object.
   */
  override def sprayValue = json
}

object TextParam {

    /**
     * Four constructor fields, so the derived format carries no "type" key.
     */
    implicit val jsonFormat = jsonFormat4(TextParam.apply)

  import persimmon.utils._

  /** TextParam的元信息
   */
  implicit val structTag = new SimpleStructTag[TextParam](
    "文本值", "文本值参数",
    TextParam("输出列", "分类模型输出结果列的名称",
      Some(DynamicEval(
        template"""if (!isLegalColumnName($targ))$treturn '输出列不是合法的列名'"""
      )),
      Some(DynamicEval.structTag.demo)
    )
  ) {
    // The sample default is DynamicEval.structTag.demo, a DynamicEval rather than a StaticValue.
    // The sample check returns a message when isLegalColumnName rejects the value.
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "check" -> new SimpleStructField[Option[DynamicEval]]("检查函数", "检查参数值合法性的函数"),
      "defaultValue" -> new SimpleStructField[Option[JsonValue[String]]]("默认值", "参数的默认值")
    )
  }
}

/** 时间点参数
 * @param summary 摘要文本
 * @param description 详细文本
 * @param precision 精确度
 * @param check 检查参数值合法性的函数
 * @param defaultValue 默认值
 */
case class TimeParam(
  summary: String, description: String, precision: TimeUnit.Value = TimeUnit.day,
  check: Option[DynamicEval] = None,
  defaultValue: Option[JsonValue[Date]] = None
) extends Param with Jsonable {

  /**
   * Adds precision between description and check. Here precision reaches obj as the enumeration
   * value itself, while toJs passes precision.toString.
   */
  override def json: JsObject = {
    import Helper._
    obj(
      "type" -> "time",
      "summary" -> summary,
      "description" -> description,
      "precision" -> precision,
      "check" -> check,
      "defaultValue" -> defaultValue
    )
  }

  /**
   * precision is converted to a string with toString before it goes to jsobj; the other keys match
   * json.
   */
  override def toJs(implicit indent: String): String = {
    jscriptValueToString(jsobj(
      "type" -> "time",
      "summary" -> summary,
      "description" -> description,
      "precision" -> precision.toString,
      "check" -> check,
      "defaultValue" -> defaultValue
    ))
  }

  override def sprayValue = json
}

object TimeParam {
    /**
     * Five fields, covering precision alongside summary, description, check and defaultValue.
     */
    implicit val jsonFormat = jsonFormat5(TimeParam.apply)

  import persimmon.utils._

  /** TimeParam的元信息
   */
  implicit val structTag = new SimpleStructTag[TimeParam](
    "时间点", "时间点参数",
    TimeParam("开始时间", "任务首次启动的时间", TimeUnit.day,
      Some(DynamicEval(
        template"""if ($targ < getCurrentTime())$treturn '开始时间应大于当前时间'"""
      )),
      Some(DynamicEval(template"""$treturn getCurrentTime()"""))
    )
  ) {
    // The sample default is a DynamicEval returning getCurrentTime(). Its check returns a message
    // when the value is earlier than that same call.
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "precision" -> new SimpleStructField[TimeUnit.Value]("时间单位", "时间精确度"),
      "check" -> new SimpleStructField[Option[DynamicEval]]("检查函数", "检查参数值合法性的函数"),
      "defaultValue" -> new SimpleStructField[Option[JsonValue[Date]]]("默认值", "参数的默认值")
    )
  }
}

/** 时间间隔参数
 * @param summary 摘要文本
 * @param description 详细文本
 * @param precision 精确度
 * @param check 检查参数值合法性的函数
 * @param defaultValue 默认值
 */
case class DurationParam(
  summary: String, description: String, precision: TimeUnit.Value = TimeUnit.hour,
  check: Option[DynamicEval] = None,
  defaultValue: Option[JsonValue[FiniteDuration]] = None
) extends Param with Jsonable {

  /**
   * Same layout as TimeParam but tagged "duration"; precision defaults to TimeUnit.hour in the
   * constructor, not TimeUnit.day.
   */
  override def json: JsObject = {
    import Helper._
    obj(
      "type" -> "duration",
      "summary" -> summary,
      "description" -> description,
      "precision" -> precision,
      "check" -> check,
      "defaultValue" -> defaultValue
    )
  }

  /**
   * As in TimeParam, precision is passed as a string here but as the enumeration value in json.
   */
  override def toJs(implicit indent: String): String = {
    jscriptValueToString(jsobj(
      "type" -> "duration",
      "summary" -> summary,
      "description" -> description,
      "precision" -> precision.toString,
      "check" -> check,
      "defaultValue" -> defaultValue
    ))
  }

  override def sprayValue = json
}

object DurationParam {

    /**
     * Five fields, as in TimeParam; the DurationInt import below lets the sample write 1.hour as
     * the FiniteDuration given to StaticValue.
     */
    implicit val jsonFormat = jsonFormat5(DurationParam.apply)

  import persimmon.utils._
  import scala.concurrent.duration.DurationInt

  /** DurationParam的元信息
   */
  implicit val structTag = new SimpleStructTag[DurationParam](
    "时间间隔", "时间间隔",
    DurationParam("执行周期",
      "任务两次执行间隔的时间", TimeUnit.hour,
      Some(DynamicEval(
        template"""if ($targ < 3600000)$treturn '执行周期至少为一小时'"""
      )),
      Some(StaticValue(1.hour))
    )
  ) {
    // The sample check returns its message when the value is below 3600000, and the sample default
    // is StaticValue(1.hour).
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "precision" -> new SimpleStructField[TimeUnit.Value]("时间单位", "时间精确度"),
      "check" -> new SimpleStructField[Option[DynamicEval]]("检查函数", "检查参数值合法性的函数"),
      "defaultValue" -> new SimpleStructField[Option[JsonValue[FiniteDuration]]]("默认值", "参数的默认值")
    )
  }
}

/** 枚举值参数
 * @param summary 摘要文本
 * @param description 详细文本
 * @param values 可选值构成的列表
 * @param defaultValue 默认值
 * @param qualifier 选择枚举值的数量限制
 */
case class EnumParam(
  summary: String, description: String, values: JsonValue[Array[String]],
  defaultValue: Option[JsonValue[String]] = None, qualifier: Qualifier.Value = Qualifier.required
) extends Param with Jsonable {

  /**
   * Carries values, the list of choices, and writes qualifier as its name string; unlike the time
   * kinds, json and toJs both convert qualifier with toString.
   */
  override def json: JsObject = {
    import Helper._
    obj(
      "type" -> "enum",
      "summary" -> summary,
      "description" -> description,
      "values" -> values,
      "defaultValue" -> defaultValue,
      "qualifier" -> qualifier.toString
    )
  }

  override def toJs(implicit indent: String): String = {
    jscriptValueToString(jsobj(
      "type" -> "enum",
      "summary" -> summary,
      "description" -> description,
      "values" -> values,
      "defaultValue" -> defaultValue,
      "qualifier" -> qualifier.toString
    ))
  }

  override def sprayValue = json
}

object EnumParam {

    /**
     * Five fields in constructor order: summary, description, values, defaultValue, qualifier.
     */
    implicit val jsonFormat = jsonFormat5(EnumParam.apply)

  import persimmon.utils._

  /**
   * Built on first access, not when the companion initialises. Its choices come from
   * DynamicEval.demo3, so values may be a script rather than a fixed array. defaultValue and
   * qualifier keep their constructor defaults of None and Qualifier.required.
   */
  lazy val demo2 = EnumParam("标注列", "存储标注数据的列", DynamicEval.demo3)

  /** EnumParam的元信息
   */
  implicit val structTag = new SimpleStructTag[EnumParam](
    "枚举值", "枚举值参数",
    EnumParam("周期时间单位", "周期时间单位",
      StaticValue(Array("小时", "曰", "周")),
      Some(StaticValue("曰")),
      Qualifier.required
    )
  ) {
    // The sample lists three fixed choices, takes its fixed default from among them and uses
    // Qualifier.required.
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "values" -> new SimpleStructField[JsonValue[Array[String]]]("值列表", "可选枚举值构成的列表"),
      "defaultValue" -> new SimpleStructField[Option[JsonValue[String]]]("默认值", "参数的默认值"),
      "qualifier" -> new SimpleStructField[Qualifier.Value]("数量限制", "选择枚举值的数量限制")
    )
  }
}

/** 只读型参数
 */
case class ReadonlyParam(
  summary: String, description: String, check: Option[DynamicEval] = None,
  value: DynamicEval, display: DynamicEval
) extends Param with Jsonable {

  import Helper._
  /**
   * Writes summary, description, value and display under the tag "readonly". Helper is imported at
   * class level here, so both json and toJs can see it.
   */
  override def json: JsObject = {
    obj(
      "type" -> "readonly",
      "summary" -> summary,
      "description" -> description,
      "value" -> value,
      "display" -> display
    )
  }

  /**
   * Same keys as json, turned into script text.
   */
  override def toJs(implicit indent: String): String = {
    jscriptValueToString(jsobj(
      "type" -> "readonly",
      "summary" -> summary,
      "description" -> description,
      "value" -> value,
      "display" -> display
    ))
  }

  override def sprayValue = json
}

object ReadonlyParam {

    /**
     * Five fields. check has a default but sits before value and display, which do not, so a
     * caller who omits check must pass value and display by name.
     */
    implicit val jsonFormat = jsonFormat5(ReadonlyParam.apply)

  import persimmon.utils._

  /**
   * The sample's value snippet returns something(), and its display snippet returns
   * displaySomething applied to the value. It reuses the same column-name check as TextParam.
   */
  implicit val structTag = new SimpleStructTag[ReadonlyParam](
    "只读值", "只读值参数",
    ReadonlyParam("只读值", "某个只读值",
      Some(DynamicEval(
        template"""if (!isLegalColumnName($targ))$treturn '输出列不是合法的列名'"""
      )),
      DynamicEval(
        template"""$treturn something()"""
      ),
      DynamicEval(
        template"""$treturn displaySomething($targ)"""
      )
    )
  ) {
    override val rootTag: Option[SimpleStructTag[_]] = Some(this)
    // Lists all five constructor parameters in declaration order, check included.
    override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
      "summary" -> new SimpleStructField[String]("摘要", "描述参数的短文本"),
      "description" -> new SimpleStructField[String]("详细信息", "描述参数的长文本"),
      "check" -> new SimpleStructField[Option[DynamicEval]]("检查函数", "检查参数值合法性的函数"),
      "value" -> new SimpleStructField[DynamicEval]("值", "参数的值"),
      "display" -> new SimpleStructField[DynamicEval]("显示值", "参数的显示值")
    )
  }
}

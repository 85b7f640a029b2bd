/*
 * Models a value computed by a script template, plus the names of variables that trigger it. The
 * companion supplies a JSON format, a struct tag describing its two fields for configuration
 * templates, and sample instances. The case class renders itself in two ways. json embeds the
 * filled-in template as a plain expression string. toJs embeds it as a wrapped JavaScript
 * function. Both choose placeholder text based on whether any triggers are present.
 */
package persimmon.params

import persimmon.utils.StringContextTemplate
import persimmon.utils.SimpleStructTag
import persimmon.utils.SimpleStructField
import persimmon.utils.treturn
import persimmon.utils.targ
import persimmon.utils.stringStructTag
import persimmon.utils.arrayStructTag
import persimmon.utils.optionStructTag
import persimmon.utils.StringContextPersimmonUtilsOps

import scala.collection.immutable.ListMap
import scala.reflect.classTag

import spray.json.JsObject

import Helper._

object DynamicEval {
  // the generic JsonValue format is reused for this case class
  implicit val jsonFormat = JsonValue.jsonFormat[DynamicEval].asInstanceOf[JsonFormat[DynamicEval]]

  /**
   * Describes the type for configuration templates under a Chinese title and description, with a
   * sample whose template returns a string built with randomColumnName().
   */
  implicit val structTag = new SimpleStructTag[DynamicEval](
    "动态值/函数",
    "参数配置模板中出现的函数",
    DynamicEval(template"$treturn 'output' + randomColumnName()")
  )(classTag[DynamicEval], jsonFormat) {
    override def rootTag = Some(this)

    // Field descriptors use the same keys that json emits, value and triggers, and ListMap keeps
    // them in this order.
    override val fields = ListMap(
      "value" -> new SimpleStructField[String](
        "函数",
        "函数的定义"
      )(stringStructTag),
      "triggers" -> new SimpleStructField[Option[Array[String]]](
        "触发器",
        "触发函数值发生变化的变量"
      )(optionStructTag(arrayStructTag(stringStructTag)))
    )
  }

  val demo2 = DynamicEval(template"if ($targ < 2)$treturn '阶应大于等于2'")

  val demo3 = {
    val table = 1
    DynamicEval(template"$treturn getColumnList($table, ['int', 'double'])", "table")
  }
}

/**
 * triggers are variable names; having any switches the template's arguments from a single arg to
 * indexed arg[i] entries.
 */
case class DynamicEval(template: StringContextTemplate, triggers: String*) extends JsonValue[Nothing] {
  /**
   * There is never a wrapped value of type Nothing, so mapping cannot change anything and returns
   * the same instance.
   */
  override def map[U: JsonFormat](f: (Nothing) => U): DynamicEval = this

  override def json: JsObject =
    obj(
      "type" -> "dynamic",
      "value" -> expression,
      "triggers" -> triggers.toArray[String]
    )

  /**
   * Unlike json, value here is the full function text wrapped in Jscript rather than a plain
   * string.
   */
  override def toJs(implicit indent:String): String = jsobj(
    "type" -> "dynamic",
    "value" -> Jscript(function),
    "triggers" -> triggers.toArray[String]
  )

  /**
   * The leading format argument is empty here, where function passes " return"; with triggers and
   * argCount 2, args are "", "arg[0]", "arg[1]".
   */
  private[params] def expression: String = if (triggers.isEmpty) {
    template.format("", "arg")
  } else {
    val args = "" +: (0 until template.argCount).map(x => "arg[" + x + "]")
    template.format(args: _*)
  }

  private[params] def function: String = {
    // Without triggers the function takes no parameter when the template has no arguments, and a
    // single arg otherwise.
    if (triggers.isEmpty) {
      if (template.argCount == 0) {
        val body = template.format(" return")
        s"function() { $body }"
      } else {
        val body = template.format(" return", "arg")
        s"function(arg) { $body }"
      }
    } else {
      // With triggers the function always takes one parameter, arg, and each template argument
      // becomes arg[i], such as arg[0] for one argument.
      val args = " return" +: (0 until template.argCount).map(x => "arg[" + x + "]")
      val body = template.format(args: _*)
      s"function(arg) { $body }"
    }
  }
}

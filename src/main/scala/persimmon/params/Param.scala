/*
 * Builds indented JavaScript text from nested values and makes every Param both scriptable and
 * writable as JSON, with implicits for its format and struct tags.
 */
package persimmon.params

import persimmon.utils.SimpleStructTag

import scala.reflect.ClassTag

// 可以输出Jscript
trait JscriptValue {

  // 传入的indent是直接量，而非单位
  def toJs(implicit indent: String): String
}

// 静态内容
case class Jscript(js: String) extends JscriptValue {
  /**
   * Only continuation lines get the indent: with indent two spaces, "a\nb" becomes "a\n  b".
   */
  def toJs(implicit indent: String) = js.replace("\n", "\n" + indent)
}

// 根据Jscript按照一定的格式输出内容
case class Jscripts(fields: Seq[JscriptValue], prefix: String, suffix: String)
    extends JscriptValue {
  /**
   * Each child renders one tab deeper; with prefix "{", suffix "}" and empty indent, children x
   * and y give "{\n\tx,\n\ty\n}".
   */
  def toJs(implicit indent: String) =
    fields
      .map(_.toJs(indent + "\t"))
      .mkString(s"$prefix\n$indent\t", s",\n$indent\t", s"\n$indent$suffix")
}

trait Param extends JscriptValue {
  // Param必须是可以转换为json的
  def json: JsValue

  def toJson: String = json.prettyPrint
}

object Param {
  implicit val jsonFormat = new JsonFormat[Param] {
    def write(obj: Param) = obj.json
    def read(value: JsValue) = ???
  }

  implicit val paramStructTag = new SimpleStructTag[Param](
    summary = "参数结构",
    description = "用于描述一个参数的结构",
    demo = BoolParam.structTag.demo
  ) {
    override def rootTag = Some(this)
  }

  /**
   * Copies the implicit tag's summary, name, fields and values into a new tag whose root is that
   * implicit tag.
   */
  def structTag[T <: Param: ClassTag: SimpleStructTag] = {
    val tag = implicitly[SimpleStructTag[T]]
    new SimpleStructTag[T](
      summary = tag.summary,
      description = tag.description,
      demo = tag.demo
    )(tag.ctag, tag.jformat) {
      override val rootTag = Some(tag)
      override val name = tag.name
      override val fields = tag.fields
      override val values = tag.values
    }
  }
}

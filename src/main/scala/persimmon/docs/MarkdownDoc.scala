/*
 * Builds Markdown documents as a tree of Element values, each of which prints itself to a
 * PrintWriter and may report a catalog title. Paragraphs nest children, take heading depth from
 * nesting level, number the children that have a catalog, and chain anchor ids from their parents'
 * prefixes. Leaf helpers write text, tables, code fences, anchors and an environment script, and
 * the struct helpers turn a StructTag into such a paragraph. Each element reads the implicit
 * Config key "toc" when printed, choosing between anchored HTML output and plain headings for an
 * outside table of contents.
 */
package persimmon
package docs

import java.io.PrintWriter
import scala.collection.mutable.ArrayBuffer
import scala.language.implicitConversions
import scala.reflect.{ClassTag, classTag}
import scala.util.Try
import com.typesafe.config.{Config, ConfigFactory}
import persimmon.utils.{StructField, StructTag, StringContextPersimmonUtilsOps}
import MarkdownDoc.Element

object MarkdownDoc extends MarkdownDoc_function {
  type Config = com.typesafe.config.Config

  /**
   * With no "toc" key, getBoolean throws, and the Try in each element falls back to false, so this
   * config gives the anchored output.
   */
  val defaultConfig: com.typesafe.config.Config = ConfigFactory.parseString("{}")
  val noTagConfig  : com.typesafe.config.Config = ConfigFactory.parseString("{ toc = on }")

  /**
   * Its None catalog keeps it out of a parent's catalog and numbering, and it prints nothing.
   */
  val empty : Element { def catalog: None.type } = new Element {
    def catalog = None
    def print(writer: PrintWriter, prefix: String, level: Int, index: Int)(implicit config: Config): Unit = {}
  }

  trait Element {
    def catalog: Option[String]
    def print(writer: PrintWriter, prefix: String, level: Int, index: Int)(implicit config: Config): Unit
  }
}

trait MarkdownDoc_function {

  /**
   * The writer is flushed but not closed, so System.out stays open; the root prints with an empty
   * prefix at level 1.
   */
  def printDoc(element: Element)(implicit config: Config): Unit = {
    val outp = new PrintWriter(System.out)
    element.print(outp, "", 1, 0)
    outp.flush()
  }

  def printDoc(path: String, element: Element)(implicit config: Config): Unit = {
    val outp = new PrintWriter(path)
    // close runs even when print throws, and the exception still reaches the caller.
    try element.print(outp, "", 1, 0) finally outp.close()
  }

  /**
   * Lifts a plain writer function into an Element with no catalog, ignoring prefix, level, index
   * and config.
   */
  private implicit def simple2element(simple: PrintWriter => Unit): Element { def catalog: None.type } =
    new Element {
      def catalog = None
      def print(writer: PrintWriter, prefix: String, level: Int, index: Int)(implicit config: MarkdownDoc.Config): Unit =
        simple(writer)
    }

  implicit def text2element(text: String): Element = (writer: PrintWriter) => writer.println(text)

  /**
   * Trace: paragraph("A", paragraph("B")) at the root prints "# <span id="_A">A</span>", then "[1.
   * B](#_A_B)<br>", a blank line, and "## <span id="_A_B">1. B</span>[<返回>](#_A)".
   */
  def paragraph(title: String, elements: Element*): Element = new Element {
    def catalog = Some(title)
    def print(writer: PrintWriter, prefix: String, level: Int, index: Int)(implicit config: MarkdownDoc.Config): Unit = {
      // "toc" on: plain headings for an outside table of contents, else anchors and an inline catalog
      val toc     = Try(config.getBoolean("toc")).getOrElse(false)
      // Each child anchor is the parent's anchor plus "_" and its title, so catalog links and
      // back-links resolve to spans printed elsewhere in the tree.
      val mprefix = s"${prefix}_${title}"
      val mlevel  = level + 1
      val hashes  = "#" * level
      // The root heading gets no number and no back-link, since it has no parent anchor.
      val idx     = if (level == 1) "" else s"${index}. "
      val link    = if (level == 1) "" else s"[<返回>](#${prefix})"

      if (toc) writer.println(s"${hashes} ${idx}${title}")
      else writer.println(s"""${hashes} <span id="${mprefix}">${idx}${title}</span>${link}""")

      var count = 0

      if (!toc) {
        elements.foreach { element =>
          element.catalog match {
            case Some(catalog) =>
              count += 1
              writer.println(s"""[${count}. ${catalog}](#${mprefix}_${catalog})<br>""")
            case None => ()
          }
        }
      }

      // The count restarts so that each child's index matches the number shown for it in the
      // catalog above; children without a catalog receive the current count without advancing it.
      count = 0

      elements.foreach { element =>
        writer.println()
        if (element.catalog.isDefined) count += 1
        element.print(writer, mprefix, mlevel, count)
      }
    }
  }

  def table(head: Product, rows: Product*): Element =
    (writer: PrintWriter) => {
      writer.println(head.productIterator.mkString("|", "|", "|"))
      // Writes one "|-" per header column, e.g. arity 3 gives "|-|-|-|"; rows are not checked
      // against the header arity.
      writer.println("|-" * head.productArity + "|")
      rows.foreach { row =>
        writer.println(row.productIterator.mkString("|", "|", "|"))
      }
    }

  def code(code: String, language: String = ""): Element =
    (writer: PrintWriter) => {
      writer.println(s"""```${language}""")
      // stripMargin lets callers indent code with "|" margins, and trim drops the leading and
      // trailing blank lines.
      writer.println(code.stripMargin.trim)
      writer.println("```")
    }

  /**
   * In toc mode only the value is printed, so an empty value yields a blank line instead of an
   * anchor.
   */
  def span(id: String, value: String = ""): Element { def catalog: None.type } = new Element {
    def catalog = None
    def print(writer: PrintWriter, prefix: String, level: Int, index: Int)(implicit config: MarkdownDoc.Config): Unit = {
      val toc = Try(config.getBoolean("toc")).getOrElse(false)
      if (toc) writer.println(s"""${value}""")
      else {
        if (value.isEmpty) writer.println(s"""<span id="${id}"/>""")
        else writer.println(s"""<span id="${id}">${value}</span>""")
      }
    }
  }

  def tag(value: String): Element { def catalog: None.type } = new Element {
    def catalog = None
    def print(writer: PrintWriter, prefix: String, level: Int, index: Int)(implicit config: MarkdownDoc.Config): Unit = {
      val toc = Try(config.getBoolean("toc")).getOrElse(false)
      if (toc) writer.println()
      else writer.println(s"""${value}""")
    }
  }

  /**
   * Comma-joins the plugin names into the script's load attribute; in toc mode the whole element
   * becomes the "[TOC]" marker.
   */
  def env(xprefix: String, plugins: String*): Element { def catalog: None.type } = new Element {
    def catalog = None
    def print(writer: PrintWriter, prefix: String, level: Int, index: Int)(implicit config: MarkdownDoc.Config): Unit = {
      val toc  = Try(config.getBoolean("toc")).getOrElse(false)
      val load = plugins.mkString(",")
      if (toc) writer.println(s"""[TOC]""")
      else writer.println(s"""<script src="${xprefix}/env.js" load="${load}"/>""")
    }
  }

  def scaladoc[T: ClassTag](docPrefix: String = "../../scala"): String =
    s"[Scala文档](${docPrefix}/index.html#${classTag[T].runtimeClass.getCanonicalName})"

  def struct[T](implicit tag: StructTag[_, _, T]): Element = structInternal[T](Nil, Nil)

  /**
   * Inside this method the implicit parameter tag shadows the tag method, so this.tag is needed to
   * call the method.
   */
  def richStruct[T](docPrefix: String = "../../scala", docContent: String = "")(implicit tag: StructTag[_, _, T]): Element =
    structInternal[T](
      Seq[Element](
        s"[Scala文档](${docPrefix}/index.html#${tag.name})",
        this.tag(
          strip"""
				|<img uml="class ${tag.name.split('.').last} {
				|	${tag.fields.toSeq.map { case (name, field) => s"+${name} : ${field.asInstanceOf[StructField[_ <: StructTag[_, _, _], _]].tag.name}" }.mkString("\n\t")}
				|}"/>
			"""
        )
      ),
      Seq[Element](docContent)
    )

  /**
   * Extra elements are appended after the generated struct content.
   */
  def structPlus[T](elements: Element*)(implicit tag: StructTag[_, _, T]): Element = structInternal[T](Nil, elements)

  // Anchor, field or value table, format or demo, wrapped in a paragraph named after the struct
  private def structInternal[T](preElements: Seq[Element], postElements: Seq[Element])(implicit tag: StructTag[_, _, T]): Element = {
    // The buffer is filled in an anonymous subclass body, where this is the buffer; span needs the
    // outer qualifier because ArrayBuffer has its own span method.
    val buffer = new ArrayBuffer[Element] {
      this ++= preElements
      this += MarkdownDoc_function.this.span(s"struct_${tag.summary}")
      if (tag.fields.nonEmpty) {
        this += s"${tag.description}，其字段列表如下："
        this += table(
          ("名称", "类型", "详细信息"),
          tag.fields.toSeq.map { case (name, field: StructField[_, _]) =>
            (
              name,
              field.tag.rootTag match {
                // Field types whose root tag is a StructTag link to that struct's "struct_"
                // anchor, which is written by the span above when that struct is documented too.
                case Some(fieldTag: StructTag[_, _, _]) => s"[${field.tag.summary}](#struct_${fieldTag.summary})"
                case _                                  => field.tag.summary
              },
              field.description
            )
          }: _*
        )
        // The format block is skipped only when every field name is empty.
        if (!tag.fields.forall(_._1.isEmpty)) {
          // A field entry that is not a StructField fails this pattern with a MatchError.
          val fieldLines = tag.fields.toSeq.map { case (name, field: StructField[_, _]) =>
            s"""\t"${name}" : <${field.summary}>"""
          }.mkString(",\n")
          this += strip"""
					|格式说明：
					|```
					|{
					|${fieldLines}
					|}
					|```
				"""
        }
      }
      if (tag.values.isEmpty) {
        this += s"示例："
        // Double spaces in the demo become tabs, so a two-space indent turns into one tab per
        // level.
        this += code(tag.prettyDemo.replace("  ", "\t"))
      } else {
        this += s"${tag.description}，其值列表如下："
        // The map key goes in the value column and the field summary in the name column.
        this += table(("名称", "值", "详细信息"), tag.values.toSeq.map { case (name, field: StructField[_, _]) => (field.summary, name, field.description) }: _*)
      }

      this ++= postElements
    }

    // Wrapping the buffer in a paragraph gives the struct a catalog title, so a parent paragraph
    // numbers it and links to it.
    paragraph(tag.summary, buffer: _*)
  }
}

/**
 * Implementors supply title and elements; chapter nests them in a larger document, while the print
 * methods emit them as a root.
 */
trait MarkdownDoc extends MarkdownDoc_function {

  type Element = MarkdownDoc.Element

  protected def empty: MarkdownDoc.Element { def catalog: None.type } = MarkdownDoc.empty
  protected def title: String
  protected def elements: List[Element]

  def chapter: MarkdownDoc.Element = paragraph(this.title, elements: _*)

  /**
   * The env element has no catalog, so prepending it shifts neither catalog numbering nor child
   * indexes.
   */
  def printMarkdown(prefix: String, plugins: String*)(implicit config: Config): Unit =
    printDoc(paragraph(this.title, (env(prefix, plugins: _*) :: elements): _*))

  def writeMarkdown(path: String, prefix: String, plugins: String*)(implicit config: Config): Unit =
    printDoc(path, paragraph(this.title, (env(prefix, plugins: _*) :: elements): _*))
}

/*
 * Prints MarkdownDoc element trees through TestOutput.captured and compares the text. The same
 * nested paragraph is printed under defaultConfig and noTagConfig, struct listings are built from
 * IntParam and Qualifier, and a MarkdownDoc object is written to a temp file.
 */
package persimmon.docs

import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test
import persimmon.TestOutput.captured
import persimmon.docs.MarkdownDoc._
import persimmon.ios.IoUtils
import persimmon.params.{IntParam, Qualifier}

class MarkdownDocTest {
  /**
   * A top paragraph with one child gives the anchors _T and _T_S, a one-entry catalog and a back
   * link from the child heading.
   */
  private val doc = paragraph("T", "text", paragraph("S", table(("a", "b"), ("1", "2")), code("x = 1", "scala"), span("s", "v"), tag("<br>")))

  @Test def paragraphsPrintWithAnchorsAndACatalog(): Unit = {
    assertEquals(
      """# <span id="_T">T</span>
        |[1. S](#_T_S)<br>
        |
        |text
        |
        |## <span id="_T_S">1. S</span>[<返回>](#_T)
        |
        ||a|b|
        ||-|-|
        ||1|2|
        |
        |```scala
        |x = 1
        |```
        |
        |<span id="s">v</span>
        |
        |<br>
        |""".stripMargin, captured()(printDoc(doc)(defaultConfig)))
  }

  @Test def tocModePrintsPlainHeadings(): Unit = {
    // noTagConfig drops the anchors, catalog and back link, prints a span as its bare value, and
    // prints the tag as an empty line.
    assertEquals("# T\n\ntext\n\n## 1. S\n\n|a|b|\n|-|-|\n|1|2|\n\n```scala\nx = 1\n```\n\nv\n\n\n", captured()(printDoc(doc)(noTagConfig)))
  }

  @Test def structsListTheirFieldsOrValues(): Unit = {
    val fields = captured()(printDoc(struct[IntParam])(defaultConfig))
    assertTrue(fields.contains("<span id=\"struct_整数值\"/>"))
    assertTrue(fields.contains("|名称|类型|详细信息|\n|-|-|-|\n|summary|文本|描述参数的短文本|"))
    assertTrue(fields.contains("\t\"summary\" : <摘要>,"))
    val values = captured()(printDoc(struct[Qualifier.Value])(defaultConfig))
    assertTrue(values.contains("|名称|值|详细信息|\n|-|-|-|\n|单选|required|选择一个值|"))
    // structPlus puts its extra text after the struct listing.
    assertTrue(captured()(printDoc(structPlus[IntParam]("after"))(defaultConfig)).endsWith("\n\nafter\n"))
    val rich = captured()(printDoc(richStruct[IntParam]())(defaultConfig))
    assertTrue(rich.contains("[Scala文档](../../scala/index.html#persimmon.params.IntParam)"))
    assertTrue(rich.contains("<img uml=\"class IntParam {\n\t+summary : java.lang.String"))
  }

  @Test def aDocumentWritesItsChaptersWithTheEnvironment(): Unit = {
    object Guide extends MarkdownDoc {
      val title = "Guide"
      val elements = List[Element]("intro")
    }
    val path = Files.createTempFile("guide", ".md").toString
    Guide.writeMarkdown(path, "/x", "a", "b")(defaultConfig)
    // writeMarkdown adds a script tag after the heading, with src set to the given root plus
    // env.js and load listing the extra names.
    assertEquals("# <span id=\"_Guide\">Guide</span>\n\n<script src=\"/x/env.js\" load=\"a,b\"/>\n\nintro\n", IoUtils.useContent(path)(identity))
    assertEquals(captured()(printDoc(paragraph("Guide", "intro"))(defaultConfig)), captured()(printDoc(Guide.chapter)(defaultConfig)))
    // With no extra names, load is left empty.
    assertTrue(captured()(Guide.printMarkdown("/x")(defaultConfig)).contains("<script src=\"/x/env.js\" load=\"\"/>"))
  }
}

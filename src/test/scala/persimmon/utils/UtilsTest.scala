/*
 * Covers assorted helpers: NumberParser on full-width and Chinese numerals, plugin creation and
 * caching through PluginMapping, and the template and strip interpolators. It also tests
 * package-level helpers, SimpleStructTag descriptions and Jsonable output.
 */
package persimmon.utils

import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.Test
import persimmon.utils.KeywordDFA.EChartsEdge
import spray.json._

/**
 * initialize receives the plugin key and its config section, so text becomes the configured word,
 * a space, then the key.
 */
class Greeter extends KeyedConfigInitializable[String] {
  var text = ""
  def initialize(key: String, config: Config): Unit = text = config.getString("word") + " " + key
}

/**
 * Only "en" has its own section; any other key, such as "fr", uses fallbackConfig. Both configs
 * name Greeter through type.
 */
object Greeters extends PluginMapping {
  protected type KeyType = String
  protected type PluginType = Greeter
  protected val configMap = ConfigFactory.parseString("en { type = \"%Greeter\", word = hello }")
  protected val fallbackConfig = ConfigFactory.parseString("type = \"%Greeter\", word = hi")
  def plugin(key: String): Greeter = getPlugin(key)
}

class UtilsTest {
  @Test def numberParserReadsChineseAndFullWidthNumerals(): Unit = {
    // Covers full-width digits, numerals with units and a zero, and a bare digit sequence read as
    // 12.
    assertEquals(List(123, 305, 12000, 200000030, 12), List("１２３", "三百零五", "一万二千", "两亿零三十", "一二").map(NumberParser.parseInt))
    assertEquals(1.5, NumberParser.parseDouble("1.5"), 0)
    assertEquals(12, NumberParser.parseChar('⑫'))
    // "3.7" yields Some(3.0), a whole value typed as Double.
    assertEquals(Some(3.0), NumberParser.tryParseInt("3.7"))
    assertEquals(None, NumberParser.tryParseDouble("abc"))
  }

  @Test def pluginsAreLoadedFromConfigAndRefreshed(): Unit = {
    val en = Greeters.plugin("en")
    assertEquals("hello en", en.text)
    assertEquals("hi fr", Greeters.plugin("fr").text)
    // The plugin is cached per key until refresh drops it, after which a new instance is built.
    assertSame(en, Greeters.plugin("en"))
    Greeters.refresh("en")
    assertNotSame(en, Greeters.plugin("en"))
  }

  @Test def templatesAndStrip(): Unit = {
    // ${n} picks the nth format argument whatever its position, so ${1} gets "y" and ${0} gets
    // "x".
    assertEquals("a y b x", template"a ${1} b ${0}".format("x", "y"))
    // The backquoted ${"hi"} is inserted as text, so only ${0} remains for format.
    assertEquals("say hi to bob", template"say `${"hi"} to ${0}".format("bob"))
    assertEquals(1, template"${0}${1}".argCount)
    assertEquals("a\nb", strip"""|a
                                 |b""")
    assertEquals("a-b", "{0}-{1}".template("a", "b"))
  }

  @Test def packageHelpers(): Unit = {
    assertTrue(randomID.matches("[0-9a-f]{32}"))
    assertNotEquals(randomID, randomID)
    // minmax clamps its middle argument into [1, 3]: 0 becomes 1, 2 stays, 9 becomes 3.
    assertEquals(List(1, 2, 3), List(0, 2, 9).map(minmax(1, _, 3)))
    assertEquals((Some(12), None, Some(true), Some(5L), Some(0.5)), ("12".tryToInt, "x".tryToInt, "true".tryToBoolean, "5".tryToLong, ".5".tryToDouble))
    assertEquals(("#1", ""), (Some(1).withPrefix("#"), None.withPrefix("#")))
    assertTrue(LogLevel.withName("WARN") > LogLevel.INFO)
    // Expects a non-Windows host.
    assertEquals((false, ".sh"), (SystemUtils.isWindows, SystemUtils.shOrCmd))
  }

  @Test def structTagsDescribeTypes(): Unit = {
    val arrays = implicitly[SimpleStructTag[Array[Int]]]
    // The tag gives a summary, a Java-style type name and a JSON writer.
    assertEquals(("整数构成的数组", "int[]", "[1,2]"), (arrays.summary, arrays.name, arrays.jformat.write(Array(1, 2)).compactPrint))
    assertEquals("StructField(整数, s, d)", new SimpleStructField[Int]("s", "d").toString)
    assertEquals("\"这是一行文本\"", stringStructTag.compactDemo)
    // The Option tag writes None as JSON null.
    assertEquals(JsNull, implicitly[SimpleStructTag[Option[String]]].jformat.write(None))
  }

  @Test def jsonablesWriteTheirSprayValue(): Unit = {
    assertEquals("""{"source":1,"target":2}""", EChartsEdge(1, 2).compactJson)
    // compactJson equals the compact print of the value written through Jsonable.jsonWriter.
    assertEquals(JsObject("source" -> JsNumber(1), "target" -> JsNumber(2)), (EChartsEdge(1, 2): Jsonable).toJson(Jsonable.jsonWriter))
  }
}

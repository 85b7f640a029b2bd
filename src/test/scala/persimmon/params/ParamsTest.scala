/*
 * Checks the JSON forms of the param types. Each demo must write the expected type tag and pretty
 * JSON, and a sample param is compared as compact JSON, as tab-indented toJs text and through its
 * spray format. DynamicEval templates, jsarr, the param tags that build params from argument maps,
 * and the enumeration formats are checked as well.
 */
package persimmon.params

import org.junit.Assert._
import org.junit.Test
import spray.json._
import spray.json.DefaultJsonProtocol._

class ParamsTest {
  /**
   * No check and a static default of 2.
   */
  private val count = IntParam("n", "count", None, Some(StaticValue(2)))

  @Test def everyParamWritesItsJsonAsPrettyJson(): Unit = {
    val demos = List(BoolParam.structTag, IntParam.structTag, FloatParam.structTag, TextParam.structTag, TimeParam.structTag,
      DurationParam.structTag, EnumParam.structTag, ReadonlyParam.structTag, ListParam.structTag, MapParam.structTag,
      StructParam.structTag, UnionParam.structTag).map(_.demo)
    // Each demo's type field must follow the order of the tags listed above.
    val types: List[JsValue] = demos.map(demo => (demo.json: JsValue).asJsObject.fields("type"))
    assertEquals(List("bool", "int", "float", "text", "time", "duration", "enum", "readonly", "list", "map", "struct", "union").map(JsString(_)), types)
    demos.foreach(demo => assertEquals(demo.json.prettyPrint, demo.prettyJson))
  }

  @Test def jsonToJsAndSprayFormatOfAParam(): Unit = {
    assertEquals("""{"type":"int","summary":"n","description":"count","defaultValue":{"type":"static","value":2}}""", count.compactJson)
    assertEquals("{\n\ttype : \"int\",\n\tsummary : \"n\",\n\tdescription : \"count\",\n\tdefaultValue : {\n\t\ttype : \"static\",\n\t\tvalue : 2\n\t}\n}",
      count.toJs(""))
    // The companion's format leaves out type, which compactJson adds.
    assertEquals("""{"summary":"n","description":"count","defaultValue":{"type":"static","value":2}}""", IntParam.jsonFormat.write(count).compactPrint)
    // map works on the static value: 3 doubled gives 6.
    assertEquals("""{"type":"static","value":6}""", StaticValue(3).map(_ * 2).json.compactPrint)
  }

  @Test def dynamicEvalFillsTheTemplateWithArguments(): Unit = {
    assertEquals("if (arg < 2) '阶应大于等于2'", DynamicEval.demo2.expression)
    assertEquals("function(arg) { if (arg < 2) return '阶应大于等于2' }", DynamicEval.demo2.function)
    assertEquals("""{"type":"dynamic","value":"getColumnList(arg[0], ['int', 'double'])","triggers":["table"]}""",
      DynamicEval.demo3.json.compactPrint)
    assertEquals("function(arg) { return getColumnList(arg[0], ['int', 'double']) }", DynamicEval.demo3.function)
  }

  @Test def jsarrDropsNullValues(): Unit = {
    // The null element is dropped, leaving one element.
    assertEquals("[\n\t1\n]", jsarr(Jscript("1"), null)("").toJs(""))
    // With only a null element, jsarr yields null.
    assertNull(jsarr(null)(""))
  }

  @Test def paramTagsBuildParamsFromAnArgumentMap(): Unit = {
    assertEquals(IntParam("n", "", Some(DynamicEval.demo2), None), intParamTag.param(Map("summary" -> "n", "check" -> DynamicEval.demo2)))
    // A missing description becomes the empty string and a missing unit becomes TimeUnit.day.
    assertEquals(TimeParam("t", "", TimeUnit.day), timeParamTag.param(Map("summary" -> "t")))
    // The array tag wraps an element param built from the same arguments.
    assertEquals(ListParam("sizes", "d", IntParam("sizes", "d")), arrayParamTag(intParamTag).param(Map("summary" -> "sizes", "description" -> "d")))
  }

  @Test def aMapOfSelectorsDropsItsMissingValuesInJsonAsInToJs(): Unit = {
    val map = mapParamTag(selectorParamTag).param(Map("summary" -> "s", "description" -> "d"))
    assertEquals("""{"type":"map","summary":"s","description":"d","value":{"type":"enum","summary":"s","description":"d","qualifier":"required"}}""",
      map.json.compactPrint)
    // Selectors without values leave the values field out of both the JSON and the toJs text.
    assertFalse(map.toJs("").contains("values"))
  }

  @Test def enumerationAndSelectorFormatsRoundTripNames(): Unit = {
    assertEquals(JsString("optional"), Qualifier.jsonFormat.write(Qualifier.optional))
    assertEquals(TimeUnit.hour, TimeUnit.jsonFormat.read(JsString("hour")))
    assertEquals("col", Selector.jsonFormat.read(Selector.jsonFormat.write("col")).toString)
    // Names are case-sensitive, so Optional fails with NoSuchElementException.
    try { Qualifier.jsonFormat.read(JsString("Optional")); fail() } catch { case _: NoSuchElementException => }
  }
}

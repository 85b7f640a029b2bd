/*
 * Covers the JSON helpers. obj and arr drop empty values, JsonGenerator picks a format by runtime
 * class, TypedJsonProtocol dispatches on a type field, and some formats go through another value
 * such as a string array, a duration or a date. Shape, Circle and Square give the typed protocol a
 * closed family to dispatch over, and Tags maps a set onto the string-array format.
 */
package persimmon.ser

import org.junit.Assert._
import org.junit.Test
import persimmon.ser.JsonHelper._
import persimmon.utils.Typed
import spray.json._
import spray.json.DefaultJsonProtocol._

sealed trait Shape extends Typed
case class Circle(r: Int) extends Shape { val `type` = "circle" }
case class Square(side: Int) extends Shape { val `type` = "square" }

object Shapes extends TypedJsonProtocol[Shape] {
  private val circle = DefaultJsonProtocol.jsonFormat(Circle, "r")
  private val square = DefaultJsonProtocol.jsonFormat(Square, "side")
  /**
   * Chooses the format by type name, and the cast widens each case-class format to Shape; a name
   * outside the match throws MatchError.
   */
  protected def getJsonFormat(name: String): JsonFormat[Shape] = (name match {
    case "circle" => circle
    case "square" => square
  }).asInstanceOf[JsonFormat[Shape]]
}

case class Tags(names: Set[String])

object Tags {
  implicit val jsonFormat: StringArrayBasedJsonFormat[Tags] = new StringArrayBasedJsonFormat[Tags] {
    protected def parse(internal: Array[String]) = Tags(internal.toSet)
    // Sorting makes the output fixed: Set(b, a) writes ["a","b"].
    protected def to(value: Tags) = value.names.toArray.sorted
  }
}

class SerTest {
  @Test def objAndArrDropEmptyValues(): Unit = {
    val json = obj("a" -> 1, "b" -> option2field(Option.empty[Int]), "c" -> map2field(Map("x" -> true)),
      "d" -> array2field(Array.empty[String]), "e" -> array2field(Array("p", "q")), "f" -> 0.5)
    // The None in b and the empty array in d are dropped.
    assertEquals("""{"a":1,"c":{"x":true},"e":["p","q"],"f":0.5}""", json.compactPrint)
    // JsNull and the empty JsObject are dropped from arr too.
    assertEquals("""[1,"s"]""", arr(1, JsNull, JsObject(), "s").compactPrint)
    assertEquals(List("p", "q"), json[List[String]]("e"))
    // Reading a dropped field throws.
    try { json[Int]("b"); fail() } catch { case _: RuntimeException => }
  }

  @Test def jsonGeneratorWritesByRuntimeClass(): Unit = {
    val generator = new JsonGenerator[Product](classOf[Circle] -> jsonFormat(Circle, "r"), classOf[Square] -> jsonFormat(Square, "side"))
    // Only the fields of the per-class format are written, with no type field.
    assertEquals("""{"r":1}""", generator.compactJson(Circle(1)))
    assertEquals("{\n  \"side\": 2\n}", generator.prettyJson(Square(2)))
    // Tags has no entry in the generator, so lookup fails.
    try { generator.compactJson(Tags(Set())); fail() } catch { case _: NoSuchElementException => }
  }

  @Test def typedJsonProtocolDispatchesOnType(): Unit = {
    assertEquals("""{"r":3}""", Shapes.compact(Circle(3)))
    assertEquals(Square(4), Shapes.parse("""{"type":"square","side":4}"""))
    assertEquals(List(Circle(1)), """[{"type":"circle","r":1}]""".parseJson.convertTo[List[Shape]](listFormat(Shapes.jsonFormat)))
    // Without a type field, parse throws UnsupportedOperationException.
    try { Shapes.parse("""{"r":3}"""); fail() } catch { case _: UnsupportedOperationException => }
  }

  @Test def adaptedFormatsGoThroughTheirInternalValue(): Unit = {
    assertEquals("""["a","b"]""", Tags(Set("b", "a")).toJson.compactPrint)
    assertEquals(Tags(Set("c")), JsArray(JsString("c")).convertTo[Tags])
    import persimmon.utils._
    // 1500 micros is written as 1, so the fraction of the 1.5 ms is dropped.
    assertEquals(JsNumber(1), finiteDurationJsonFormat.write(scala.concurrent.duration.Duration(1500, "micros")))
    val date = parseDate("2020-01-02 03:04:05.006")
    assertEquals(JsString("2020-01-02 03:04:05.006"), dateJsonFormat.write(date))
    assertEquals(date, dateJsonFormat.read(JsString("2020-01-02 03:04:05.006")))
  }
}

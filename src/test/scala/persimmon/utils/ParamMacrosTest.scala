/*
 * Exercises the param macros. paramString renders "prefix, name = value" with each argument named
 * by its source expression, and printParam prints that line. The level macros send it to an
 * implicit Logger, and @paramLogging adds level methods to a class holding a logger. A
 * RecordingLogger captures the logger calls for comparison.
 */
package persimmon.utils

import java.io.ByteArrayOutputStream

import org.junit.Assert._
import org.junit.Test
import org.slf4j.Logger

@paramLogging class Service(val logger: Logger) {
  def run(): Unit = info("running")
}

class ParamMacrosTest {
  private val v = 2
  private def computeSomething(x: Int) = x * 10

  @Test def paramStringNamesEachArgumentBySource(): Unit = {
    val x = 3
    val y = "abc"
    assertEquals("p, x = 3, y = abc", paramString("p")(x, y))
    // With no arguments only the prefix is left, with no trailing comma.
    assertEquals("p", paramString("p")())
    val (i, d, ch) = (3, 1.5, 'q')
    assertEquals("p, i = 3, d = 1.5, ch = q", paramString("p")(i, d, ch))
  }

  @Test def longArgumentTextKeepsHeadAndTailOfTheStrippedText(): Unit = {
    // The long source text "computeSomething(v)" is expected to shrink to "compute...ing(v)",
    // while the value 20 is shown in full.
    assertEquals("p, compute...ing(v) = 20", paramString("p")(computeSomething(v)))
  }

  @Test def printParamPrintsTheLine(): Unit = {
    val x = 3
    val out = new ByteArrayOutputStream
    Console.withOut(out)(printParam("p")(x))
    assertEquals("p, x = 3\n", out.toString)
  }

  @Test def logMacrosCallTheLoggerAndUnknownTagsExpandToNothing(): Unit = {
    val recording = new RecordingLogger
    implicit val logger: Logger = recording.logger
    val x = 3
    var evaluated = false
    infoParam("p")(x)
    errorParam("q")(x)
    // An unknown tag expands to nothing, so the argument block never runs and no logger call is
    // recorded.
    infoTag("no-such-tag")("p")({ evaluated = true; x })
    assertEquals(List("info:p, x = 3", "error:q, x = 3"), recording.calls.toList)
    assertFalse(evaluated)
  }

  @Test def paramLoggingAddsLevelMethodsThatCallTheLogger(): Unit = {
    val recording = new RecordingLogger
    val service = new Service(recording.logger)
    service.run()
    service.warn("careful", new RuntimeException("e"))
    assertTrue(service.isInstanceOf[Loggable])
    assertEquals(List("info:running", "warn:careful,java.lang.RuntimeException: e"), recording.calls.toList)
  }
}

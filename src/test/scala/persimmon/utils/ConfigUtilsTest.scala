/*
 * Checks that ConfigUtils.getConfig reads a key from ConfigUtils.config, in the section tied to a
 * given class, and converts it to each type that has a ConfigableTag. One key can be read as
 * several types. Package objects are looked up by their package. Unconvertible or missing values
 * are expected to throw.
 */
package persimmon.utils

import java.util.Properties

import com.typesafe.config.Config
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.duration._

/**
 * Empty class used only as the owner passed to every read, so all keys below come from the section
 * getConfig derives from it.
 */
class ConfigValues

class ConfigUtilsTest {
  /**
   * Fixes the config and owner class so each assertion names only the key and target type; the
   * context bound needs an implicit ConfigableTag[T].
   */
  private def read[T: ConfigableTag](name: String): T = ConfigUtils.getConfig[T](ConfigUtils.config, classOf[ConfigValues], name)

  @Test def readsEachConfigableType(): Unit = {
    // The same key "one" reads as true here, as 1 below and as 1.0 as a Double.
    assertTrue(read[Boolean]("on") && read[Boolean]("one"))
    assertEquals(1, read[Int]("one"))
    assertEquals(1500L, read[Long]("millis"))
    assertEquals(1.0, read[Double]("one"), 0)
    assertEquals("on", read[String]("on"))
    assertEquals(1.hour, read[FiniteDuration]("wait"))
    // "millis" gives the Long 1500 above and here the duration 1500 ms.
    assertEquals(1500.millis, read[FiniteDuration]("millis"))
    assertEquals(List("a", "b"), read[Array[String]]("names").toList)
    assertEquals(9, read[Config]("limits").getInt("high"))
    // The Properties value is the Int 1, not the String "1", so equality against 1 holds.
    assertEquals(1, read[Properties]("limits").get("low"))
    assertEquals(Map("low" -> 1, "high" -> 9), read[Map[String, Int]]("limits"))
  }

  @Test def packageObjectsAreKeyedByTheirPackage(): Unit = {
    assertEquals(3, ConfigUtils.getConfig[Int](ConfigUtils.config, Class.forName("persimmon.utils.package$"), "packageLevel"))
  }

  @Test def unreadableValuesThrow(): Unit = {
    // A list read as Boolean raises MatchError rather than a ConfigException, while an absent key
    // raises ConfigException.Missing.
    try { read[Boolean]("names"); fail() } catch { case _: MatchError => }
    try { read[Int]("absent"); fail() } catch { case _: com.typesafe.config.ConfigException.Missing => }
  }
}

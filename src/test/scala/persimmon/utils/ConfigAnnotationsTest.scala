/*
 * Declares objects and classes with the config annotations and checks the values they load. The
 * expected values come from the loaded config rather than the defaults written here: size is
 * declared as 5 but must read 7. absent keeps its default, and nowhere must fail because its key
 * is missing.
 */
package persimmon.utils

import org.junit.Assert._
import org.junit.Test

object ConfSettings {
  @dconf val size = 5
  @dconf val absent = "fallback"
  @rconf val required: String
  @enumConf object Color { val red = Value; val green = Value("绿") }
  val color = ConfigUtils.getConfig[Color.Color](ConfigUtils.config, getClass, "color")
}

object MissingSettings {
  @rconf val nowhere: String
}

@initConf class Counter {
  var start = 0
  def initialize(config: Config): Unit = start = config.getInt("start")
}

@dinitConf @base("persimmon.utils") class Plugin {
  var greeting = ""
  def initialize(config: Config): Unit = greeting = config.getString("greeting")
}

class GreetingPlugin extends Plugin

class ConfigAnnotationsTest {
  private def read[T: ConfigableTag](name: String): T = ConfigUtils.getConfig[T](ConfigUtils.config, ConfSettings.getClass, name)

  @Test def dconfReadsConfigAndFallsBackToItsDefault(): Unit = {
    assertEquals(7, ConfSettings.size)
    assertEquals("fallback", ConfSettings.absent)
  }

  @Test def rconfReadsAValWithoutDefaultAndFailsWhereTheKeyIsAbsent(): Unit = {
    assertEquals("present", ConfSettings.required)
    try { MissingSettings.nowhere; fail() } catch {
      // A missing required key fails the object's initialiser, so the error arrives wrapped in
      // ExceptionInInitializerError.
      case e: ExceptionInInitializerError => assertTrue(e.getCause.isInstanceOf[com.typesafe.config.ConfigException.Missing])
    }
  }

  @Test def enumConfReadsAValueByItsName(): Unit = {
    assertEquals(ConfSettings.Color.green, ConfSettings.color)
    // A value given a string carries that string as its name, and lookup by name uses it.
    assertEquals(List("red", "绿"), ConfSettings.Color.values.toList.map(_.toString))
  }

  @Test def initConfBuildsAndInitialisesTheClass(): Unit = {
    assertEquals(41, read[Counter]("counter").start)
  }

  @Test def dinitConfLoadsTheClassThatTheConfigNames(): Unit = {
    val plugin = read[Plugin]("plugin")
    // The plugin's class is the subclass named in the config, and initialize has set greeting on
    // it.
    assertEquals(classOf[GreetingPlugin], plugin.getClass)
    assertEquals("hello", plugin.greeting)
  }
}

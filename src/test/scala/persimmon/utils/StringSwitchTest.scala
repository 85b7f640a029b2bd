/*
 * Checks that methods annotated @switchString behave like a plain string match. Each literal case
 * gives its result and unlisted strings reach the default. A match with no default throws
 * MatchError with the standard message. Case bodies still see a parameter named text.
 */
package persimmon.utils

import org.junit.Assert._
import org.junit.Test

class StringSwitchTest {
  /**
   * These cases share prefixes, so the near misses "pearl", "apples" and the empty string below
   * must still fall to 0.
   */
  @switchString def kind(s: String): Int = s match {
    case "apple"     => 1
    case "apply"     => 2
    case "pear"      => 3
    case "pineapple" => 4
    case _           => 0
  }

  /**
   * No default case, so any other string must raise MatchError.
   */
  @switchString def strict(s: String): Int = s match {
    case "a"  => 1
    case "bc" => 2
  }

  /**
   * Four cases and no default; misses such as "purple" and "pink" must raise MatchError.
   */
  @switchString def color(s: String): Int = s match {
    case "red"   => 1
    case "green" => 2
    case "blue"  => 3
    case "gray"  => 4
  }

  /**
   * The parameter named text must not be shadowed by anything the annotation generates.
   */
  @switchString def pick(s: String, text: String): String = s match {
    case "a" => "got " + text
    case _   => ""
  }

  @Test def matchesEachStringAndFallsToTheDefault(): Unit = {
    assertEquals(List(1, 2, 3, 4, 0, 0, 0), List("apple", "apply", "pear", "pineapple", "pearl", "apples", "").map(kind))
  }

  @Test def aMissWithoutDefaultThrowsMatchError(): Unit = {
    assertEquals(2, strict("bc"))
    try { strict("bd"); fail() } catch { case e: MatchError => assertEquals("bd (of class java.lang.String)", e.getMessage) }
    for (miss <- List("purple", "pink")) {
      try { color(miss); fail() } catch { case e: MatchError => assertEquals(s"$miss (of class java.lang.String)", e.getMessage) }
    }
  }

  @Test def aCaseBodyNamedTextSeesItsOwnValue(): Unit = {
    assertEquals("got payload", pick("a", "payload"))
  }
}

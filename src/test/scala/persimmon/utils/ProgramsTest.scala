/*
 * Runs several programs' main methods with standard output captured and checks the printed text.
 */
package persimmon.utils

import org.junit.Assert._
import org.junit.Test
import persimmon.TestOutput.captured
import persimmon.utils.demo.{KeywordDFADemo, KeywordDFAScalaDemo}

class ProgramsTest {
  @Test def regexUtilsPrintsTheEighteenBranchAtoms(): Unit = {
    // The output is one comma-separated line: the first 18 entries print as Pattern$Slice objects
    // and all later ones as null.
    val atoms = captured()(RegexUtils.main(Array())).trim.split(",")
    assertEquals(18, atoms.count(_.startsWith("java.util.regex.Pattern$Slice@")))
    assertTrue(atoms.drop(18).forall(_ == "null"))
  }

  @Test def fuzzyDFAPrintsTheReachableStates(): Unit = {
    val lines = captured()(FuzzyDFA.main(Array())).split("\n")
    assertEquals(List("0（） => （12（*））", "0（） => （24（是））", "0（） => （1（这））"), lines.take(3).toList)
    assertEquals("5（这是什么鬼） => （11（这是什么鬼*））", lines.last)
    // Only the first three lines, the last line and the total of 39 lines are fixed.
    assertEquals(39, lines.length)
  }

  @Test def keywordDemosPrintTheirMatches(): Unit = {
    assertEquals("中华人民共和国劳动合同法, 12, 17\n环境保护法, 22, 27\n劳动合同法, 0, 5\n", captured()(KeywordDFAScalaDemo.main(Array())))
    // This demo's output has an extra FAILED line, and its last match starts at 0 under a
    // different keyword.
    assertEquals("中华人民共和国劳动合同法, 12, 17\n环境保护法, 22, 27\nFAILED\n中华人民共和国劳动合同法, 0, 5\n",
      captured()(KeywordDFADemo.main(Array())))
  }
}

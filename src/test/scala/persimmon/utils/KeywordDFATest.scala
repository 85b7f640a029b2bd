package persimmon.utils

import java.io.StringWriter
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test
import persimmon.utils.KeywordDFA._
import spray.json._

import scala.collection.mutable.ArrayBuffer

class KeywordDFATest {
  private val keywords = Array("he", "she", "hers")
  private val upper: String => String = _.toUpperCase

  private class Found extends FailableMatchContext {
    val matches = ArrayBuffer[(String, Int, Int)]()
    def matchFinded(text: String, start: Int, end: Int): Boolean = { matches += ((text, start, end)); false }
    def matchFailed: Unit = matches += (("FAILED", -1, -1))
  }

  private def found(matcher: Matcher, text: String) = { val f = new Found; matcher.matchFinding(text, f); f.matches.toList }

  @Test def everyDfaFindsTheSameMatches(): Unit = {
    val expected = List(("SHE", 1, 4), ("HE", 8, 10), ("HERS", 8, 12))
    val text = "ushers, hers"
    assertEquals(expected, found(janino(compile(keywords), upper), text))
    assertEquals(expected, found(mapBased(compile(keywords), upper), text))
    assertEquals(expected, found(janino(compile(keywords, lram = true), upper, lram = true), text))
    assertEquals(expected, found(mapBased(compile(keywords, lram = true), upper, lram = true), text))
    assertEquals(List(("SHE", 1, 4), ("HERS", 8, 12)), found(regexBased(keywords, upper), text))
  }

  @Test def trieDfasMatchOnlyAtTheStart(): Unit = {
    assertEquals(List(("he", 0, 2)), found(janinoTrie(compileTrie(keywords)), "hers!"))
    assertEquals(List(("he", 0, 2)), found(mapBasedTrie(compileTrie(keywords)), "hers!"))
    assertEquals(List(("hers", 0, 4)), found(regexBasedTrie(keywords), "hers!"))
    assertEquals(List(("hers", 0, 4)), found(regexBasedTrie(keywords), "hers\n!"))
    assertEquals(List(("FAILED", -1, -1)), found(janinoTrie(compileTrie(keywords)), "xhe"))
    assertEquals(List(("FAILED", -1, -1)), found(mapBasedTrie(compileTrie(keywords)), "xhe"))
    assertEquals(List(("FAILED", -1, -1)), found(janinoTrie(compileTrie(keywords)), "sh"))
    assertEquals(List(("FAILED", -1, -1)), found(mapBasedTrie(compileTrie(keywords)), "sh"))
  }

  @Test def regexDfasTakeKeywordsLiterally(): Unit = {
    assertEquals(List(("a.b", 4, 7), ("c(", 8, 10)), found(regexBased(Array("a.b", "c(")), "axb a.b c("))
    assertEquals(List(("FAILED", -1, -1)), found(regexBasedTrie(Array("a.b")), "axb"))
  }

  @Test def zerosAreSkippedWhenIgnored(): Unit = {
    assertEquals(List(("he", 1, 4)), found(janino(compile(keywords), ignoreZero = true), "xh\u0000e"))
    assertEquals(List(("he", 1, 4)), found(mapBased(compile(keywords), ignoreZero = true), "xh\u0000e"))
  }

  @Test def replaceContextsReplaceMatches(): Unit = {
    val dfa = janino(compile(keywords), upper)
    assertEquals("uSHErs HERS", new ReplaceContext(dfa).replace("ushers hers"))
    assertEquals("SHE and HE", new ReplaceContext(dfa).replace("she and he"))
    assertEquals("SHE and he", new ReplaceContext(dfa, replaceFirst = true).replace("she and he"))
    val text = new StringBuilder("she and he")
    new LocallyReplaceContext(dfa).replace(text)
    assertEquals("SHE and HE", text.toString)
  }

  private def rows(entries: Array[DFAEntry]) = entries.toList.map(e => (e.id, e.debugString, e.isEnd, e.transitions.toList, e.wordIndex, e.characterIndex))

  @Test def savedEntriesLoadBackTheSame(): Unit = {
    for (entries <- List(compile(keywords), compile(keywords, lram = true), compileTrie(keywords),
                         compile(Array("New York", "no")), compile(Array("ok ", "no")), compile(Array[String]()))) {
      val path = Files.createTempFile("dfa", ".txt").toString
      saveEntries(entries, path)
      assertEquals(rows(entries), rows(loadEntries(path)))
    }
  }

  @Test def eChartsEdgesPointAtTheirVertices(): Unit = {
    val writer = new StringWriter
    saveECharts("t", compileTrie(Array("he", "she")), writer)
    val graph = writer.toString.parseJson.convertTo[EChartsGraph]
    val names = graph.vertices.map(_.name)
    assertEquals(List("IDLE", "h", "he", "s", "sh", "she"), names.toList)
    assertEquals(Set("IDLE" -> "h", "h" -> "he", "IDLE" -> "s", "s" -> "sh", "sh" -> "she"),
      graph.edges.map(e => names(e.source) -> names(e.target)).toSet)
  }
}

/*
 * Builds two keyword matchers from one list of Chinese law names and runs each over a sample
 * sentence, printing the text and start/end positions of each match it reports. The first compiles
 * the keywords, then builds the matcher with a keyword-to-name mapping. The second uses the
 * trie-based variant, with no mapping and a FailableMatchContext that also prints on failure.
 */
package persimmon.utils.demo

import persimmon.utils.KeywordDFA
import persimmon.utils.KeywordDFA.{FailableMatchContext, MatchContext}

object KeywordDFAScalaDemo {

  def main(args: Array[String]): Unit = {
    val keywords =
      Array("婚姻法", "反家庭暴力法", "红十字会法", "环境保护法", "民法通则", "民事诉讼法", "行政诉讼法", "劳动法", "劳动争议调解仲裁法", "劳动合同法")

    // withDefault(identity) makes any keyword without an entry map to itself, so only 劳动合同法 gets a
    // different name.
    val mapping: Map[String, String] = Map("劳动合同法" -> "中华人民共和国劳动合同法").withDefault(identity)

    val entries = KeywordDFA.compile(keywords)
    val dfa     = KeywordDFA.janino(entries, mapping)
    dfa.matchFinding(
      "中华牙膏婚姻反对家庭暴力劳动合同法的红十字会环境保护法",
      new MatchContext {
        override def matchFinded(text: String, start: Int, end: Int): Boolean = {
          println(s"$text, $start, $end")
          false
        }
      }
    )

    val trieEntries = KeywordDFA.compileTrie(keywords)
    val trieDfa = KeywordDFA.janinoTrie(trieEntries)
    trieDfa.matchFinding(
      "劳动合同法的红十字会环境保护法",
      new FailableMatchContext {
        override def matchFinded(text: String, start: Int, end: Int): Boolean = {
          println(s"$text, $start, $end")
          false
        }

        override def matchFailed: Unit = println("FAILED")
      }
    )
  }

}

/*
 * Builds two keyword matchers over the same ten-entry list, one through compile and janino and one
 * through compileTrie and janinoTrie, both given the same mapping function. Each matcher scans
 * sample text through matchFinding, and the supplied context prints every reported keyword with
 * its start and end offsets.
 */
package persimmon.utils.demo;

import persimmon.utils.KeywordDFA;

import scala.runtime.AbstractFunction1;

public class KeywordDFADemo {

  public static void main(String[] args) {
    String[] keywords = new String[] {
        "婚姻法",
        "反家庭暴力法",
        "红十字会法",
        "环境保护法",
        "民法通则",
        "民事诉讼法",
        "行政诉讼法",
        "劳动法",
        "劳动争议调解仲裁法",
        "劳动合同法"
    };

    // Only one keyword is replaced by a longer string; every other input comes back unchanged.
    AbstractFunction1<String, String> mapping = new AbstractFunction1<String, String>() {
      @Override
      public String apply(String keyword) {
        if("劳动合同法".equals(keyword)) {
          return "中华人民共和国劳动合同法";
        }

        return keyword;
      }
    };

    KeywordDFA.DFAEntry[] entries = KeywordDFA.compile(keywords, false);

    KeywordDFA.Matcher dfa = KeywordDFA.janino(entries, mapping, false, false);

    KeywordDFA.MatchContext context = new KeywordDFA.MatchContext() {
      @Override
      public boolean matchFinded(String keyword, int start, int end) {
        System.out.println(keyword + ", " + start + ", " + end);
        return false;
      }
    };

    dfa.matchFinding("中华牙膏婚姻反对家庭暴力劳动合同法的红十字会环境保护法", context);

    KeywordDFA.DFAEntry[] trieEntries = KeywordDFA.compileTrie(keywords);
    KeywordDFA.Matcher trieDfa = KeywordDFA.janinoTrie(trieEntries, mapping, false);

    // Unlike the first context, this one also implements matchFailed, printing FAILED whenever the
    // trie matcher calls it.
    KeywordDFA.MatchContext trieContext = new KeywordDFA.FailableMatchContext() {
      @Override
      public boolean matchFinded(String keyword, int start, int end) {
        System.out.println(keyword + ", " + start + ", " + end);
        return false;
      }

      @Override
      public void matchFailed() {
        System.out.println("FAILED");
      }
    };

    trieDfa.matchFinding("中华牙膏婚姻反对家庭暴力劳动合同法的红十字会环境保护法", trieContext);
    // This second text begins directly with the one keyword that the mapping rewrites.
    trieDfa.matchFinding("劳动合同法的红十字会环境保护法", trieContext);
  }

}

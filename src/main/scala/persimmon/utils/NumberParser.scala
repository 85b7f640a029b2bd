/*
 * Converts number text to a Double, accepting plain decimal strings, runs of Chinese or full-width
 * digits read positionally, and Chinese numerals with 十/百/千 units grouped by 万 and 亿.
 * tryParseDouble tries these forms in that order. For the unit form, e162int splits off the 亿
 * part, e82int splits each side on 万, and e42int reads each four-digit group. The parse and
 * tryParse variants differ only in throwing versus returning None.
 */
package persimmon.utils

import scala.util.Try
import scala.util.matching.Regex

object NumberParser {

  // In the variable Name,
  // e stands for exponent
  // 4, 8, 16 stands for 4, 8, 16. :)

  private val chineseNumbers = raw"0123456789" + // 阿拉伯数字
    raw"０１２３４５６７８９" + // 全角数字
    raw"零〇○" +  // 零的不同写法
    raw"一壹二贰两三叁四肆五伍六陆七柒八捌九玖" // 中文数字及大写

  /**
   * Also holds circled, parenthesised and dotted numbers up to 20, which only parseChar reaches,
   * because the regexes are built from chineseNumbers alone.
   */
  private val chineseNumbersMap:Map[Char, Int] = Map(
    '0' -> 0 , '０' -> 0 , '零' -> 0 , '〇' -> 0 , '○' -> 0,
    '1' -> 1 , '１' -> 1 , '一' -> 1 , '壹' -> 1 , '㈠' -> 1, '⑴' -> 1, '①' -> 1, '❶' -> 1, '⒈' -> 1,
    '2' -> 2 , '２' -> 2 , '二' -> 2 , '贰' -> 2 , '两' -> 2 , '㈡' -> 2, '⑵' -> 2, '②' -> 2, '❷' -> 2, '⒉' -> 2,
    '3' -> 3 , '３' -> 3 , '三' -> 3 , '叁' -> 3 , '㈢' -> 3, '⑶' -> 3, '③' -> 3, '❸' -> 3, '⒊' -> 3,
    '4' -> 4 , '４' -> 4 , '四' -> 4 , '肆' -> 4 , '㈣' -> 4, '⑷' -> 4, '④' -> 4, '❹' -> 4, '⒋' -> 4,
    '5' -> 5 , '５' -> 5 , '五' -> 5 , '伍' -> 5 , '㈤' -> 5, '⑸' -> 5, '⑤' -> 5, '❺' -> 5, '⒌' -> 5,
    '6' -> 6 , '６' -> 6 , '六' -> 6 , '陆' -> 6 , '㈥' -> 6, '⑹' -> 6, '⑥' -> 6, '❻' -> 6, '⒍' -> 6,
    '7' -> 7 , '７' -> 7 , '七' -> 7 , '柒' -> 7 , '㈦' -> 7, '⑺' -> 7, '⑦' -> 7, '❼' -> 7, '⒎' -> 7,
    '8' -> 8 , '８' -> 8 , '八' -> 8 , '捌' -> 8 , '㈧' -> 8, '⑻' -> 8, '⑧' -> 8, '❽' -> 8, '⒏' -> 8,
    '9' -> 9 , '９' -> 9 , '九' -> 9 , '玖' -> 9 , '㈨' -> 9, '⑼' -> 9, '⑨' -> 9, '❾' -> 9, '⒐' -> 9,
    '㈩' -> 10, '⑽' -> 10, '⑩' -> 10, '❿' -> 10, '⒑' -> 10,
                '⑾' -> 11, '⑪' -> 11, '⒒' -> 11,
                '⑿' -> 12, '⑫' -> 12, '⒓' -> 12,
                '⒀' -> 13, '⑬' -> 13, '⒔' -> 13,
                '⒁' -> 14, '⑭' -> 14, '⒕' -> 14,
                '⒂' -> 15, '⑮' -> 15, '⒖' -> 15,
                '⒃' -> 16, '⑯' -> 16, '⒗' -> 16,
                '⒄' -> 17, '⑰' -> 17, '⒘' -> 17,
                '⒅' -> 18, '⑱' -> 18, '⒙' -> 18,
                '⒆' -> 19, '⑲' -> 19, '⒚' -> 19,
                '⒇' -> 20, '⑳' -> 20, '⒛' -> 20

  )

  private val chineseSimpleNumbers = s"[$chineseNumbers]+"
  private val chineseSimpleNumbersRegex: Regex = chineseSimpleNumbers.r
  /**
   * One four-digit group: digit+千, digit+百, optional digit+十, then a units digit, each part
   * optional and each may be followed by a 零 placeholder. e42int reads its seven capture groups by
   * position.
   */
  private val e4 = s"(([$chineseNumbers])[千仟])?[零〇○]?(([$chineseNumbers])[百佰])?[零〇○]?(([$chineseNumbers])?[十拾])?[零〇○]?([$chineseNumbers])?"
  private val e4regex: Regex = e4.r
  /**
   * Nesting e4 gives 16 groups: group 1 is the 万 part including the 万 character, groups 2–8 are
   * its inner groups, group 9 is the trailing part and groups 10–16 are its inner groups.
   */
  private val e8 = s"($e4[万萬])?[零〇○]?($e4?)"
  private val e8regex: Regex = e8.r
  private val e16 = s"($e8[亿億])?[零〇○]?($e8?)"
  private val e16regex: Regex = e16.r

  /**
   * Matches any run of digits, unit characters and dots without checking their order, so a match
   * can still fail tryParseDouble.
   */
  val numberRegex: Regex = raw"[${chineseNumbers}十拾百佰千仟万萬亿億\.]+".r

  def parseChar(char: Char):Int = {
    chineseNumbersMap(char)
  }

  /**
   * Truncates toward zero, so 3.7 gives 3. Throws NoSuchElementException when the text does not
   * parse.
   */
  def parseInt(text: String): Int = {
    parseDouble(text).toInt
  }

  def parseDouble(text: String): Double = {
    tryParseDouble(text).get
  }

  /**
   * The result stays a Double but holds the truncated value.
   */
  def tryParseInt(text: String): Option[Double] = {
    tryParseDouble(text)
      .map(_.toInt.toDouble)
  }

  def tryParseDouble(text: String): Option[Double] = {
    // Standard decimal syntax is tried first, so "3.5" never reaches the Chinese rules.
    Try(text.toDouble).toOption match {
      case Some(number) => Some(number)
      case None =>
        // Digit-only runs are read positionally, with no units: "一二三" gives 123. Other text goes
        // to e162int, and any NumberFormatException it throws becomes None.
        text match {
          // 一二三
          case chineseSimpleNumbersRegex() => Some(text.toCharArray.map(chineseNumbersMap).foldLeft(0.0) { (num, digit) => num * 10 + digit })
          case _ => Try(e162int(text).toDouble).toOption
        }
    }
  }

  private def e42int(text: String):Long = text match {
    // A bare 十 with no digit before it counts as one ten, so "十五" gives 15, while "三千零五" gives
    // 3·1000+5 = 3005.
    case e4regex(_, e3, _, e2, e1pre, e1, e0) =>
      // 千
      val e3n = if (e3 == null) 0 else chineseNumbersMap(e3(0))
      // 百
      val e2n = if (e2 == null) 0 else chineseNumbersMap(e2(0))
      // 十
      val e1n = if (e1pre == null) 0 else if(e1 == null) 1 else chineseNumbersMap(e1(0))
      // 一
      val e0n = if (e0 == null) 0 else chineseNumbersMap(e0(0))
      e3n * 1000 + e2n * 100 + e1n * 10 + e0n
    case "" => 0
  }

  private def e82int(text: String):Long = {
    // noinspection ScalaUnusedSymbol
    text match {
      case e8regex(e8, _, _, _, _, _, _, _, e4, _, _, _, _, _, _, _) =>
        // substring drops the trailing 万 kept in group 1, so "十二万三千" gives 12·10000+3000 = 123000.
        val e8n =  if(e8 == null) 0 else e42int(e8.substring(0,  e8.length - 1))
        val e4n =  if(e4 == null) 0 else e42int(e4)
        e8n * 10000l + e4n
    }
  }
  
  private def e162int(text: String):Long = {
    // Groups are read by number. Group 1 is the 亿 part including its 亿 character, and group 18 is
    // the trailing e8 part.
    val m = e16regex.pattern.matcher(text)
    if(m.matches()) {
      val e16 = m.group(1)
      val e8 = m.group(18)
      val e16n = if(e16 == null) 0 else e82int(e16.substring(0, e16.length - 1))
      val e8n =  if(e8 == null) 0 else e82int(e8)
      e16n * 100000000l + e8n
    } else {
      throw new NumberFormatException(s"“$text”不是数字")
    }
  }
}

/*
 * Collects small helpers for the persimmon.utils package: compile-time macros that format or log a
 * prefix with named parameter values, a random ID, a clamp, and implicit extensions on
 * StringContext, String and Option. The StringContext template interpolator builds a reusable
 * StringContextTemplate whose holes are argument indices, while parts ending in a backtick inline
 * their value right away. Parsing helpers return None rather than throwing.
 */
package persimmon

import java.text.MessageFormat
import java.util.UUID
import scala.util.Try
import persimmon.utils.StringContextTemplate

package object utils extends ConfigableTags with SimpleStructTags {
  import _root_.scala.language.experimental.{macros => enableMacros}
  import org.slf4j.Logger

  // The parameter macros: "prefix, x = 1, y = 2" built at compile time from the argument trees
  def paramString(prefix: String)(params: Any*): String = macro ParamUtils.paramStringImpl
  def printParam(prefix: String)(params: Any*): Unit = macro ParamUtils.printParamImpl
  /**
   * The logging variants take the Logger implicitly; each Tag variant takes a tag in its own
   * parameter list before the prefix.
   */
  def traceParam(prefix: String)(params: Any*)(implicit logger: Logger): Unit = macro ParamUtils.traceParamImpl
  def traceTag(tag: String)(prefix: String)(params: Any*)(implicit logger: Logger): Unit = macro ParamUtils.traceTagImpl
  def debugParam(prefix: String)(params: Any*)(implicit logger: Logger): Unit = macro ParamUtils.debugParamImpl
  def debugTag(tag: String)(prefix: String)(params: Any*)(implicit logger: Logger): Unit = macro ParamUtils.debugTagImpl
  def infoParam(prefix: String)(params: Any*)(implicit logger: Logger): Unit = macro ParamUtils.infoParamImpl
  def infoTag(tag: String)(prefix: String)(params: Any*)(implicit logger: Logger): Unit = macro ParamUtils.infoTagImpl
  def warnParam(prefix: String)(params: Any*)(implicit logger: Logger): Unit = macro ParamUtils.warnParamImpl
  def warnTag(tag: String)(prefix: String)(params: Any*)(implicit logger: Logger): Unit = macro ParamUtils.warnTagImpl
  def errorParam(prefix: String)(params: Any*)(implicit logger: Logger): Unit = macro ParamUtils.errorParamImpl
  def errorTag(tag: String)(prefix: String)(params: Any*)(implicit logger: Logger): Unit = macro ParamUtils.errorTagImpl

  val treturn = 0
  val targ    = 1
  @inline
  def randomID: String = UUID.randomUUID.toString.replace("-", "")
  @inline
  def minmax[T <% Ordered[T]](min: T, value: T, max: T): T =
    if (value < min) min else if (value > max) max else value

  implicit class StringContextPersimmonUtilsOps(val sc: StringContext) extends AnyVal {
    import scala.collection.mutable.ArrayBuffer
    @inline private def s(args: Seq[Any]): String   = sc.s(args: _*)
    @inline private def raw(args: Seq[Any]): String = sc.raw(args: _*)
    /**
     * Uses raw, so escapes such as \n stay literal; stripMargin then drops leading whitespace up
     * to each '|', and trim removes outer blanks.
     */
    @inline def strip(args: Any*): String           = raw(args).stripMargin.trim
    // A part ending in a backtick splices its argument in as text;
    // an Int argument becomes a placeholder for the argument at that index.
    @inline def template(args: Any*): StringContextTemplate = {
      val parts      = ArrayBuffer[String]()
      val argIndices = ArrayBuffer[Int]()
      var argCount   = 0
      val buffer     = new StringBuilder
      (sc.parts.take(sc.parts.size - 1) zip args).foreach {
        case (part, arg) if part.endsWith("`") =>
          buffer ++= part.substring(0, part.size - 1)
          buffer ++= String.valueOf(arg)
        case (part, arg: Int) =>
          buffer ++= part
          parts += buffer.toString
          buffer.clear()
          argIndices += arg
          // argCount holds the highest index seen, not how many holes there are.
          argCount = math.max(argCount, arg)
      }
      // The trailing part closes the buffer, so parts always outnumber indices by one.
      buffer ++= sc.parts.last
      parts += buffer.toString
      StringContextTemplate(new StringContext(parts: _*), argCount, argIndices: _*)
    }
  }
  implicit class StringPersimmonUtilsOps(val string: String) extends AnyVal {
    @inline def tryToBoolean: Option[Boolean] = Try(string.toBoolean).toOption
    @inline def tryToInt: Option[Int]         = Try(string.toInt).toOption
    @inline def tryToLong: Option[Long]       = Try(string.toLong).toOption
    @inline def tryToDouble: Option[Double]   = Try(string.toDouble).toOption
    /**
     * Uses MessageFormat, so holes are written {0}, {1}, and single quotes act as quoting.
     */
    @inline def template(arguments: AnyRef*) =
      MessageFormat.format(string, arguments: _*)
  }

  implicit class OptionPersimmonUtilsOps[T](val option: Option[T]) extends AnyVal {
    /**
     * Some(5) with "id=" gives "id=5"; None gives "" and drops the prefix too.
     */
    def withPrefix(prefix: String): String = option match {
      case Some(value) => prefix + value
      case None        => ""
    }
  }
}

/*
 * Compile-time macro code that expands logging calls and annotated classes into slf4j logger
 * calls. The parameter-logging entry points pass their level through `paramImpl` or `tagParamImpl`
 * into `paramImplInternal`, which compares it against the configured levels in `persimmon.option`.
 * It then emits either no code or a logger call whose message comes from
 * `paramStringInternalImpl`. That message is a `StringContext` pairing each argument's shortened
 * source text with its runtime value. `paramLoggingImpl` separately adds a `Loggable` parent and
 * per-level forwarding methods to an annotated class.
 */
package persimmon.utils

import org.slf4j.Logger
import persimmon.macros.ClassDefContext

import scala.reflect.macros.blackbox

object ParamUtils {
  import LogLevel._

  /**
   * The order here sets the order in which the paired methods are generated.
   */
  private val levels = List(TRACE, DEBUG, INFO, WARN, ERROR)

  /**
   * Matches a qualifier ending in `.this.` that contains no parentheses, commas or carets, so
   * `Foo.this.x` shows as `x`.
   */
  private val thisRegex = "[^(^),]*\\.this\\.".r

  /**
   * Strips `this` qualifiers, then shortens the text to exactly `limit` characters around an
   * ellipsis; text already within `limit` is left as is.
   */
  private def limitText(text: String, limit: Int): String = {
    var result = thisRegex.replaceAllIn(text, "")

    if (result.length() > limit) {
      // `-` binds tighter than `>>`, so with limit 16 this keeps 7 leading and 6 trailing
      // characters: a 20-character `abcdefghijklmnopqrst` becomes `abcdefg...opqrst`.
      result = result.substring(0, limit - 2 >> 1) + "..." + result.substring(
        result.length() - (limit - 3 >> 1))
    }

    result
  }

  def paramLoggingImpl(cc: blackbox.Context)(annottees: cc.Expr[Any]*): cc.Expr[Any] = {
    // Assigned inside the anonymous context's constructor, which runs fully before the return
    // below.
    var result: cc.Expr[Nothing] = null

    new ClassDefContext(cc) {
      import c.universe._

      init(annottees.asInstanceOf[Seq[c.Expr[Any]]])

      def impl(defdef: TermName => DefDef, level: LogLevel): DefDef = {
        // Levels at or above the configured level forward to the logger method of the same
        // lowercase name.
        if (level >= persimmon.option.logLevel) {
          defdef(TermName(level.toString.toLowerCase))
        } else {
          import persimmon.macros.DefDefContext

          // Levels below the configured log level get methods that do nothing
          val dcontext = new DefDefContext(cc) {
            init(defdef(TermName(level.toString.toLowerCase)).asInstanceOf[c.universe.DefDef])
          }
          import dcontext._
          // Keeps the generated signature but replaces the body with a unit literal.
          defDef(rhs = dcontext.asTree(Literal(Constant(())))).asInstanceOf[DefDef]
        }
      }

      val trees =
        levels flatMap { level =>
          List(
            impl(name =>
                   q"""def $name(message: String) = logger.${name}(message)""",
                 level),
            impl(
              name => q"""
          def $name(message: String, exception: Throwable) =
            logger.${name}(message, exception)
        """,
              level
            )
          )
        }

      // The `Typed` pattern extracts just the type tree of `Loggable` to add as a parent.
      result = cc.Expr[Nothing](
        classDef(
          postParent(q"""x: persimmon.utils.Loggable""" match {
            case Typed(_, p) => p
          }),
          postBody(trees: _*)
        ).asInstanceOf[cc.Tree]
      )
    }

    result
  }

  /**
   * Builds the message without a level prefix.
   */
  def paramStringImpl(c: blackbox.Context)(prefix: c.Expr[String])(
      params: c.Expr[Any]*): c.Tree = {
    paramStringInternalImpl(c)(None, prefix)(params: _*)
  }

  def printParamImpl(c: blackbox.Context)(prefix: c.Expr[String])(
      params: c.Expr[Any]*): c.Expr[Unit] = {
    import c.universe._
    c.Expr(q"println(${paramStringImpl(c)(prefix)(params: _*)})")
  }

  def traceParamImpl(c: blackbox.Context)(prefix: c.Expr[String])(params: c.Expr[Any]*)(
      logger: c.Expr[Logger]): c.Expr[Unit] = {
    // Each level has a plain and a tagged variant that differ only in the `LogLevel` passed on.
    paramImpl(c)(TRACE)(prefix)(params: _*)(logger)
  }

  def traceTagImpl(c: blackbox.Context)(tag: c.Expr[String])(prefix: c.Expr[String])(
      params: c.Expr[Any]*)(logger: c.Expr[Logger]): c.Expr[Unit] = {
    tagParamImpl(c)(TRACE)(tag, prefix)(params: _*)(logger)
  }

  def debugParamImpl(c: blackbox.Context)(prefix: c.Expr[String])(params: c.Expr[Any]*)(
      logger: c.Expr[Logger]): c.Expr[Unit] = {
    paramImpl(c)(DEBUG)(prefix)(params: _*)(logger)
  }

  def debugTagImpl(c: blackbox.Context)(tag: c.Expr[String])(prefix: c.Expr[String])(
      params: c.Expr[Any]*)(logger: c.Expr[Logger]): c.Expr[Unit] = {
    tagParamImpl(c)(DEBUG)(tag, prefix)(params: _*)(logger)
  }

  def infoParamImpl(c: blackbox.Context)(prefix: c.Expr[String])(params: c.Expr[Any]*)(
      logger: c.Expr[Logger]): c.Expr[Unit] = {
    paramImpl(c)(INFO)(prefix)(params: _*)(logger)
  }

  def infoTagImpl(c: blackbox.Context)(tag: c.Expr[String])(prefix: c.Expr[String])(
      params: c.Expr[Any]*)(logger: c.Expr[Logger]): c.Expr[Unit] = {
    tagParamImpl(c)(INFO)(tag, prefix)(params: _*)(logger)
  }

  def warnParamImpl(c: blackbox.Context)(prefix: c.Expr[String])(params: c.Expr[Any]*)(
      logger: c.Expr[Logger]): c.Expr[Unit] = {
    paramImpl(c)(WARN)(prefix)(params: _*)(logger)
  }

  def warnTagImpl(c: blackbox.Context)(tag: c.Expr[String])(prefix: c.Expr[String])(
      params: c.Expr[Any]*)(logger: c.Expr[Logger]): c.Expr[Unit] = {
    tagParamImpl(c)(WARN)(tag, prefix)(params: _*)(logger)
  }

  def errorParamImpl(c: blackbox.Context)(prefix: c.Expr[String])(params: c.Expr[Any]*)(
      logger: c.Expr[Logger]): c.Expr[Unit] = {
    paramImpl(c)(ERROR)(prefix)(params: _*)(logger)
  }

  def errorTagImpl(c: blackbox.Context)(tag: c.Expr[String])(prefix: c.Expr[String])(
      params: c.Expr[Any]*)(logger: c.Expr[Logger]): c.Expr[Unit] = {
    tagParamImpl(c)(ERROR)(tag, prefix)(params: _*)(logger)
  }

  private def paramImpl(c: blackbox.Context)(level: LogLevel)(prefix: c.Expr[String])(
      params: c.Expr[Any]*)(logger: c.Expr[Logger]): c.Expr[Unit] = {
    paramImplInternal(c)(level, persimmon.option.logLevel)(prefix)(params: _*)(logger)
  }

  /**
   * The tag must be a string literal; a non-literal tag or one missing from `logTags` expands to
   * no code. A known tag replaces the global threshold with that tag's own level.
   */
  private def tagParamImpl(c: blackbox.Context)(level: LogLevel)(
      tag: c.Expr[String],
      prefix: c.Expr[String])(params: c.Expr[Any]*)(logger: c.Expr[Logger]): c.Expr[Unit] = {
    import c.universe._

    tag.tree match {
      case Literal(Constant(tag: String)) =>
        if (persimmon.option.logTags contains tag) {
          paramImplInternal(c)(level, persimmon.option.logTags(tag))(prefix)(params: _*)(logger)
        } else {
          c.Expr(EmptyTree)
        }
      case _ =>
        c.Expr(EmptyTree)
    }
  }

  private def paramImplInternal(c: blackbox.Context)(level: LogLevel, logLevel: LogLevel)(
      prefix: c.Expr[String])(params: c.Expr[Any]*)(logger: c.Expr[Logger]): c.Expr[Unit] = {
    import c.universe._
    c.Expr {
      // Below the threshold the call vanishes at compile time. Below `minLevel` it logs at
      // `minLevel` with the real level's name prepended to the message.
      if (level < logLevel) {
        EmptyTree
      } else if (level < persimmon.option.minLevel) {
        q"""
        $logger.${TermName(persimmon.option.minLevel.toString.toLowerCase)}(
          ${paramStringInternalImpl(c)(Some(level), prefix)(params: _*)}
        )
      """
      } else {
        q"""
        $logger.${TermName(level.toString.toLowerCase)}(
          ${paramStringInternalImpl(c)(None, prefix)(params: _*)}
        )
      """
      }
    }
  }

  /**
   * For prefix `p` and arguments `a`, `b`, the parts are `p, a = `, `, b = ` and an empty string.
   * `StringContext` needs one more part than arguments, so the output reads `p, a = 1, b = 2`.
   */
  private def paramStringInternalImpl(c: blackbox.Context)(
      level: Option[LogLevel],
      prefix: c.Expr[String])(params: c.Expr[Any]*): c.Tree = {
    import c.universe._
    val firstPart = level match {
      case Some(level) =>
        // With a level, e.g. DEBUG, the message starts with `DEBUG, ` before the prefix.
        q"${level.toString() + ", "} + $prefix"
      case None => prefix.tree
    }
    if (params.isEmpty) {
      firstPart
    } else {
      def stringify(param: c.Expr[Any]) =
        Literal(
          Constant(
            s", ${limitText(show(param.tree), 16)} = "
          )
        )

      // The first literal part carries the prefix, each parameter is preceded by its source text
      val parts =
        (q"$firstPart + ${s", ${limitText(show(params.head.tree), 16)} = "}" +:
          params.tail.map(stringify(_)).toList) :+ Literal(Constant(""))

      // `raw` leaves backslashes in the literal parts unescaped.
      q"new StringContext(..$parts).raw(..${params.map(_.tree)})"
    }
  }
}

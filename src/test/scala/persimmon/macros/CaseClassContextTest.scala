/*
 * Runs CaseClassContext inside real macro expansions by compiling a macro object at run time with
 * a ToolBox and evaluating calls to it. members checks which defs preModuleBody yields for class
 * A, and defaults checks the field defaults that init reads from a class given as source text.
 * Each macro returns its answer as a string literal, so the assertions compare strings.
 */
package persimmon.macros

import org.junit.Assert._
import org.junit.Test

import scala.reflect.runtime.currentMirror
import scala.tools.reflect.ToolBox

class CaseClassContextTest {
  private val toolBox = currentMirror.mkToolBox()
  import toolBox.u._

  // A def macro compiled at run time, so that a CaseClassContext runs inside a real expansion:
  // it names the members that preModuleBody gives for class A, with or without a companion
  private val probe = toolBox.define(toolBox.parse("""
    object Probe {
      import scala.language.experimental.macros
      import scala.reflect.macros.blackbox.Context
      def members(withCompanion: Boolean): String = macro impl
      def impl(c: Context)(withCompanion: c.Expr[Boolean]): c.Tree = {
        import c.universe._
        val context = new persimmon.macros.CaseClassContext(c)
        val companion = if (withCompanion.tree.toString == "true") List(q"object A { def b = 2 }") else Nil
        context.init((q"class A(x: Int)" :: companion).map(c.Expr[Any](_)).asInstanceOf[Seq[context.c.Expr[Any]]])
        val body = context.preModuleBody(q"def added = 1".asInstanceOf[context.c.universe.Tree])(c)
        Literal(Constant(body.collect { case d: DefDef if d.name != termNames.CONSTRUCTOR => d.name.toString }.mkString(",")))
      }
      // The default values that init gives the fields of the class in the source text
      def defaults(source: String): String = macro defaultsImpl
      def defaultsImpl(c: Context)(source: c.Expr[String]): c.Tree = {
        import c.universe._
        val context = new persimmon.macros.CaseClassContext(c)
        val Literal(Constant(text: String)) = source.tree
        context.init(Seq(c.Expr[Any](c.parse(text))).asInstanceOf[Seq[context.c.Expr[Any]]])
        Literal(Constant(context.fields.map(_.rhs(c).toString).mkString(",")))
      }
    }""").asInstanceOf[ImplDef])

  /**
   * Every eval expands the macro anew, so each call builds its own CaseClassContext.
   */
  private def members(withCompanion: Boolean) = toolBox.eval(q"$probe.members($withCompanion)")

  @Test def preModuleBodyPutsTheTreesBeforeTheCompanionBody(): Unit = {
    assertEquals("added", members(false))
    // With a companion, the added def comes first and the companion's b after it.
    assertEquals("added,b", members(true))
  }

  @Test def initGivesFieldsTheDefaultsOfEveryParameterList(): Unit = {
    // Defaults are read from every parameter list: s has none, shown as <empty>, and the implicit
    // y gives 2.
    assertEquals("1,<empty>,2", toolBox.eval(q"$probe.defaults(${"class A(x: Int = 1, s: String)(implicit y: Int = 2)"})"))
    // The auxiliary constructor's argument 2 is not taken as a default; only x = 1 is.
    assertEquals("1", toolBox.eval(q"$probe.defaults(${"class B(x: Int = 1) { def this() = this(2) }"})"))
  }
}

/*
 * Captures an annotated method's parts, with each parameter wrapped in its own ValDefContext, so
 * that a macro can reassemble the method with new parameters, result type or body. init must run
 * first. defDef then combines the stored modifiers, name and type parameters with the given or
 * captured remainder.
 */
package persimmon
package macros

class DefDefContext(c_ : Context) extends MacroContext()(c_) with Modifierable {
  import c.universe._

  protected var _modifiers: Modifiers = _
  private var _name: TermName = _
  private var _tparams: List[TypeDef] = _
  private var _vparamss: List[List[ValDefContext]] = _
  private var _tpt: Tree = _
  // Package visibility lets other code in macros replace the body directly.
  private [macros] var _rhs: Tree = _

  /**
   * Aborts unless the annottees are exactly one DefDef.
   */
  def init(annottees: Seq[Expr[Any]]): Unit = {
    annottees.map(_.tree).toList match {
      case (ddef: DefDef) :: Nil => init(ddef)
      case _ => abort"只能包含一个方法定义"
    }
  }

  def init(defDef: DefDef): Unit = defDef match {
    case DefDef(mods, name, tparams, vparamss, tpt, rhs) =>
      _modifiers = mods
      _name = name
      _tparams = tparams
      // each parameter gets its own ValDefContext
      _vparamss = vparamss.map(_.map(vparam => new ValDefContext(c) { init(vparam.asInstanceOf[c.universe.ValDef]) }))
      _tpt = tpt
      _rhs = rhs

      initModifiers
  }

  /**
   * The default rebuilds each parameter through its context's valDef(), so changes made through
   * vparamss appear in the result. For example, def f(a: Int)(b: Int) gives two inner lists of one
   * parameter each.
   */
  def defDef(vparamss: List[List[ValDef]] = _vparamss.map(_.map(_.valDef())), tpt: Tree = _tpt, rhs: Tree = _rhs): DefDef = {
    DefDef(_modifiers, _name, _tparams, vparamss, tpt, rhs)
  }

  def termName(implicit c: Context): c.universe.TermName = _name.asInstanceOf[c.universe.TermName]
  def tparams(implicit c: Context): List[c.universe.TypeDef] = _tparams.asInstanceOf[List[c.universe.TypeDef]]
  def vparamss: List[List[ValDefContext]] = _vparamss
  def tpt(implicit c: Context): c.universe.Tree = _tpt.asInstanceOf[c.universe.Tree]
  def rhs(implicit c: Context): c.universe.Tree = _rhs.asInstanceOf[c.universe.Tree]
}

/*
 * Captures the modifiers, name, type tree and right-hand side of a single ValDef so that a macro
 * can emit a variant of it. init must run first, because the fields start unset. _rhs is writable
 * within the package, so other macro helpers can replace it before valDef rebuilds the tree.
 */
package persimmon.macros

class ValDefContext(c_ : Context) extends MacroContext()(c_) with Modifierable {
  import c.universe._

  protected var _modifiers: Modifiers = _
  private var _name: TermName = _
  private var _tpt: Tree = _
  private[macros] var _rhs: Tree = _

  /**
   * Aborts compilation unless exactly one annottee is given and it is a ValDef.
   */
  def init(annottees: Seq[c.Expr[Any]]): Unit = {
    annottees.map(_.tree).toList match {
      case (vdef: ValDef) :: Nil =>
        init(vdef)
      case _                     =>
        abort"只能包含一个字段定义"
    }
  }

  def init(valDef: ValDef): Unit = {
    valDef match {
      case ValDef(mods, name, tpt, rhs) =>
        _modifiers = mods
        _name = name
        _tpt = tpt
        _rhs = rhs
        initModifiers()
    }
  }

  /**
   * With no arguments this rebuilds the original definition; passing only rhs swaps the
   * initializer and keeps the modifiers, name and type.
   */
  def valDef(tpt: Tree = _tpt, rhs: Tree = _rhs)(implicit c: Context): c.universe.ValDef =
    ValDef(
      _modifiers,
      _name,
      tpt,
      rhs
    ).asInstanceOf[c.universe.ValDef]

  def termName(implicit c: Context): c.universe.TermName = _name.asInstanceOf[c.universe.TermName]
  def tpt(implicit c: Context): c.universe.Tree = _tpt.asInstanceOf[c.universe.Tree]
  def rhs(implicit c: Context): c.universe.Tree = _rhs.asInstanceOf[c.universe.Tree]
}

/*
 * Captures the parts of an annotated object definition in mutable fields so that a macro can
 * rebuild the object with changed parents or body. One of the init overloads must run before
 * moduleDef or the accessors, because every field starts unset; init also calls initModifiers from
 * Modifierable.
 */
package persimmon.macros

class ModuleDefContext(c_ : Context) extends MacroContext()(c_) with Parentable with Bodyable with Modifierable {
  import c.universe._

  protected var _modifiers: Modifiers = _
  private var _name: TermName = _
  protected var _parents: List[Tree] = _
  private var _self: ValDef = _
  protected var _body: List[Tree] = _

  /**
   * Aborts compilation unless exactly one annottee is given and it is a ModuleDef; an object
   * annotated together with its companion class arrives as two trees and aborts.
   */
  def init(annottees: Seq[c.Expr[Any]]): Unit = {
    annottees.map(_.tree).toList match {
      case (mdef: ModuleDef) :: Nil =>
        init(mdef)
      case _                             =>
        abort"只能包含一个对象定义"
    }
  }

  def init(moduleDef: ModuleDef): Unit = {
    moduleDef match {
      case ModuleDef(mods, name, Template(parents, self, body)) =>
        _modifiers = mods
        _name = name
        _parents = parents
        _self = self
        _body = body
        initModifiers()
    }
  }

  /**
   * The defaults reuse the captured parents and body, so moduleDef() rebuilds the original shape;
   * the modifiers, name and self definition always come from init.
   */
  def moduleDef(parents: List[Tree] = _parents, body: List[Tree] = _body) =
    ModuleDef(
      _modifiers,
      _name,
      Template(parents, _self, body)
    )

  /**
   * These casts only change the static type to the caller's context universe; the trees themselves
   * are the ones captured by init.
   */
  def termName(implicit c: Context): c.universe.TermName = _name.asInstanceOf[c.universe.TermName]
  def typeName(implicit c: Context): c.universe.TypeName = _name.toTypeName.asInstanceOf[c.universe.TypeName]
  def self(implicit c: Context): c.universe.ValDef = _self.asInstanceOf[c.universe.ValDef]
}

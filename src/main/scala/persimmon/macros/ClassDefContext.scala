/*
 * Captures an annotated class's modifiers, name, type parameters, parents, self and body in
 * mutable fields, so that a macro can rebuild the class with new parents or a new body. init must
 * run before classDef or the accessors, because until then every field is null. The modifiers pass
 * through initModifiers only after they are stored.
 */
package persimmon
package macros

class ClassDefContext(c_ : Context) extends MacroContext()(c_) with Parentable with Bodyable with Modifierable {
  import c.universe._

  protected var _modifiers: Modifiers = _
  private var _name: TypeName = _
  private var _tparams: List[TypeDef] = _
  protected var _parents: List[Tree] = _
  private var _self: ValDef = _
  protected var _body: List[Tree] = _

  /**
   * Aborts the macro unless the annottees are exactly one ClassDef.
   */
  def init(annottees: Seq[Expr[Any]]): Unit = {
    annottees.map(_.tree).toList match {
      case (cdef: ClassDef) :: Nil => init(cdef)
      case _ => abort"只能包含一个类定义"
    }
  }

  def init(classDef: ClassDef): Unit = classDef match {
    case ClassDef(mods, name, tparams, Template(parents, self, body)) =>
      _modifiers = mods
      _name = name
      _tparams = tparams
      _parents = parents
      _self = self
      _body = body

      initModifiers
  }

  /**
   * The defaults reuse the captured parents and body, so classDef() returns the captured class
   * unchanged, and classDef(body = b) keeps the original parents.
   */
  def classDef(parents: List[Tree] = _parents, body: List[Tree] = _body): ClassDef = {
    ClassDef(_modifiers, _name, _tparams, Template(parents, _self, body))
  }

  /**
   * The cast only changes the static type to match the caller's Context, so it is meaningful only
   * when that context is this macro's own c.
   */
  def typeName(implicit c: Context): c.universe.TypeName = _name.asInstanceOf[c.universe.TypeName]
  def termName(implicit c: Context): c.universe.TermName = _name.toTermName.asInstanceOf[c.universe.TermName]
  def tparams(implicit c: Context): List[c.universe.TypeDef] = _tparams.asInstanceOf[List[c.universe.TypeDef]]
  def self(implicit c: Context): c.universe.ValDef = _self.asInstanceOf[c.universe.ValDef]
}

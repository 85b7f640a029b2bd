/*
 * Turns a macro-annotated object into an enumeration: init accepts exactly one object and records
 * each val whose right side is Value or Value("text"). The parent and body helpers and enumDef
 * then rebuild that object to extend Enumeration, with a type alias to Value. values stays null
 * until init runs.
 */
package persimmon.macros

import scala.reflect.macros.blackbox.Context

/**
  * Specific to enumerate
  */
private[persimmon] class EnumModuleContext(c_ : Context) extends ModuleDefContext(c_) {

  import c.universe._

  /**
   * Each entry is (val name, display text, context for that val), in body order.
   */
  private var _values: Array[(String, String, ValDefContext)] = _ // Name -> display, valDef

  override def init(annottees: Seq[c.Expr[Any]]): Unit = {

    annottees.map(_.tree).toList match {
      case (mdef: ModuleDef) :: Nil =>
        super.init(mdef)

        // Example: val Red = Value gives ("Red", "Red", ctx) and val Red = Value("red") gives
        // ("Red", "red", ctx); other members are dropped.
        _values = body(c).flatMap {
          case v @ ValDef(_, TermName(name), _, rhs) =>
            rhs match {
              case Ident(TermName("Value")) => Seq((name, name, new ValDefContext(c) { init(v.asInstanceOf[c.universe.ValDef]) }))
              // TODO considering overloading
              case Apply(Ident(TermName("Value")), Literal(Constant(display: String)) :: Nil) =>
                Seq((name, display, new ValDefContext(c) { init(v.asInstanceOf[c.universe.ValDef]) }))
              case _ => Seq.empty
            }
          case _ => Seq.empty
        }.toArray

      case _ =>
        abort"枚举定义只能包含一个对象定义"(c)
    }
  }

  def values = _values

  def enumDef(parents: List[Tree] = postParent()(c),
              body: List[Tree] = this.body(c) :+ q"type ${typeName(c)} = Value",
              classDef: ClassDef = null): c.Expr[Any] = {
    // With a classDef, the module and the class are emitted together in one block.
    if (classDef == null)
      c.Expr[Any](super.moduleDef(parents, body))
    else c.Expr[Any](q"""
                     ${super.moduleDef(parents, body)}
                     $classDef
                     """)
  }

  // The Enumeration type tree is taken out of a typed expression
  override def preParent(parent: Tree)(implicit c: Context): List[c.universe.Tree] = {
    // Typing a dummy expression as Enumeration yields a type tree for that parent.
    q"x: Enumeration" match {
      case Typed(_, p) =>
        (p +: parent +: _parents.filterNot(_.toString == "scala.AnyRef")).asInstanceOf[List[c.universe.Tree]]
    }
  }

  override def postParent(parent: Tree*)(implicit c: Context): List[c.universe.Tree] = {
    q"x: Enumeration" match {
      case Typed(_, p) =>
        (p :: _parents.filterNot(_.toString == "scala.AnyRef") ++ parent).asInstanceOf[List[c.universe.Tree]]
    }
  }

  /**
   * The Value alias comes first, then the given trees, then the existing body.
   */
  override def preBody(trees: Tree*)(implicit c: Context): List[c.universe.Tree] =
    (q"type ${typeName(this.c)} = Value" +: trees ++: _body).asInstanceOf[List[c.universe.Tree]]

  override def postBody(trees: Tree*)(implicit c: Context): List[c.universe.Tree] =
    ((_body :+ q"type ${typeName(this.c)} = Value") ++ trees).asInstanceOf[List[c.universe.Tree]]
}

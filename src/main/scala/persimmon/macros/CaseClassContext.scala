/*
 * Turns the trees handed to a macro annotation into a class and an optional companion object, and
 * later rebuilds them from those parts. `init` must run first, because it sets all the shared
 * state that the other members read. It gathers the value definitions declared before the primary
 * constructor as fields and gives each one the default value of the constructor parameter at the
 * same position. `caseClassDef` rebuilds the class and the companion from new or stored parents
 * and bodies, and makes an empty companion when new module parts are given but no object was
 * annotated.
 */
package persimmon.macros

import scala.reflect.macros.blackbox.Context

class CaseClassContext(c_ : Context) extends MacroContext()(c_) {
  import c.universe._

  private var _classDef: ClassDefContext  = _

  private var _moduleDef: Option[ModuleDefContext] = _

  private var _fields: List[ValDefContext] = _

  private var _init: DefDefContext = _

  /**
   * Accepts exactly a class, or a class followed by an object, and aborts compilation for any
   * other shape.
   */
  def init(annottees: Seq[c.Expr[Any]]): Unit = {
    annottees.map(_.tree).toList match {
      case (cdef: ClassDef) :: Nil =>
        _classDef = new ClassDefContext(c) {
          init(cdef.asInstanceOf[c.universe.ClassDef])
        }
        _moduleDef = None
      case (cdef: ClassDef) :: (mdef: ModuleDef) :: Nil =>
        _classDef = new ClassDefContext(c) {
          init(cdef.asInstanceOf[c.universe.ClassDef])
        }
        _moduleDef = Some(new ModuleDefContext(c) {
          init(mdef.asInstanceOf[c.universe.ModuleDef])
        })
      case _ =>
        abort"样例类定义只能包含一个类定义，或者包含一个类定义和一个对象定义"
    }
    // Holds one right-hand side per primary-constructor parameter, flattened across all parameter
    // lists; a parameter with no default gives an empty tree.
    var defaultValues: Array[Tree] = null
    // Value definitions are collected as fields only until the primary constructor is reached
    var beforeConstructor = true
    _fields = _classDef.body.flatMap {
      case t: ValDef =>
        if(beforeConstructor) new ValDefContext(c) {
          init(t.asInstanceOf[c.universe.ValDef])
        } :: Nil else Nil
      // The parameters of all the primary constructor's lists, in order, line up with the fields
      // gathered before it; auxiliary constructors come later and are skipped.
      case t @ DefDef(_, TermName("<init>"), _, vparamss, _, _) if beforeConstructor =>
        _init = new DefDefContext(c) {
          init(t.asInstanceOf[c.universe.DefDef])
        }
        defaultValues = vparamss.flatten.map(_.rhs).toArray
        beforeConstructor = false
        Nil
      case _ =>
        Nil
    }
    // `zip` pairs fields and defaults by position and drops any extras. For example, fields `a`,
    // `b` with `(a: Int = 1)(b: Int)` give `a` the tree `1` and `b` an empty tree.
    _fields.zip(defaultValues).foreach {
      case (f, d) =>
        f._rhs = f.asTree(d)
    }
  }

  /**
   * The default arguments reuse the stored trees, so a call with no arguments rebuilds the class
   * and companion from their current parts.
   */
  def caseClassDef(cParents: List[Tree] = _classDef.parents,
                   cBody: List[Tree] = _classDef.body,
                   mParents: List[Tree] = _moduleDef.map(_.parents).getOrElse(Nil),
                   mBody: List[Tree] = _moduleDef.map(_.body).getOrElse(Nil)) = c.Expr[Any] {
    val cdef = _classDef
    val classTree = asTree(cdef.classDef(cdef.asTreeList(cParents), cdef.asTreeList(cBody)))
    if(mParents.isEmpty && mBody.isEmpty) {
      _moduleDef match {
        case Some(mdef) =>
          q"""
            $classTree
            ${asTree(mdef.moduleDef())}
           """
        case None =>
          classTree
      }
    } else {
      _moduleDef match {
        case Some(mdef) =>
          q"""
            $classTree
            ${asTree(mdef.moduleDef(mdef.asTreeList(mParents), mdef.asTreeList(mBody)))}
           """
        case None =>
          // No object was annotated, so a blank object named by the class's term name is made to
          // carry `mParents` and `mBody`.
          val mdef: ModuleDefContext = new ModuleDefContext(c) {
            init(q"object ${cdef.termName(CaseClassContext.this.c)} extends AnyRef { }".asInstanceOf[c.universe.ModuleDef])
          }
          q"""
            $classTree
            ${asTree(mdef.moduleDef(mdef.asTreeList(mParents), mdef.asTreeList(mdef.body ++ mBody)))}
           """
      }
    }
  }

  def typeName(implicit c: Context): c.universe.TypeName = _classDef.typeName

  def termName(implicit c: Context): c.universe.TermName = _classDef.termName

  def classDef = _classDef

  def moduleDef = _moduleDef

  def fields = _fields

  def constructor = _init

  /**
   * With a companion, the trees go through its `preBody`; without one, they are returned as given.
   */
  def preModuleBody(trees: Tree*)(implicit c: Context): List[c.Tree] = {
    (_moduleDef match {
      case Some(mdef) => mdef.preBody(mdef.asTreeList(trees.toList) :_*)
      case None => trees.toList
    }).asInstanceOf[List[c.Tree]]
  }

  /**
   * Appends `trees` after the companion's current body, or returns only `trees` when there is no
   * companion.
   */
  def postModuleBody(trees: Tree*)(implicit c: Context): List[c.Tree] = {
    (_moduleDef.map(_.body).getOrElse(Nil) ++ trees).asInstanceOf[List[c.Tree]]
  }
}

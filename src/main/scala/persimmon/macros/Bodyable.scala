/*
 * Hands a class body's trees back unchanged, with extra trees placed after each constructor, or
 * with extra trees appended at the end.
 */
package persimmon.macros

trait Bodyable extends MacroContext {
  import c.universe._

  protected def _body: List[Tree]

  def body(implicit c: Context): List[c.universe.Tree] = {
    // Only retypes the path-dependent trees to the caller's universe; nothing is converted.
    _body.asInstanceOf[List[c.universe.Tree]]
  }

  // Inserts the given trees right after every constructor definition.
  def preBody(trees: Tree*)(implicit c: Context): List[c.universe.Tree] = {
    import Bodyable.this.c.universe._
    _body.flatMap {
      // If the body has no constructor, the given trees are dropped.
      case tree @ DefDef(_, TermName("<init>"), _, _, _, _) =>
        tree :: trees.toList
      case tree                                             =>
        tree :: Nil
    }.asInstanceOf[List[c.universe.Tree]]
  }

  def postBody(trees: Tree*)(implicit c: Context): List[c.universe.Tree] = {
    (_body ++ trees).asInstanceOf[List[c.universe.Tree]]
  }

}

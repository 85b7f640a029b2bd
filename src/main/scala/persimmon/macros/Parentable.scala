/*
 * Gives access to a template's parent list, typed for the caller's context, and builds new lists
 * with parents added without changing the stored list.
 */
package persimmon.macros

trait Parentable extends MacroContext {
  import c.universe._

  protected def _parents: List[Tree]

  def parents(implicit c: Context): List[c.universe.Tree] = _parents.asInstanceOf[List[c.universe.Tree]]

  /**
   * For stored parents List(a, b), preParent(p) gives List(p, a, b), and postParent(p, q) gives
   * List(a, b, p, q).
   */
  def preParent(parent: Tree)(implicit c: Context): List[c.universe.Tree] =
    (parent +: _parents).asInstanceOf[List[c.universe.Tree]]

  def postParent(parent: Tree*)(implicit c: Context): List[c.universe.Tree] =
    (_parents ++ parent).asInstanceOf[List[c.universe.Tree]]
}

/*
 * Tree nodes with a pre-order walk, plus a builder that attaches each child under a parent it
 * finds by key in a shared map.
 */
package persimmon.collections

trait Tree[T <: Tree[T]]{
  def children: Array[T]
  def dfs(f: Tree[T] => Unit) {
    f(this)
    children.foreach(_.dfs(f))
  }
}

trait KeyedTreeBuilder[Tbuilder <: KeyedTreeBuilder[Tbuilder, Tkey, T], Tkey, T <: Tree[T]] {
  protected def bufferMap: collection.mutable.Map[Tkey, Tbuilder]
  protected def key: Tkey
  
  def +=(parentKey: Tkey, child: Tbuilder) {
    // Throws if parentKey is absent, so each parent must be registered before its children.
    val parent = bufferMap(parentKey)
    parent += child
    bufferMap += (child.key -> child)
  }
  protected def +=(child: Tbuilder): Tbuilder
  protected def apply(): T
}

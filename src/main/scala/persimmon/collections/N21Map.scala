/*
 * Links many items to one key both ways: += records each item's key and appends the items under
 * that key, so originOption finds an item's key and expandOption a key's items.
 */
package persimmon.collections

import scala.collection.mutable

class N21Map[T1, TN] {
  private val _n21map  = new mutable.LinkedHashMap[TN, T1]
  private val _12nmap = new CollectionMap[T1, mutable.ArrayBuffer[TN]]

  def +=(key: T1, values: mutable.Seq[TN]): Unit = {
    // An item added again under another key now points to the latest key.
    values.foreach { x => _n21map += (x -> key)}
    _12nmap.collection(key) ++= values
  }

  def originOption(item: TN) = _n21map.get(item)

  def expandOption(item: T1): Option[mutable.Seq[TN]] = _12nmap.get(item)
}

object N21Map {
  /**
   * Unmapped items fall back to themselves.
   */
  implicit class N21MapOps[T](val map: N21Map[T, T]) {
    def origin(item: T) = map.originOption(item).getOrElse(item)
    def expand(item: T) = map.expandOption(item).getOrElse(mutable.Seq(item))
  }
}

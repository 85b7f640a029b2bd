package persimmon.collections

import scala.language.dynamics

/**
 * Cache object which can be used easily.
 * 
 * Basic operation is get-or-update.
 * 
 * {{{
 * val dc = new DynamicCache
 * dc.cacheName(calculatedData) // if there is no "cacheName", then cache the calculation result and returns it. 
 * dc.cacheName // if there is, returns
 * 
 * // multi thread support
 * dc.remove(key = "cacheName")
 * }}}
 */
class DynamicCache extends Dynamic {
  protected var cache = persimmon.collections.threadsafeLinked[String, Any]
  def selectDynamic[T](name:String):T = cache(name).asInstanceOf[T]
  /**
   * value is by-name, so it is computed only when name is absent; later calls return the stored
   * result.
   */
  def applyDynamic[T](name:String)(value: =>T):T = cache.getOrElseUpdate(name, value).asInstanceOf[T]
  def applyDynamicNamed(name:String)(op:(String, String)*) {
    name match {
      // Each named argument's value is removed as a key; the argument label is ignored.
      case "remove" => op.foreach(x => cache -= x._2)
    }
  }
  def updateDynamic[T](name:String)(value:T) {
    cache(name) = value
  }
}

/*
 * Map helpers: a key lookup that throws on absent keys, and copying a java.util.Map into an
 * immutable Scala Map.
 */
package persimmon.collections

object JavaUtils {
  def getElement[Tkey, Tvalue](map: Map[Tkey, Tvalue], key: Tkey) = map(key)
  def toImmutabeMap[Tkey, Tvalue](map: java.util.Map[Tkey, Tvalue]) : Map[Tkey, Tvalue] = {
    import collection.JavaConversions._
    map.toMap
  }
}

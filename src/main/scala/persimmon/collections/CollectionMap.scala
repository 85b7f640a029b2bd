package persimmon.collections

import scala.collection.mutable

/**
 * Map whose missing values are created from their runtime class on first access.
 */
class CollectionMap[Tkey, Tvalue] extends mutable.LinkedHashMap[Tkey, Tvalue] {
  /**
   * Tvalue needs a public no-argument constructor; an instance is created only for missing keys.
   */
  def collection(key: Tkey)(implicit tag: scala.reflect.ClassTag[Tvalue]): Tvalue =
    getOrElseUpdate(key,
      tag.runtimeClass.newInstance().asInstanceOf[Tvalue])
}

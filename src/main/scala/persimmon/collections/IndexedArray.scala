/*
 * Maps values to dense indices and back: the mutable form gives each unseen value the next free
 * index on lookup, while the immutable form freezes a whole sequence at once.
 */
package persimmon.collections

class MutableIndexedArray[T] {
  private val buffer = new scala.collection.mutable.ArrayBuffer[T]
  private val map = new scala.collection.mutable.HashMap[T, Int]
  def apply(index: Int) = buffer(index)
  def apply(value: T) = map.getOrElseUpdate(value, { val index = buffer.size; buffer += value; index })
  def get(value: T) = map.get(value)
  def size = buffer.size
}

object IndexedArray {
  def apply[T: scala.reflect.ClassTag](seq: Seq[T]) = {
    // With duplicates, toMap keeps the last index, so Seq(a, b, a) maps a to 2.
    new IndexedArray[T](seq.toArray, seq.zip(seq.indices).toMap)
  }
}

class IndexedArray[T] private(array: Array[T], inverted: Map[T, Int]) {
  def apply(index: Int) = array(index)
  def apply(value: T) = inverted(value)
  def get(value: T) = inverted.get(value)
  def size = array.length
}

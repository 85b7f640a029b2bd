package persimmon.collections

import scala.collection.mutable

/**
 * Counts each key at most once until clearDistinct is called.
 */
class DistinctCountMap [T] extends mutable.HashMap[T, Int] {

  private val distinctSet = new mutable.HashSet[T]()

  def add(data: T): Unit = {
    // A key already seen is ignored until clearDistinct; counts persist across clears, so each
    // round adds at most 1.
    if (!this.distinctSet(data)) {
      this.distinctSet += data
      this(data) = this.getOrElse(data, 0) + 1
    }
  }

  /**
   * Keeps the counts; only the seen-set is reset.
   */
  def clearDistinct: Unit = {
    this.distinctSet.clear()
  }
}

/**
 * Adds the weight of each key at most once until clearDistinct is called.
 */
class WeightedDistinctCountMap [T] extends mutable.HashMap[T, Double] {

  private val distinctSet = new mutable.HashSet[T]()

  def add(data: T, weight: Double): Unit = {
    // Only the first weight per key per round is added; later weights are dropped.
    if (!this.distinctSet(data)) {
      this.distinctSet += data
      this(data) = this.getOrElse(data, 0d) + weight
    }
  }

  def clearDistinct: Unit = {
    this.distinctSet.clear()
  }
}

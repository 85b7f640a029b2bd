package persimmon.collections

import scala.collection.mutable

/**
 * Counts how often each key was added.
 */
class CountMap [T] extends mutable.HashMap[T, Int] {
  def add(data : T): Unit = {
    // Missing keys start at 0, so the first add stores 1.
    this(data) = this.getOrElse(data, 0) + 1
  }
}

/**
 * Sums the weights added for each key.
 */
class WeightedCountMap [T] extends mutable.HashMap[T, Double] {
  def add(data : T, weight : Double): Unit = {
    // Missing keys start at 0.0.
    this(data) = this.getOrElse(data, 0d) + weight
  }
}

/*
 * Counts words, and ordered word pairs less than maxDistance positions apart, over the added
 * sequences, then derives the entropy of each word's left and right neighbours. Adding a sequence
 * with += clears the cached entropy maps, which are rebuilt on the next entropy query.
 */
package persimmon.collections

class NgramMap[T](maxDistance: Int) {
  private var _wordTotalCount = 0
  private var _gramTotalCount = 0

  private val _wordMap    = new CountMap[T]
  private val _prefixMap  = new CollectionMap[T, CountMap[T]]
  private val _suffixMap = new CollectionMap[T, CountMap[T]]

  private var _prefixEntropyMap: Map[T, Double] = null
  private var _suffixEntropyMap: Map[T, Double] = null

  def +=(seq: IndexedSeq[T]) = {
    _prefixEntropyMap = null
    _suffixEntropyMap = null

    for (i <- seq.indices) {
      val first = seq(i)
      _wordTotalCount += 1
      _wordMap.add(first)

      // j stops before i + maxDistance, so maxDistance 3 pairs each word with the next two, and 1
      // or less adds no pairs.
      for (j <- i + 1 until math.min(i + maxDistance, seq.size)) {
        val last = seq(j)
        _gramTotalCount += 1
        _prefixMap.collection(last).add(first)
        _suffixMap.collection(first).add(last)
      }
    }
  }

  // entropy of the distribution of neighbouring words
  private def prefixEntropyMap = {
    if (_prefixEntropyMap == null) {
      _prefixEntropyMap = _prefixMap.map {
        case (word, counts) =>
          val sum = counts.foldLeft(0.0) { _ + _._2 }
          // Gives log(sum) minus the sum of c·log(c) over sum, the entropy in nats; counts {2,2}
          // give log 4 - log 2 = log 2.
          val entropy = counts.foldLeft(0.0) { case (x, (_, count)) =>
            x - count * math.log(count)
          } / sum + math.log(sum)
          (word, entropy)
      } toMap
    }
    _prefixEntropyMap
  }

  private def suffixEntropyMap = {
    if (_suffixEntropyMap == null) {
      _suffixEntropyMap = _suffixMap.map {
        case (word, counts) =>
          val sum = counts.foldLeft(0.0) { _ + _._2 }
          val entropy = counts.foldLeft(0.0) { case (x, (_, count)) =>
            x - count * math.log(count)
          } / sum + math.log(sum)
          (word, entropy)
      } toMap
    }
    _suffixEntropyMap
  }

  def wordTotalCount = _wordTotalCount
  def gramTotalCount = _gramTotalCount

  def patterns(minCount: Int): Seq[(T, T, Int)] = {
    _suffixMap.toSeq.flatMap {
      case (x, ys) =>
        ys.filter {
          // Keeps only counts strictly above minCount.
          case (_, count) => count > minCount
        } map {
          case (y, count) => (x, y, count)
        }
    }
  }

  def wordCount(word: T) = _wordMap(word)

  /**
   * A word that was never the later element of a pair has no entry, so the Map lookup throws.
   */
  def prefixEntropy(word: T): Double = prefixEntropyMap(word)
  def suffixEntropy(word: T): Double = suffixEntropyMap(word)
}

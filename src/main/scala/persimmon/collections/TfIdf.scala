/*
 * Accumulates word-sequence documents and derives per-word tf-idf weights, cached until the next
 * document is added.
 */
package persimmon.collections

class TfIdf[T] {
  private val _tf = new WeightedCountMap[T]
  private val _df = new DistinctCountMap[T]
  private var _documentCount = 0
  private var _tfIdf: Map[T, Double] = null
  var smoothing = 0.0

  def +=(words: Seq[T]): Unit = {
    _tfIdf = null
    _df.clearDistinct
    // This is the weight given to each occurrence: a 4-word document with smoothing 0 gives 0.25.
    val w = 1.0 / (words.size + smoothing)
    _documentCount += 1
    words.foreach { word =>
      _tf.add(word, w)
      _df.add(word)
    }
  }

  def tfIdf: Map[T, Double] = {
    if (_tfIdf == null) {
      _tfIdf = _tf.map{ case (word, tf) =>
        // A word seen in every document gets log(1) = 0.
        word -> tf * math.log(_documentCount.toDouble / _df(word))
      }.toMap
    }
    _tfIdf
  }

  def documentCount: Int = _documentCount
  def tf(word: T): Double = _tf(word)
  def df(word: T): Int = _df(word)
}

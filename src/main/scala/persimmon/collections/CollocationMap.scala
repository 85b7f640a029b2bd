/*
 * Tallies co-occurrence of paired sequences: each += counts one record, every item on either side,
 * and, per first-side item, the second-side items seen with it.
 */
package persimmon.collections

class CollocationMap[T1, T2]() {

  private var _totalCount = 0

  private val _countMap1 = new CountMap[T1]()
  private val _countMap2 = new CountMap[T2]()
  private val _collocationMap = new CollectionMap[T1, CountMap[T2]]()

  def +=(seq1: Seq[T1], seq2: Seq[T2]): Unit = {
    this._totalCount += 1
    seq1.foreach(_countMap1.add)
    // A duplicated seq1 item appears twice here, so its partners get counted twice.
    val countMaps = seq1.map(_collocationMap.collection)
    for (item <- seq2) {
      _countMap2.add(item)
      for (countMap <- countMaps) {
        countMap.add(item)
      }
    }
  }

  def count = this._totalCount

  def items1 = this._countMap1.keys.toSeq
  def items2 = this._countMap2.keys.toSeq
  /**
   * Throws for an item never added.
   */
  def count1 (item : T1): Int = this._countMap1(item)
  def count2 (item : T2): Int = this._countMap2(item)
  def collocation(item : T1) = this._collocationMap(item)
}

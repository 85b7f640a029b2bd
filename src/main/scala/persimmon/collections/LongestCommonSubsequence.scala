/*
 * Finds a longest common subsequence of two strings or indexed sequences, plus a weighted variant
 * in which seq1 elements score seq2 items and the heaviest match wins. Each class computes its
 * lazy result with a two-row dynamic programme that walks both sequences backwards and keeps whole
 * subsequence lists in the cells, so the answer is read straight from index 0.
 */
package persimmon.collections

import scala.reflect.ClassTag

object LongestCommonSubsequence {
  /**
   * Example: lcs("abc", "ac") gives "ac".
   */
  def lcs(text1: String, text2: String): String = {
    new String(new LongestCommonSubsequence(text1, text2).result._1.toArray)
  }

  def lcs[T: ClassTag](seq1: IndexedSeq[T], seq2: IndexedSeq[T]): Array[T] = {
    new LongestCommonSubsequence(seq1, seq2).result._1.toArray
  }

  /**
   * The returned Double is the summed score of the chosen items.
   */
  def weightedLcs[T: ClassTag](seq1: IndexedSeq[Weighted[T]], seq2: IndexedSeq[T]): (Array[T], Double) = {
    val result = new WeightedLongestCommonSubsequence(seq1, seq2).result
    (result._1.toArray, result._3)
  }
  /**
   * None means the item cannot match; any Some, even zero or negative, lets it match.
   */
  trait Weighted[T] {
    def weight(item: T): Option[Double]
  }
}

private class LongestCommonSubsequence[T](seq1: IndexedSeq[T], seq2: IndexedSeq[T]) {

  // (list, count) = buffer(i1)(i2)
  // list: longest common sequence's list of seq1(i1) and seq2(i2)
  // count: list.size
  // buffer.size == seq1.size + 1
  // buffer(i1).size == seq2.size + 1
  lazy val result: (List[T], Int) = {
    val l1 = seq1.size
    // lastBuffer holds column i2 + 1 and currentBuffer holds column i2; both are indexed by i1.
    var lastBuffer = Array.fill(l1 + 1)((List.empty[T], 0))
    var currentBuffer = Array.ofDim[(List[T], Int)](l1 + 1)
    // After the swaps, slot l1 of both arrays stays (Nil, 0), the empty-suffix base case.
    currentBuffer(l1) = (Nil, 0)

    for (i2 <- seq2.indices.reverse) {
      val c2 = seq2(i2)
      for (i1 <- seq1.indices.reverse) {
        val c1 = seq1(i1)
        // Prepending shares the tail list instead of copying it.
        if (c1 == c2) {
          val b = lastBuffer(i1 + 1)
          currentBuffer(i1) = (c1 :: b._1, b._2 + 1)
        } else {
          val b1 = lastBuffer(i1)
          val b2 = currentBuffer(i1 + 1)
          // On equal counts, b2 (skipping seq1(i1)) wins.
          currentBuffer(i1) = if (b1._2 > b2._2) b1 else b2
        }
      }
      val temp = lastBuffer
      lastBuffer = currentBuffer
      currentBuffer = temp
    }
    // With either sequence empty, this is (Nil, 0).
    lastBuffer(0)
  }
}

private class WeightedLongestCommonSubsequence[T](seq1: IndexedSeq[LongestCommonSubsequence.Weighted[T]], seq2: IndexedSeq[T]) {

  // (list, count, weight) = buffer(i1)(i2)
  // list: longest common sequence's list of seq1(i1) and seq2(i2)
  // count: list.size
  // weight: sum of weight(list)
  // buffer.size == seq1.size + 1
  // buffer(i1).size == seq2.size + 1
  lazy val result: (List[T], Int, Double) = {
    val l1 = seq1.size
    var lastBuffer = Array.fill(l1 + 1)((List.empty[T], 0, 0.0))
    var currentBuffer = Array.ofDim[(List[T], Int, Double)](l1 + 1)
    currentBuffer(l1) = (Nil, 0, 0.0)

    for (i2 <- seq2.indices.reverse) {
      val c2 = seq2(i2)
      for (i1 <- seq1.indices.reverse) {
        val b1 = lastBuffer(i1)
        val b2 = currentBuffer(i1 + 1)
        // Higher weight wins, then higher count; on a full tie b2 is kept.
        var maxB = if (b1._3 > b2._3) {
          b1
        } else if (b1._3 < b2._3) {
          b2
        } else {
          if (b1._2 > b2._2) b1 else b2
        }
        seq1(i1).weight(c2).foreach { score =>
          val b = lastBuffer(i1 + 1)
          val b3 = (c2 :: b._1, b._2 + 1, b._3 + score)
          if (b3._3 > maxB._3 || (b3._3 == maxB._3 && b3._2 > maxB._2)) {
            maxB = b3
          }
        }
        currentBuffer(i1) = maxB
      }
      val temp = lastBuffer
      lastBuffer = currentBuffer
      currentBuffer = temp
    }
    lastBuffer(0)
  }
}

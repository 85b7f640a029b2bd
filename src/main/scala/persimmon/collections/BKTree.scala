/*
 * Builds a BK-tree for finding sequences close to a query by edit distance. Each node holds one
 * sequence and measures others against it with CompiledLevensteinDistance, keying its children by
 * that distance. Insertion descends into the child whose key equals the distance, and search
 * visits only children whose keys lie within maxDistance of the query's distance.
 */
package persimmon.collections

import scala.collection.mutable.ArrayBuffer
import scala.collection.JavaConversions._

object BKTree {
  def levensteinDistance[T](seq1:IndexedSeq[T], seq2:IndexedSeq[T]):Int= compileSeq(seq1)(seq2)

  def compileSeq[T](seq1:IndexedSeq[T]) = new CompiledLevensteinDistance[T](seq1)

  /**
   * The first sequence becomes the root and the rest are inserted in order; empty input fails the
   * require.
   */
  def apply[T, Tseq <% IndexedSeq[T]](seq:Seq[Tseq]):BKTree[T, Tseq] = {
    require(!seq.isEmpty, "BKTree至少有一个节点")
    val root = new BKTree[T, Tseq](seq.head)
    seq.tail.foreach{ leaf =>
      root += leaf
    }
    root
  }
}

class BKTree[T, Tseq <% IndexedSeq[T]](seq1:Tseq) extends CompiledLevensteinDistance[T](seq1){
  //为了使用平衡树，因此使用java TreeMap
  private val children = new java.util.TreeMap[Int, BKTree[T, Tseq]]

  def +=(seq2:Tseq){
    val distance = apply(seq2)
    // Distance 0 means an equal sequence is already stored here, so duplicates are dropped.
    if(distance==0) return
    val tree = children.get(distance)
    if(tree == null){
      children += (distance -> new BKTree(seq2))
    }else {
      tree+=seq2
    }
  }

  def find(seq2:Tseq, maxDistance:Int):Seq[Tseq] = {
    val result = new ArrayBuffer[Tseq]
    find(seq2, maxDistance, result)
    result
  }

  private def find(seq2:Tseq, maxDistance:Int, result:ArrayBuffer[Tseq]){
    val distance = this.apply(seq2)
    if(distance <= maxDistance){
      result += seq1
    }
    // Keys start at 1, so an exact hit (distance 0, max 0) has no child range to search.
    if(distance + maxDistance < 1) return
    // By the triangle inequality only these children can hold matches: for distance 3 and
    // maxDistance 1, keys 2 to 4 are searched.
    val map = children.tailMap(scala.math.max(distance - maxDistance, 1), true).headMap(distance + maxDistance, true)
    map.foreach{entry=>
      entry._2.find(seq2, maxDistance, result)
    }
  }
}

//按后缀从后往前计算编辑距离，两行缓冲区交替使用并在多次调用间复用
class CompiledLevensteinDistance[T](seq1:IndexedSeq[T]) {
  private var lastBuffer = Array.ofDim[Int](seq1.size+1)
  private var currentBuffer = Array.ofDim[Int](seq1.size+1)

  def apply(seq2:IndexedSeq[T]):Int = {
    val l1 = seq1.size
    val l2 = seq2.size
    // The row starts as each suffix's distance to an empty seq2; if seq2 is empty the result is
    // seq1's length.
    for (i <- lastBuffer.indices) {
      lastBuffer(i) = l1 - i
    }
    for(i2 <- seq2.indices.reverse) {
      val c2 = seq2(i2)
      currentBuffer(l1) = l2 - i2
      for(i1 <- seq1.indices.reverse) {
        val c1 = seq1(i1)
        currentBuffer(i1) = scala.math.min(
          scala.math.min(
            lastBuffer(i1) + 1,
            if (c1 == c2) lastBuffer(i1 + 1) else lastBuffer(i1 + 1) + 1
          ),
          currentBuffer(i1 + 1) + 1
        )
      }
      val temp = lastBuffer
      lastBuffer = currentBuffer
      currentBuffer = temp
    }
    lastBuffer(0)
  }
}

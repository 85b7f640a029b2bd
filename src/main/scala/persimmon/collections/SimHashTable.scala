/*
 * Finds stored pairs whose keys differ from a query in at most distanceLimit bits. Keys are cut
 * into distanceLimit + 1 bit segments, and each pair is indexed once per segment under its masked
 * key. A key within the limit must match the query exactly on at least one segment, so sim only
 * scans those buckets.
 */
package persimmon.collections

import scala.collection.mutable
object SimHashTables {
  implicit val longSimHashKeyTag: SimHashKeyTag[Long] = new SimHashKeyTag[Long]{
    override def bitSize: Int = 64
    // keeps only the bits in [start, end)
    override def mask(key: Long, start: Int, end: Int): Long = key & ((0xffffffffffffffffL << start) ^ (if(end == 64) 0L else 0xffffffffffffffffL << end))
    override def distance(key1: Long, key2: Long): Int = java.lang.Long.bitCount(key1 ^ key2)
  }

  def apply[Tkey : SimHashKeyTag,Tvalue](pairs: Seq[(Tkey,Tvalue)], distanceLimit: Int): SimHashTable[Tkey, Tvalue] = {
    val bitSize = implicitly[SimHashKeyTag[Tkey]].bitSize
    val tableSize = distanceLimit + 1
    // tableSize + 1 boundaries splitting the key bits into tableSize segments
    val segs = (0 to tableSize).map{ x => x * bitSize / tableSize }.toArray
    new SimHashTableImpl[Tkey, Tvalue](pairs, segs)
  }
}

trait SimHashKeyTag[Tkey] {
  def bitSize: Int
  def mask(key: Tkey, start: Int, end: Int): Tkey
  def distance(key1: Tkey, key2: Tkey): Int
}

trait SimHashTable[Tkey,Tvalue] {
  def sim(key: Tkey): Seq[(Tkey, Tvalue)]
}

private class SimHashTableImpl[Tkey,Tvalue](pairs: Seq[(Tkey,Tvalue)], segs: Array[Int])(implicit keyTag: SimHashKeyTag[Tkey]) extends SimHashTable[Tkey, Tvalue] {
  private val tableSize = segs.length - 1
  private val tables = Array.fill(tableSize){new CollectionMap[Tkey, mutable.ArrayBuffer[(Tkey, Tvalue)]]}

  pairs.foreach{pair =>
    for(i <- 0 until tableSize){
      tables(i).collection(keyTag.mask(pair._1, segs(i), segs(i+1))) += pair
    }
  }

  override def sim(key: Tkey): Seq[(Tkey, Tvalue)] = {
    // candidates grouped by distance, nearest first
    val result = Array.fill(tableSize){new mutable.LinkedHashSet[(Tkey,Tvalue)]}
    for(i <- 0 until tableSize) {
      tables(i).get(keyTag.mask(key, segs(i), segs(i + 1))).foreach{bucket =>
        bucket.foreach{pair =>
          val dist = keyTag.distance(key, pair._1)
          // dist < tableSize means dist <= distanceLimit; the set drops pairs found through
          // several segments.
          if(dist < tableSize) result(dist) += pair
        }
      }
    }
    result.map{_.toSeq}.reduce(_ ++ _)
  }
}

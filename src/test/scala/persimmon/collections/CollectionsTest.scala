/*
 * Exercises the collection helpers with small inputs whose results are traced by hand, such as
 * edit distances, pair counts, n-gram entropies and weighted subsequences. Each test builds its
 * own structures, so no state passes between tests.
 */
package persimmon.collections

import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable

class CollectionsTest {
  @Test def threadsafeMapsAndIndexedArrayOps(): Unit = {
    val linked = threadsafeLinked[String, Int]
    Seq("b" -> 1, "a" -> 2, "c" -> 3).foreach(linked += _)
    assertEquals(Some(2), linked.get("a"))
    assertEquals(None, linked.get("x"))
    // Iteration keeps insertion order b, a, c rather than sorting the keys.
    assertEquals(List("b" -> 1, "a" -> 2, "c" -> 3), linked.toList)
    val map = threadsafe[String, Int]
    // putIfAbsent returns the earlier value: None when it stores 1, then Some(1) when it keeps 1
    // and ignores 2.
    assertEquals(None, map.putIfAbsent("k", 1))
    assertEquals(Some(1), map.putIfAbsent("k", 2))
    val seen = mutable.ArrayBuffer[(Int, String)]()
    Array("a", "b").forIndex((i, x) => seen += i -> x)
    assertEquals(List(0 -> "a", 1 -> "b"), seen.toList)
    assertEquals(List("0a", "1b"), Array("a", "b").mapIndex((i, x) => s"$i$x").toList)
  }

  @Test def asyncResultMapKeepsOrDropsResults(): Unit = {
    val dropping = new AsyncResultMap[String, Int](false)
    val waiting = dropping.async("k")
    dropping.update("k", 3)
    assertEquals(Some(3), waiting.get)
    // Built with false, the map hands the result to the waiter that was there, and a later async
    // call on the same key yields None.
    assertEquals(None, dropping.async("k").get)
    val persisting = new AsyncResultMap[String, Int](true)
    persisting.update("k", 4)
    assertEquals(4, persisting("k"))
    assertEquals(5, persisting("f", 5))
    // Built with true, the value stays: the call with 5 stores and returns 5, and the later call
    // with 6 returns the stored 5.
    assertEquals(5, persisting("f", 6))
  }

  @Test def bkTreeFindsWithinTheDistance(): Unit = {
    val tree = BKTree(Seq("book", "books", "cake", "boo"))
    assertEquals(Seq("book"), tree.find("book", 0))
    // From boko, boo is one deletion away, book two substitutions, and books and cake three, so
    // only boo is within 1.
    assertEquals(Set("boo"), tree.find("boko", 1).toSet)
    // From boo, book is 1 and books 2 away, while cake is 4 (three substitutions and one
    // insertion), so cake is left out.
    assertEquals(Set("book", "books", "boo"), tree.find("boo", 2).toSet)
    // k→s, e→i and an inserted g make 3 edits.
    assertEquals(3, BKTree.levensteinDistance("kitten", "sitting"))
  }

  @Test def closeableIteratorTakeClosesWhenDone(): Unit = {
    var closed = 0
    val iterator = new CloseableIterator[Int] {
      private val inner = Iterator(1, 2, 3)
      def hasNext = inner.hasNext
      def next() = inner.next()
      def close(): Unit = closed += 1
    }
    assertEquals(List(1, 2), iterator.take(2).toList)
    // take(2) closes the source once both items are used, even though a third item is still
    // unread.
    assertEquals(1, closed)
  }

  @Test def countingMaps(): Unit = {
    val counts = new CountMap[String]
    Seq("a", "b", "a").foreach(counts.add)
    assertEquals(Map("a" -> 2, "b" -> 1), counts.toMap)
    val weighted = new WeightedCountMap[String]
    weighted.add("a", 0.5); weighted.add("a", 1.0)
    // Weights add up: 0.5 + 1.0 = 1.5.
    assertEquals(1.5, weighted("a"), 0)
    val distinct = new DistinctCountMap[String]
    distinct.add("a"); distinct.add("a"); distinct.clearDistinct; distinct.add("a")
    // A key counts once until clearDistinct: the two adds before it count 1, and the add after it
    // counts 1 more, giving 2.
    assertEquals(2, distinct("a"))
    val weightedDistinct = new WeightedDistinctCountMap[String]
    weightedDistinct.add("a", 1.0); weightedDistinct.add("a", 5.0); weightedDistinct.clearDistinct; weightedDistinct.add("a", 2.0)
    // Between clears only the first weight of a key counts, so 1.0 plus 2.0 gives 3.0 and the 5.0
    // is ignored.
    assertEquals(3.0, weightedDistinct("a"), 0)
    val collections = new CollectionMap[String, mutable.ArrayBuffer[Int]]
    // collection creates the buffer for an absent key and returns the stored one later, so both
    // appends land in the same buffer.
    collections.collection("x") += 1
    collections.collection("x") += 2
    assertEquals(List(1, 2), collections("x").toList)
  }

  @Test def collocationMapCountsPairs(): Unit = {
    val map = new CollocationMap[String, Int]
    map += (Seq("x", "y"), Seq(1, 2))
    map += (Seq("x"), Seq(1))
    // count is the number of += calls (2). x appears in both calls, as does 1, and x meets 1 twice
    // and 2 once.
    assertEquals(2, map.count)
    assertEquals(2, map.count1("x"))
    assertEquals(2, map.count2(1))
    assertEquals(Map(1 -> 2, 2 -> 1), map.collocation("x").toMap)
  }

  @Test def dynamicCacheGetsOrUpdatesByName(): Unit = {
    val cache = new DynamicCache
    assertEquals(2, cache.size(1 + 1))
    // The first call stores the argument and returns 2; later calls return the stored 2 and ignore
    // 3, until remove on the name lets the next call store 7.
    assertEquals(2, cache.size(3))
    cache.other = "set"
    val other: String = cache.other
    assertEquals("set", other)
    cache.remove(key = "size")
    assertEquals(7, cache.size(7))
  }

  @Test def indexedArrays(): Unit = {
    val fixed = IndexedArray(Seq("a", "b", "a"))
    // Looked up by value, "a" gives 2, the index of its second occurrence.
    assertEquals(2, fixed("a"))
    assertEquals("b", fixed(1))
    assertEquals(None, fixed.get("z"))
    val growing = new MutableIndexedArray[String]
    // A new item takes the next index and a repeated item gets its old one (a 0, b 1, a 0), so
    // size is 2.
    assertEquals(List(0, 1, 0), List("a", "b", "a").map(growing(_)))
    assertEquals("b", growing(1))
    assertEquals(2, growing.size)
  }

  @Test def javaUtilsCopiesJavaMaps(): Unit = {
    val source = new java.util.HashMap[String, Int]
    source.put("a", 1)
    val copy = JavaUtils.toImmutabeMap(source)
    source.put("b", 2)
    // The entry put into the source after copying is absent from the copy.
    assertEquals(Map("a" -> 1), copy)
    assertEquals(1, JavaUtils.getElement(copy, "a"))
  }

  @Test def longestCommonSubsequences(): Unit = {
    // axbyc and abzc share a, b and c in that order.
    assertEquals("abc", LongestCommonSubsequence.lcs("axbyc", "abzc"))
    assertEquals(List(2, 3), LongestCommonSubsequence.lcs(Vector(1, 2, 3), Vector(2, 4, 3)).toList)
    case class Weight(char: Char, weight: Double) extends LongestCommonSubsequence.Weighted[Char] {
      def weight(item: Char): Option[Double] = if (item == char) Some(weight) else None
    }
    // Against "bac", a can only be followed by c (weight 2), while b followed by c gives 1 plus 5
    // = 6, so b and c win.
    val (chars, weight) = LongestCommonSubsequence.weightedLcs(Vector(Weight('a', 1), Weight('b', 5), Weight('c', 1)), "bac")
    assertEquals("bc", new String(chars))
    assertEquals(6.0, weight, 0)
  }

  @Test def n21MapsItemsToTheirOrigin(): Unit = {
    import N21Map._
    val map = new N21Map[String, String]
    map += ("fruit", mutable.Seq("apple", "pear"))
    // origin maps a member back to its group and returns an unknown item unchanged; expand does
    // the reverse and gives an unknown item as a one-element sequence.
    assertEquals("fruit", map.origin("apple"))
    assertEquals("x", map.origin("x"))
    assertEquals(List("apple", "pear"), map.expand("fruit").toList)
    assertEquals(List("y"), map.expand("y").toList)
  }

  @Test def ngramMapCountsPairsAndEntropies(): Unit = {
    val map = new NgramMap[Char](3)
    map += "abc"
    assertEquals(math.log(2), map.suffixEntropy('a'), 1e-12)
    map += "ab"
    assertEquals(5, map.wordTotalCount)
    // The grams ab, bc and abc from the first word and ab from the second make 4; the five
    // characters of both words make 5.
    assertEquals(4, map.gramTotalCount)
    assertEquals(2, map.wordCount('a'))
    // The suffixes of a are now ab twice and abc once, so the entropy is -(2/3 log 2/3 + 1/3 log
    // 1/3) = log 3 - 2/3 log 2.
    assertEquals(math.log(3) - 2 * math.log(2) / 3, map.suffixEntropy('a'), 1e-12)
    // c ends bc and abc once each, giving log 2.
    assertEquals(math.log(2), map.prefixEntropy('c'), 1e-12)
    assertEquals(Seq(('a', 'b', 2)), map.patterns(1))
  }

  @Test def seqSegmentorSplitsWhereTheSegmentorSays(): Unit = {
    val segments = mutable.ArrayBuffer[String]()
    val segmentor = SeqSegmentor[String] { (buffer, element) =>
      // The null check is what records the final "c", since no ";" follows it.
      val end = element == null || element == ";"
      if (end) segments += buffer.mkString
      end
    }
    segmentor(Seq("a", "b", ";", "c"))
    assertEquals(List("ab", "c"), segments.toList)
  }

  @Test def simHashTablesFindNearKeysNearestFirst(): Unit = {
    import SimHashTables._
    val table = SimHashTables(Seq(0xfL -> "four", 1L -> "one", 0L -> "zero"), 3)
    // 0xf differs from 0 in four bits and 1 in one; only zero and one come back, with zero first.
    assertEquals(Seq(0L -> "zero", 1L -> "one"), table.sim(0L))
  }

  @Test def tfIdfCountsEachWordOncePerDocument(): Unit = {
    val tfIdf = new TfIdf[String]
    tfIdf += Seq("a", "a")
    tfIdf += Seq("b")
    // a occurs twice but in one document only, so df is 1; each word is in one of two documents,
    // giving log(2/1) for both.
    assertEquals(1, tfIdf.df("a"))
    assertEquals(1.0, tfIdf.tf("a"), 0)
    assertEquals(Map("a" -> math.log(2), "b" -> math.log(2)), tfIdf.tfIdf)
  }
}

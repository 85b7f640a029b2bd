/*
 * Provides factories for concurrent Scala maps backed by Java concurrent maps, and array helpers
 * that pass each element's index to a callback. The linked variant reads through quiet and
 * ascending views so lookups don't reorder entries.
 */
package persimmon

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap
import scala.collection.concurrent
import scala.collection.convert.Wrappers.JConcurrentMapWrapper
import scala.reflect.ClassTag

package object collections {
  def threadsafe[K, V]: concurrent.Map[K, V] = {
    import scala.collection.JavaConversions._
    // The JavaConversions implicit in scope turns the Java map into a concurrent.Map.
    val m: concurrent.Map[K, V] = new java.util.concurrent.ConcurrentHashMap[K, V]
    m
  }

  def threadsafeLinked[K, V]: concurrent.Map[K, V] = {
    import scala.collection.JavaConversions._
    // Long.MaxValue capacity means the map never evicts by size.
    new JConcurrentMapWrapper[K, V](
      new ConcurrentLinkedHashMap.Builder[K, V].maximumWeightedCapacity(Long.MaxValue).build()
    ) {
      override def get(key: K): Option[V] = {
        val u = underlying.asInstanceOf[ConcurrentLinkedHashMap[K, V]]
        val v = u.getQuietly(key)
        if (v != null) Some(v)
        else {
          // A null from getQuietly may mean a stored null or an absent key, so containsKey tells
          // them apart.
          if (u.containsKey(key)) Some(null.asInstanceOf[V])
          else None
        }
      }

      override def iterator: scala.collection.AbstractIterator[(K, V)] =
        new scala.collection.AbstractIterator[(K, V)] {
          private val u = underlying.asInstanceOf[ConcurrentLinkedHashMap[K, V]]
          private val ui = u.ascendingMap().entrySet().iterator()

          def hasNext: Boolean = ui.hasNext
          def next(): (K, V) = {
            val e = ui.next()
            e.getKey -> e.getValue
          }
        }

    }
  }

  implicit class ArrayPersimmonOps[T](val array: Array[T]) extends AnyVal {
    def forIndex(f: (Int, T) => Unit): Unit = {
      // Starts at -1 so the first element gets index 0.
      var index = -1
      array.foreach { x =>
        index += 1
        f(index, x)
      }
    }

    def mapIndex[U: ClassTag](f: (Int, T) => U): Array[U] = {
      var index = -1
      array.map { x => index += 1; f(index, x) }
    }
  }

}

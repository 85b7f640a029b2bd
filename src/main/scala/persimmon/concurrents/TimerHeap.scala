package persimmon.concurrents

import scala.language.reflectiveCalls
import collection.mutable.{ArrayBuffer, HashMap}

// Binary min-heap of tasks ordered by the tick they are next due at; slot 0 is unused.
class TimerHeap[K, V, T <: {
  def id: K

  def key: Long
  def key_= (x: Long): Unit

  def index: Int
  def index_= (x: Int): Unit

  def step: Long

  def value: V
}]
{
  /**
   * Slot 0 is a null filler, so slot i has children 2i and 2i + 1 and parent i / 2.
   */
  private[this] val heap = ArrayBuffer[T](null.asInstanceOf[T])

  private[this] val positions = new HashMap[K, T]()

  private[this] var counter: Long = 0

  def += (e: T) = synchronized {
    positions += e.id -> e
    var up = heap.length
    var upup = up >> 1
    heap += e
    while (up > 1 && e.key < (heap(upup)).key) {
      heap(up) = heap(upup)
      heap(up).index = up
      up = upup
      upup = up >> 1
    }
    heap(up) = e
    e.index = up
    // True only when the heap now holds exactly one task.
    heap.length == 2
  }

  def -= (k: K) = synchronized {
    if (positions.contains(k)) {
      var upup = positions.remove(k).get.index
      if (upup == heap.length - 1)
        heap.remove(upup)
      else {
        var up = upup << 1
        val qmark = heap(heap.length - 1)
        val qmarkKey = qmark.key
        heap.remove(heap.length - 1)
        // The moved task may be due sooner than the freed slot's parent, so it first rises
        while (upup > 1 && qmarkKey < heap(upup >> 1).key) {
          heap(upup) = heap(upup >> 1)
          heap(upup).index = upup
          upup >>= 1
          up = upup << 1
        }
        while (up < heap.length) {
          if ((up + 1 < heap.length) && (heap(up + 1).key < heap(up).key)) up += 1
          if (heap(up).key < qmarkKey) {
            heap(upup) = heap(up)
            heap(upup).index = upup
            upup = up
            up = upup << 1
          }
          else
            up = heap.length
        }
        heap(upup) = qmark
        qmark.index = upup
      }
    }
    heap.length == 1
  }

  def apply() = synchronized {
    val result = ArrayBuffer[(K, V)]()
    counter += 1
    if (heap.length > 1)
      // Counter rises first, so a task is due once its key is below it, and every due root is
      // popped.
      while (heap(1).key < counter) {
        result += heap(1).id -> heap(1).value
        var upup = 1
        var up = 2
        val qmark = heap(1)
        // This key comes due step ticks later: counter 5 and step 3 give key 7, due at counter 8.
        // A step below 1 keeps the root due forever.
        val qmarkKey = counter + qmark.step - 1
        qmark.key = qmarkKey
        while (up < heap.length) {
          if ((up + 1 < heap.length) && (heap(up + 1).key < heap(up).key)) up += 1
          if (heap(up).key < qmarkKey) {
            heap(upup) = heap(up)
            heap(upup).index = upup
            upup = up
            up = upup << 1
          }
          else
            up = heap.length
        }
        heap(upup) = qmark
        qmark.index = upup
      }
    result
  }
}

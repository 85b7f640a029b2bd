/*
 * Keeps tasks in an array-backed binary min-heap keyed by the tick each is next due at. An
 * id-to-task map and each task's stored slot index let removal by id find its slot directly. Every
 * add, remove and tick is synchronized. Add and remove report whether the heap became single-task
 * or empty, and each apply call advances the tick and reschedules due tasks.
 */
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
  private[this] val heap = ArrayBuffer[T](null.asInstanceOf[T])

  private[this] val positions = new HashMap[K, T]()

  private[this] var counter: Long = 0

  def += (e: T) = synchronized {
    positions += e.id -> e
    var slot = heap.length
    var parent = slot >> 1
    heap += e
    while (slot > 1 && e.key < (heap(parent)).key) {
      heap(slot) = heap(parent)
      heap(slot).index = slot
      slot = parent
      parent = slot >> 1
    }
    heap(slot) = e
    e.index = slot
    // True only when the heap holds exactly this one task, since slot 0 is the placeholder.
    heap.length == 2
  }

  def -= (k: K) = synchronized {
    if (positions.contains(k)) {
      var hole = positions.remove(k).get.index
      if (hole == heap.length - 1)
        heap.remove(hole)
      else {
        var child = hole << 1
        val moved = heap(heap.length - 1)
        val movedKey = moved.key
        heap.remove(heap.length - 1)
        // The moved task may be due sooner than the freed slot's parent, so it first rises
        while (hole > 1 && movedKey < heap(hole >> 1).key) {
          heap(hole) = heap(hole >> 1)
          heap(hole).index = hole
          hole >>= 1
          child = hole << 1
        }
        while (child < heap.length) {
          if ((child + 1 < heap.length) && (heap(child + 1).key < heap(child).key)) child += 1
          if (heap(child).key < movedKey) {
            heap(hole) = heap(child)
            heap(hole).index = hole
            hole = child
            child = hole << 1
          }
          else
            child = heap.length
        }
        heap(hole) = moved
        moved.index = hole
      }
    }
    // Reports emptiness even when the id was absent.
    heap.length == 1
  }

  def apply() = synchronized {
    val result = ArrayBuffer[(K, V)]()
    counter += 1
    if (heap.length > 1)
      // A task is due when its key is below the counter; new tasks start with key 0, so they fire
      // on the first tick.
      while (heap(1).key < counter) {
        result += heap(1).id -> heap(1).value
        var hole = 1
        var child = 2
        val moved = heap(1)
        // Next due tick: with step 3 taken at counter 1, the key becomes 3, so the task fires
        // again when the counter reaches 4, which is every third tick.
        val movedKey = counter + moved.step - 1
        moved.key = movedKey
        while (child < heap.length) {
          if ((child + 1 < heap.length) && (heap(child + 1).key < heap(child).key)) child += 1
          if (heap(child).key < movedKey) {
            heap(hole) = heap(child)
            heap(hole).index = hole
            hole = child
            child = hole << 1
          }
          else
            child = heap.length
        }
        heap(hole) = moved
        moved.index = hole
      }
    result
  }
}

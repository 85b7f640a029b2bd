package persimmon.collections

import java.io.Closeable

/**
 * An iterator that can be closed.
 *
 */
trait CloseableIterator[T] extends Iterator[T] with Closeable {
  /**
   * Takes the first n elements and closes this Iterator once no more elements are available.
   * @param n elements to take.
   * @return Iterator with n elements or actual length elements.
   */
  override def take(n: Int): Iterator[T] =
    // The wrapper closes the underlying iterator once n elements were taken or it runs dry;
    // calling hasNext again closes it again.
    new Iterator[T] {
      private var remaining = n

      override def hasNext: Boolean = {
        if (remaining > 0 && CloseableIterator.this.hasNext) true
        else {
          close()
          false
        }
      }

      override def next(): T =
        if (remaining > 0) {
          remaining -= 1
          CloseableIterator.this.next()
        } else
          // Past n elements this throws NoSuchElementException.
          Iterator.empty.next()
    }
}

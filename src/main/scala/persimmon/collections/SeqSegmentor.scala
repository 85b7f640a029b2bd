package persimmon.collections

import scala.collection.mutable

case class SeqSegmentor[T](segmentor: (IndexedSeq[T],T) => Boolean) {
  private val buffer = new mutable.ArrayBuffer[T]
  def apply(seq: Traversable[T]): Unit = {
    buffer.clear()
    for(element <- seq) {
      // A true result ends the segment; the element that triggered it is dropped, not buffered.
      if(segmentor(buffer, element)) buffer.clear()
      else buffer += element
    }
    // flush the trailing segment; null marks the end of the input
    if(buffer.nonEmpty) segmentor(buffer, null.asInstanceOf[T])
  }
}

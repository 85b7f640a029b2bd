/*
 * Prints a value of a base type T using the writer registered for its runtime class.
 */
package persimmon.ser

import spray.json._

class JsonGenerator[T](jsonFormats: (Class[_ <: T], JsonWriter[_ <: T])*) {
  private val writerByClass =
    jsonFormats.map(x => x._1.asInstanceOf[Class[T]] -> x._2.asInstanceOf[JsonWriter[T]]).toMap

  def compactJson(value: T): String =
    // Lookup is by exact class, so a subclass without its own entry throws NoSuchElementException.
    value.toJson(writerByClass(value.getClass.asInstanceOf[Class[T]])).compactPrint

  def prettyJson(value: T): String =
    value.toJson(writerByClass(value.getClass.asInstanceOf[Class[T]])).prettyPrint
}

/*
 * Loan-style helpers open a file reader, writer or set of writers, pass it to a function and close
 * it in a finally block, so closing happens whether the function returns or throws.
 */
package persimmon.ios

import java.io.Closeable

import scala.collection.mutable.Queue
import scala.util.Try

object IoUtils {
  /**
   * The by-name argument is evaluated once into c; if construction throws, no try is entered and
   * nothing is closed.
   */
  @inline def use[T >: Null <: Closeable, U](closeable: => T)(f: T => U): U = {
    val c = closeable
    try f(c) finally c.close()
  }

  // Close failures of individual resources are ignored so every resource gets closed.
  @inline def useMulti[T >: Null <: Closeable, U](closeables: => Array[T])(f: Array[T] => U): U = {
    val c = closeables
    try f(c) finally c.foreach(x => Try(x.close()))
  }

  @inline def useIn[T](path: String)(f: java.io.BufferedReader => T): T = {
    use(new java.io.BufferedReader(new java.io.FileReader(path)))(f)
  }

  @inline def useLines(path: String)(f: String => Unit) = useIn(path) { reader =>
    var line: String = ""
    // The block assigns the next line and then tests it, so the loop stops when readLine returns
    // null at end of file.
    while ({ line = reader.readLine();line != null }) {
      f(line)
    }
  }

  @inline def useContent[T](path: String)(f: String => T): T = useIn(path) { reader =>
    val builder = new StringBuilder
    var line: String = ""
    while ({
      line = reader.readLine();
      line != null
    }) {
      // Every line gets a trailing newline, so lines "a" and "b" without a final newline yield
      // "a\nb\n".
      builder ++= line
      builder += '\n'
    }
    f(builder.toString)
  }

  @inline def useOut[T](path: String)(f: java.io.PrintWriter => T): T = {
    use(new java.io.PrintWriter(new java.io.FileWriter(path)))(f)
  }

  @inline def useMultiOut[T](paths: String*)(f: Array[java.io.PrintWriter] => T): T = {
    useMulti(paths.toArray.map(path => new java.io.PrintWriter(new java.io.FileWriter(path))))(f)
  }

  @inline def useAppend[T](path: String)(f: java.io.PrintWriter => T): T = {
    // The true flag appends instead of truncating.
    use(new java.io.PrintWriter(new java.io.FileWriter(path, true)))(f)
  }

  // Breadth-first walk that calls f on every non-directory file below path.
  @inline def useDirectory(path: String)(f: java.io.File => Unit): Unit = {
    val queue = new Queue[java.io.File]
    queue.enqueue(new java.io.File(path))
    while (queue.nonEmpty) {
      val file = queue.dequeue()
      if (file.isDirectory) {
        file.listFiles().foreach(queue.enqueue(_))
      } else {
        f(file)
      }
    }
  }

  @inline def mkdirs(path: String): Unit = new java.io.File(path + java.io.File.separator).mkdirs()
}

/*
 * Exercises the IoUtils file helpers in a temp directory made for each test instance: writing,
 * appending, reading, walking directories and closing resources.
 */
package persimmon.ios

import java.io.{Closeable, File}
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import scala.collection.mutable.ArrayBuffer

class IoUtilsTest {
  private val dir = Files.createTempDirectory("io").toString

  @Test def writeAppendAndReadFiles(): Unit = {
    val path = dir + "/a.txt"
    IoUtils.useOut(path)(_.print("one\r\ntwo"))
    IoUtils.useAppend(path)(_.print("!"))
    // Content comes back line by line with \n, so the written \r\n becomes \n and the last line
    // also ends with \n.
    assertEquals("one\ntwo!\n", IoUtils.useContent(path)(identity))
    val lines = ArrayBuffer[String]()
    IoUtils.useLines(path)(lines += _)
    assertEquals(List("one", "two!"), lines.toList)
    assertEquals("one", IoUtils.useIn(path)(_.readLine()))
    // Writers are handed over in path order, so c.txt gets index 1.
    IoUtils.useMultiOut(dir + "/b.txt", dir + "/c.txt")(_.zipWithIndex.foreach { case (w, i) => w.print(i) })
    assertEquals("1\n", IoUtils.useContent(dir + "/c.txt")(identity))
  }

  @Test def directoriesAreWalkedAndMade(): Unit = {
    IoUtils.mkdirs(dir + "/x/y")
    IoUtils.useOut(dir + "/x/y/z.txt")(_.print(""))
    IoUtils.useOut(dir + "/x/w.txt")(_.print(""))
    val names = ArrayBuffer[String]()
    IoUtils.useDirectory(dir + "/x")(names += _.getName)
    // Files in nested directories are visited too; the names are sorted because the visiting order
    // isn't fixed.
    assertEquals(List("w.txt", "z.txt"), names.toList.sorted)
    assertTrue(new File(dir + "/x/y").isDirectory)
  }

  @Test def resourcesAreClosedEvenWhenTheBodyOrACloseThrows(): Unit = {
    val closed = ArrayBuffer[Int]()
    def resource(i: Int, throwing: Boolean = false): Closeable = new Closeable {
      def close(): Unit = { closed += i; if (throwing) throw new IllegalStateException }
    }
    try IoUtils.use(resource(1))(_ => throw new RuntimeException) catch { case _: RuntimeException => }
    // The first close throws, yet the second resource is still closed and the body's result 3 is
    // returned.
    assertEquals(3, IoUtils.useMulti(Array(resource(2, throwing = true), resource(3)))(_.length + 1))
    assertEquals(List(1, 2, 3), closed.toList)
  }
}

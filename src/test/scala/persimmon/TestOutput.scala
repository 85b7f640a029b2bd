package persimmon

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, PrintStream}

// Runs a block with stdin given and returns what it printed through Scala's Console and System.out
object TestOutput {
  def captured(input: String = "")(f: => Unit): String = {
    val out = new ByteArrayOutputStream
    val stream = new PrintStream(out, true, "UTF-8")
    val (oldOut, oldIn) = (System.out, System.in)
    System.setOut(stream)
    System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")))
    try Console.withIn(System.in)(Console.withOut(stream)(f))
    finally { System.setOut(oldOut); System.setIn(oldIn) }
    out.toString("UTF-8")
  }
}

/*
 * Builds a source tree and an argument file in a temp directory, then runs ScalaDoc.main on
 * @argfile. It checks the rewritten argument file, named with a trailing underscore, where the
 * sourcepath has become the listed .scala files after -author, and checks the generated pages.
 */
package persimmon.docs

import java.io.File
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test
import persimmon.TestOutput.captured
import persimmon.ios.IoUtils

class ScalaDocTest {
  @Test def writesTheArgumentFileAndRunsScaladoc(): Unit = {
    val dir = Files.createTempDirectory("scaladoc").toFile
    new File(dir, "src/p").mkdirs()
    IoUtils.useOut(dir + "/src/p/A.scala")(_.println("package p\nclass A { def x = 1 }"))
    IoUtils.useOut(dir + "/src/p/Note.txt")(_.println("not a source"))
    val argfile = dir + "/args"
    IoUtils.useOut(argfile)(_.println(s"-sourcepath $dir/src -classpath .\n-d $dir/out"))
    captured()(ScalaDoc.main(Array("@" + argfile)))
    assertEquals(s"-author -d $dir/out -classpath . $dir/src/p/A.scala", IoUtils.useContent(argfile + "_")(identity).trim)
    assertTrue(new File(dir, "out/index.html").isFile)
    assertTrue(new File(dir, "out/p/A.html").isFile)
  }
}

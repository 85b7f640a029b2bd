/*
 * Reads a scaladoc option file, takes the source paths, class path and output directory from it,
 * and gathers each file under the source paths whose name ends in .scala or .java. It writes a new
 * option line to the config path with "_" appended, then runs scaladoc on that file and prints
 * what it outputs.
 */
package persimmon.docs

import java.io.File
import java.nio.file.{FileSystems, FileVisitResult, Files, Path, SimpleFileVisitor}
import java.nio.file.attribute.BasicFileAttributes

import persimmon.ios.IoUtils

import scala.collection.mutable.ArrayBuffer
import scala.sys.process._

object ScalaDoc {
  private val sourcePathRegex      = """-sourcepath (\S+)""".r
  private val classPathRegex       = """-classpath (\S+)""".r
  private val destinationPathRegex = """-d (\S+)""".r
  private val sourceFileRegex      = """.*(?:(\.scala)|(\.java))""".r
  private val windowsRegex         = "win.*".r

  def main(args: Array[String]): Unit = {
    // The first character is dropped, so "@docs.cfg" becomes "docs.cfg".
    val configPath = args(0).drop(1)
    apply(configPath)
  }

  def apply(configPath: String): Unit = {
    val buffer = new StringBuilder
    // Each line ends with a line break, so an option on its own line ends its value.
    IoUtils.useLines(configPath)(buffer ++= _ += '\n')

    val sourcePaths =
      // A missing -sourcepath makes .get throw; the value splits on the platform path separator.
      sourcePathRegex.findFirstMatchIn(buffer).get.group(1).split(File.pathSeparator)
    val classPath               = classPathRegex.findFirstMatchIn(buffer).map(_.group(1)).getOrElse(".")
    val destinationPath: String = destinationPathRegex.findFirstMatchIn(buffer).get.group(1)

    // search source files
    val sources = ArrayBuffer[String]()

    sourcePaths.foreach { sourcePath =>
      Files.walkFileTree(
        FileSystems.getDefault.getPath(sourcePath),
        new SimpleFileVisitor[Path] {
          override def visitFile(file: Path,
                                 attrs: BasicFileAttributes): FileVisitResult = {
            file.getFileName.toString match {
              // The pattern must match the whole name, so "A.scala" matches but "A.scala.bak" does
              // not.
              case sourceFileRegex(_, _) =>
                sources += file.toString
              case _ => // NOP
            }
            FileVisitResult.CONTINUE
          }
        }
      )
    }

    val result =
      s"-author -d $destinationPath -classpath $classPath ${sources.mkString(" ")}"

    println(buffer)
    println(result)

    IoUtils.useOut(configPath + "_")(_.print(result))

    val suffix =
      // "Windows 10" lowercases to "windows 10" and picks ".bat"; any name other than exactly
      // "linux" or one starting with "win" throws before scaladoc runs.
      System.getProperties.getProperty("os.name").toLowerCase match {
        case "linux" => ""
        case windowsRegex() => ".bat"
        case unknown => throw new RuntimeException(s"未知的操作系统：" + unknown)
      }

    // The command reads the "_" file written above; !! throws on a nonzero exit.
    println(s"scaladoc$suffix @${configPath}_".!!)
  }
}

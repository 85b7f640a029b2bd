/*
 * Reads the os.name system property once and lazily derives from it whether the host is Windows
 * and which script-file suffix to use.
 */
package persimmon.utils

/**
  * Title: SystemUtils<br>
  */
object SystemUtils {
  val systemName = System.getProperties.getProperty("os.name")

  /**
   * Exactly "linux" gives false and any name starting with "win" gives true, such as "windows 10";
   * any other name, such as "mac os x", throws on first use of isWindows or any suffix.
   */
  lazy val isWindows = systemName.toLowerCase match {
    case "linux" => false
    case windowsRegex() => true
    case other => throw new RuntimeException("未知的操作系统：" + other)
  }
  lazy val cmd = if (isWindows) ".cmd" else ""
  lazy val bat = if (isWindows) ".bat" else ""
  lazy val shOrCmd = if (isWindows) ".cmd" else ".sh"
  lazy val batOrCmd = if (isWindows) ".bat" else ".sh"

  /**
   * This strict val is set while the object initializes, before isWindows, being lazy, is first
   * read.
   */
  private val windowsRegex = """win.*""".r
}

/*
 * Looks up a setting under a path built from a class's canonical name and a field name, both
 * lower-cased and hyphenated, and converts it through the ConfigableTag instance for the requested
 * type.
 */
package persimmon.utils

import com.typesafe.config.ConfigFactory

object ConfigUtils {
  private val capitalizedPattern = """([A-Z]*[a-z0-9]*\.)*(([A-Z]*[a-z0-9]+)|([A-Z]+[a-z0-9]*))""".r

  private val packageObject = ".package$"
  lazy val config = ConfigFactory.load()

  def getConfig[T: ConfigableTag](config: com.typesafe.config.Config, receiverClass: Class[_], fieldName: String): T = {
    val className = receiverClass.getCanonicalName
    val shortName =
      if(className.endsWith(packageObject)) className.substring(0, className.length - packageObject.length)
      else className
    // For example, class persimmon.utils.ConfigUtils and field maxSize give
    // persimmon.utils.config-utils.max-size.
    val path = hyphen(shortName) + "." + hyphen(fieldName)
    implicitly[ConfigableTag[T]].apply(config.getValue(path))
  }

  // Turns capitalized words into lower-case, hyphen-separated config keys
  private def hyphen(capitalized: String): String = {
    capitalizedPattern.findAllMatchIn(capitalized).map(_.toString.toLowerCase).mkString("-")
  }
}

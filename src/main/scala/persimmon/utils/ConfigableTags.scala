/*
 * Supplies implicit ConfigableTag instances that turn Typesafe ConfigValues into Scala booleans,
 * numbers, strings, durations, arrays, maps, Config and Properties. Scalar instances read
 * configValue.unwrapped and cast or match it. The array and map instances are implicit defs that
 * look up the element type's tag and apply it to each list item or object entry, so nested types
 * such as Map[String, Array[Int]] resolve by composition. Mixing the trait in brings every
 * instance into implicit scope.
 */
package persimmon.utils

import java.util.Properties

import com.typesafe.config.impl.PersimmonConfigUtils
import com.typesafe.config.{ConfigFactory, ConfigList, ConfigObject, ConfigValue, Config => TSConfig}

import scala.collection.JavaConversions._
import scala.concurrent.duration._
import scala.reflect.ClassTag

trait ConfigableTags {
  implicit val booleanConfigableTag: ConfigableTag[Boolean] = new ConfigableTag[Boolean] {
    override def apply(configValue: ConfigValue): Boolean =
      (configValue.unwrapped: Any) match {
        case b: Boolean => b
        case "on"       => true
        case "off"      => false
        case 1          => true
        case 0          => false
      }
  }

  implicit val intConfigableTag: ConfigableTag[Int] = new ConfigableTag[Int] {
    // Non-numeric values throw ClassCastException, and a fractional value such as 2.7 truncates to
    // 2.
    override def apply(configValue: ConfigValue): Int = configValue.unwrapped.asInstanceOf[Number].intValue()
  }

  implicit val longConfigableTag: ConfigableTag[Long] = new ConfigableTag[Long] {
    override def apply(configValue: ConfigValue): Long = configValue.unwrapped.asInstanceOf[Number].longValue()
  }

  implicit val doubleConfigableTag: ConfigableTag[Double] = new ConfigableTag[Double] {
    override def apply(configValue: ConfigValue): Double = configValue.unwrapped.asInstanceOf[Number].doubleValue()
  }

  implicit val stringConfigableTag: ConfigableTag[String] = new ConfigableTag[String] {
    override def apply(configValue: ConfigValue): String = configValue.unwrapped().toString
  }

  implicit val durationConfigableTag: ConfigableTag[FiniteDuration] = new ConfigableTag[FiniteDuration] {
    override def apply(configValue: ConfigValue): FiniteDuration =
      configValue.unwrapped match {
        // A bare number counts as milliseconds, so 500 becomes 500.millis; string forms go to
        // PersimmonConfigUtils.parseDuration instead.
        case n: Number => n.longValue().millis
        case _: String => PersimmonConfigUtils.parseDuration(configValue)
      }
  }

  implicit def arrayConfigableTag[T: ClassTag: ConfigableTag]: ConfigableTag[Array[T]] = new ConfigableTag[Array[T]] {
    override def apply(configValue: ConfigValue): Array[T] = {
      val elementTag = implicitly[ConfigableTag[T]]
      configValue
        .asInstanceOf[ConfigList]
        .iterator()
        .map(elementTag.apply)
        .toArray
    }
  }

  implicit val configConfigableTag: ConfigableTag[TSConfig] = new ConfigableTag[TSConfig] {
    override def apply(configValue: ConfigValue): TSConfig =
      // Rendering and then reparsing yields a standalone Config rooted at this value.
      ConfigFactory.parseString(configValue.render())
  }

  implicit val propertiesConfigableTag: ConfigableTag[Properties] = new ConfigableTag[Properties] {
    override def apply(configValue: ConfigValue): Properties = {
      // Entries keep their unwrapped Java values (numbers, lists, maps) rather than strings.
      configValue.asInstanceOf[ConfigObject].entrySet().foldLeft(new Properties()) { (prop, entry) =>
        prop.put(entry.getKey, entry.getValue.unwrapped())
        prop
      }
    }
  }

  implicit def mapConfigableTag[T: ClassTag: ConfigableTag]: ConfigableTag[Map[String, T]] =
    new ConfigableTag[Map[String, T]] {
      override def apply(configValue: ConfigValue): Map[String, T] = {
        val elementTag = implicitly[ConfigableTag[T]]
        configValue
          .asInstanceOf[ConfigObject]
          .entrySet()
          .map { kv =>
            kv.getKey -> elementTag(kv.getValue)
          }
          .toMap
      }
    }
}

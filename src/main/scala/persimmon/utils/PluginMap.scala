package persimmon
package utils

import com.typesafe.config.Config
import scala.util.Try

/**
  * Provideds a runtime mapping from keys to plugins (with Tkey => Tplugin capabilities)
  * reading and configuration map and using it to lazily load plugins
  */
trait PluginMapping {

  /**
    * the key type received by the plugin, e.g Locale or (Locale, String/CurrencyCode)
    */
  protected type KeyType

  /**
    * the plugin type to be mapped
    */
  protected type PluginType <: KeyedConfigInitializable[KeyType]

  /**
    * a Config object, mapping between the key's string form (use keytoString to change) and plugin configuration.
    */
  protected def configMap: Config

  /**
    * a fallback config with a "type" value pointing to a class path
    */
  protected def fallbackConfig: Config

  /**
    * for any key type K, you must implement keytoString if you want tp point to a configMap entry with a different name
    * than the default String.valueOf(key)
    */
  protected def keytoString(key: KeyType): String = String.valueOf(key)

  /**
    * reset the PluginMap to it's initial state: all plugins unloaded.
    */
  def refreshAll: Unit = {
    pluginMap.clear
  }

  /**
    * same as refreshAll, but only for a single registry key
    */
  def refresh(key: KeyType) = {
    // The next getPlugin for this key loads and initializes a fresh plugin.
    pluginMap -= key
  }

  /**
    * gives the key to plugin map. useful if you need to refer to a plugin defined at another key
    */
  protected def getPlugin(key: KeyType): PluginType = {
    pluginMap.getOrElseUpdate(
      key, {
        // Any failure reading the key's entry, not only a missing one, silently uses
        // fallbackConfig.
        val config     = Try(configMap.getConfig(keytoString(key))).getOrElse(fallbackConfig)
        // Throws if the chosen config has no "type" string.
        val className  = config.getString("type")
        // "%" becomes base, the package of this concrete mapping class plus a dot: "%Foo" in
        // package a.b loads "a.b.Foo". The class needs a public no-argument constructor.
        val plugin     = Class.forName(className.replace("%", base)).newInstance().asInstanceOf[PluginType]
        // Runs before the plugin is stored, so if it throws nothing is cached and the next call
        // retries.
        plugin.initialize(key, config)
        plugin
      }
    )
  }

  /**
    * local memo of the plugin registry.
    */
  protected lazy val pluginMap: collection.concurrent.Map[KeyType, PluginType] = persimmon.collections.threadsafe[KeyType, PluginType]

  /** helper val to get to plugin classes without writing the full package name */
  // getClass is the runtime class, so a subclass resolves "%" against its own package.
  protected val base: String = getClass.getPackage.getName + "."

}

/** KeyedConfigInitializable[Tkey] is a trait for classes that can initialized with a Tkey and a typesafe.config.Config object */
trait KeyedConfigInitializable[Tkey] {
  //add "Config" shortcut to com.typesafe.config.Config
  protected type Config = com.typesafe.config.Config

  def initialize(key: Tkey, config: Config): Unit
}

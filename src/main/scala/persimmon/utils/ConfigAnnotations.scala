/*
 * Declares five macro annotations whose macroTransform hands the annotated definitions to
 * ConfigMacroUtils, which rewrites them at compile time, plus a base annotation that carries a
 * package name.
 */
package persimmon.utils

import scala.annotation.StaticAnnotation
import scala.language.experimental.macros

/**
 * Each expands through its implementation in ConfigMacroUtils.
 */
class rconf extends StaticAnnotation { def macroTransform(annottees: Any*): Any = macro ConfigMacroUtils.rconfImpl }

class dconf extends StaticAnnotation { def macroTransform(annottees: Any*): Any = macro ConfigMacroUtils.dconfImpl }

class enumConf extends StaticAnnotation { def macroTransform(annottees: Any*): Any = macro ConfigMacroUtils.enumConfImpl }

class initConf extends StaticAnnotation { def macroTransform(annottees: Any*): Any = macro ConfigMacroUtils.initConfImpl }

class dinitConf extends StaticAnnotation { def macroTransform(annottees: Any*): Any = macro ConfigMacroUtils.dinitConfImpl }

/**
 * Unlike the others, base has no macroTransform, so it never expands and only records packageName.
 */
class base(packageName: String) extends annotation.Annotation

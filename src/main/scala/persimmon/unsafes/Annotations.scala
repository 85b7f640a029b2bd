package persimmon.unsafes

import scala.annotation.StaticAnnotation
import scala.language.experimental.macros

/**
 * UnsafeMacroUtils.unsafeFunctionImpl rewrites each annotated definition at compile time.
 */
private[unsafes] class unsafeFunction extends StaticAnnotation { def macroTransform(annottees: Any*): Any = macro UnsafeMacroUtils.unsafeFunctionImpl }

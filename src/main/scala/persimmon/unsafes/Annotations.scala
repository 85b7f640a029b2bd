package persimmon.unsafes

import scala.annotation.StaticAnnotation
import scala.language.experimental.macros

/**
 * UnsafeFunctionMacro.impl rewrites each annotated definition at compile time.
 */
private[unsafes] class unsafeFunction extends StaticAnnotation { def macroTransform(annottees: Any*): Any = macro UnsafeFunctionMacro.impl }

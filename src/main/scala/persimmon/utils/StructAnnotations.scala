/*
 * Declares annotation classes with no bodies: six extend StaticAnnotation, which makes them
 * visible to the Scala type checker at compile time, and three extend plain Annotation and take
 * constructor arguments.
 */
package persimmon.utils

import scala.annotation.StaticAnnotation

class enumStructTag extends StaticAnnotation
class struct        extends StaticAnnotation
class safeStruct    extends StaticAnnotation
class typedStruct   extends StaticAnnotation
class enumStruct        extends StaticAnnotation
class enumStructObject  extends StaticAnnotation

class structEnum(enum: Enumeration)                                     extends annotation.Annotation
/**
 * When defaultValue is not given, it is null.
 */
class structProp(summary: String, description: String, defaultValue: Any = null) extends annotation.Annotation
class noJsonFormat()                                                    extends annotation.Annotation

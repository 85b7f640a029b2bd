package persimmon.utils

import scala.annotation.StaticAnnotation

/**
 * Member-less markers; StaticAnnotation keeps them visible in Scala type signatures.
 */
class rconf extends StaticAnnotation

class dconf extends StaticAnnotation

class enumConf extends StaticAnnotation

class initConf extends StaticAnnotation

class dinitConf extends StaticAnnotation

class base(packageName: String) extends annotation.Annotation

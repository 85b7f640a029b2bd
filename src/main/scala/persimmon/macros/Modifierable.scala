/*
 * Turns the annotations on a macro tree's modifiers into lookup tables keyed by annotation name,
 * keeping constant arguments as plain values and everything else as trees. initModifiers must run
 * before any accessor, because all three maps stay null until it does. The accessors cast stored
 * trees to the caller's Context universe, and a missing name aborts unless a default is given.
 */
package persimmon.macros

import scala.collection.mutable.ArrayBuffer

trait Modifierable extends MacroContext {
  import c.universe._

  type AnnotationMap = ListMap[String, Array[Either[Any, Tree]]]

  protected def _modifiers: Modifiers

  def initModifiers(): Unit = {
    val annotationTrees = new ArrayBuffer[(String, Array[Tree])]
    val annotationTypes = new ArrayBuffer[(String, Array[Tree])]

    // Constant arguments become Left values, anything else stays a tree in Right
    @inline
    def toArg(api: Tree): Either[Any, Tree] = {
      api match {
        case Literal(Constant(x)) => Left(x)
        // For example, Array("a", "b") becomes Left(Array("a", "b")); any non-string element fails
        // the partial function and keeps the whole call as a tree.
        case t@Apply(Ident(TermName("Array")), args) =>
          try {
            Left(args.map {
              case Literal(Constant(s: String)) => s
            }.toArray)
          } catch {
            case _: MatchError => Right(t)
          }
        // Left(1) becomes Left(Left(1)), so the Either wrapper survives as a value.
        case Apply(Ident(TermName("Left")), List(Literal(Constant(x)))) => Left(Left(x))
        case Apply(Ident(TermName("Right")), List(Literal(Constant(x)))) => Left(Right(x))
        case x => Right(x)
      }
    }

    _annotationMap = ListMap(_modifiers.annotations.map {
      case Apply(Select(New(newElement), _), args) =>
        val name = newElement match {
          case Ident(TypeName(name)) =>
            name

          // The type arguments of a generic annotation are recorded under the same name for
          // annotationTypeArgument.
          case AppliedTypeTree(Ident(TypeName(name)), tparamList) =>
            annotationTypes += (name -> tparamList.toArray)
            name
        }
        // The raw arguments are kept too, so annotationArgument returns the original tree even for
        // constants.
        annotationTrees += (name -> args.toArray)
        (name -> args.map(toArg).toArray)
    }: _*)

    _annotationTreeMap = annotationTrees.toMap
    _annotationTypeMap = annotationTypes.toMap
  }

  private var _annotationMap: AnnotationMap = _

  private var _annotationTreeMap: Map[String, Array[Tree]] = _
  private var _annotationTypeMap: Map[String, Array[Tree]] = _

  def modifiers(implicit c: Context): c.universe.Modifiers = _modifiers.asInstanceOf[c.universe.Modifiers]

  def annotationMap(implicit c: Context): ListMap[String, Array[Either[Any, c.universe.Tree]]] =
    _annotationMap.asInstanceOf[ListMap[String, Array[Either[Any, c.universe.Tree]]]]

  def annotation(name: String)(implicit c: Context): Array[Either[Any, c.universe.Tree]] =
    _annotationMap.getOrElse(name, abort"缺少“$name”注解").asInstanceOf[Array[Either[Any, c.universe.Tree]]]

  def annotation(name: String, default: Array[Any])(implicit c: Context): Array[Either[Any, c.universe.Tree]] =
    // Wrapping the default in Left gives it the same shape as parsed arguments.
    _annotationMap.getOrElse(name, default.map(Left(_): Either[Any, Tree])).asInstanceOf[Array[Either[Any, c.universe.Tree]]]

  def annotationArgument(name: String, index: Int)(implicit c: Context): c.universe.Tree =
    // The index must be within the annotation's argument count.
    _annotationTreeMap.getOrElse(name, abort"缺少“$name”注解")(index).asInstanceOf[c.universe.Tree]

  def annotationTypeArgument(name: String, index: Int)(implicit c: Context): c.universe.Tree =
    _annotationTypeMap.getOrElse(name, abort"缺少“$name”注解")(index).asInstanceOf[c.universe.Tree]
}

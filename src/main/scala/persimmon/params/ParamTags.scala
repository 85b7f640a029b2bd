/*
 * Turns a map of named arguments into a parameter descriptor, with the descriptor kind picked by
 * the implicit tag for the Scala type being described. Each tag reads keys such as summary,
 * description, check, defaultValue, precision and trigger through the private paramArgs helper,
 * which returns a given fallback or None when a key is absent. The map and array tags wrap an
 * element tag and call it with a fresh map holding only the outer summary and description.
 */
package persimmon.params

import java.util.Date
import scala.concurrent.duration.FiniteDuration
import scala.language.dynamics

trait ParamTags {
  import TimeUnit._

  /**
   * Unlike the other predefined tags, this one reads no check, so a check entry in the map is
   * ignored.
   */
  implicit val booleanParamTag: PredefinedParamTag[Boolean] = new PredefinedParamTag[Boolean] {
    override def param(implicit argMap: Map[String, Any]): BoolParam =
      BoolParam(paramArgs.summary(""), paramArgs.description(""), paramArgs.defaultValue)
  }

  implicit val intParamTag: PredefinedParamTag[Int] = new PredefinedParamTag[Int] {

    override def param(implicit argMap: Map[String, Any]): IntParam =
      IntParam(
          paramArgs.summary(""),
          paramArgs.description(""),
          paramArgs.check,
          paramArgs.defaultValue
      )
  }

  implicit val doubleParamTag: PredefinedParamTag[Double] = new PredefinedParamTag[Double] {
    override def param(implicit argMap: Map[String, Any]): FloatParam =
      FloatParam(
          paramArgs.summary(""),
          paramArgs.description(""),
          paramArgs.check,
          paramArgs.defaultValue
      )
  }

  implicit val stringParamTag: PredefinedParamTag[String] = new PredefinedParamTag[String] {
    override def param(implicit argMap: Map[String, Any]): TextParam =
      TextParam(
          paramArgs.summary(""),
          paramArgs.description(""),
          paramArgs.check,
          paramArgs.defaultValue
      )
  }

  implicit val timeParamTag: PredefinedParamTag[Date] = new PredefinedParamTag[Date] {

    // A missing precision key falls back to day from TimeUnit; a present value is cast to the
    // expected unit type without a runtime check.
    override def param(implicit argMap: Map[String, Any]): TimeParam =
      TimeParam(
          paramArgs.summary(""),
          paramArgs.description(""),
          paramArgs.precision.getOrElse(day),
          paramArgs.check,
          paramArgs.defaultValue
      )
  }

  /**
   * Same shape as the date tag, but a missing precision defaults to hour.
   */
  implicit val durationParamTag: PredefinedParamTag[FiniteDuration] = new PredefinedParamTag[FiniteDuration] {
    override def param(implicit argMap: Map[String, Any]): DurationParam =
      DurationParam(
          paramArgs.summary(""),
          paramArgs.description(""),
          paramArgs.precision.getOrElse(hour),
          paramArgs.check,
          paramArgs.defaultValue
      )
  }

  /**
   * A missing trigger becomes null. The tag is typed as a plain ParamTag, so arrayParamTag, which
   * asks for a PredefinedParamTag, cannot use it as an element tag.
   */
  implicit val selectorParamTag: ParamTag[String] = new ParamTag[String] {
    override def param(implicit argMap: Map[String, Any]): EnumParam =
      EnumParam(
          argMap.getOrElse("summary", "").asInstanceOf[String],
          argMap.getOrElse("description", "").asInstanceOf[String],
          paramArgs.trigger(null),
          paramArgs.defaultValue
      )
  }

  /**
   * Same as the plain selector but marked optional, for Option[String] fields.
   */
  implicit val selectorOptionParamTag: PredefinedParamTag[Option[String]] = new PredefinedParamTag[Option[String]] {
    override def param(implicit argMap: Map[String, Any]): EnumParam =
      EnumParam(
          argMap.getOrElse("summary", "").asInstanceOf[String],
          argMap.getOrElse("description", "").asInstanceOf[String],
          paramArgs.trigger(null),
          paramArgs.defaultValue,
          Qualifier.optional
      )
  }

  /**
   * Same as the plain selector but marked repeated, for Array[String] fields.
   */
  implicit val selectorArrayParamTag: PredefinedParamTag[Array[String]] = new PredefinedParamTag[Array[String]] {
    override def param(implicit argMap: Map[String, Any]): EnumParam =
      EnumParam(
          argMap.getOrElse("summary", "").asInstanceOf[String],
          argMap.getOrElse("description", "").asInstanceOf[String],
          paramArgs.trigger(null),
          paramArgs.defaultValue,
          Qualifier.repeated
      )
  }

  /**
   * check, defaultValue and trigger describe the map itself; the value param sees only summary and
   * description. Example: Map("summary" -> "Limits") gives a MapParam with summary Limits, empty
   * description, null trigger and check None, whose value param also has summary Limits.
   */
  implicit def mapParamTag(implicit tag: ParamTag[_]): PredefinedParamTag[_] = new PredefinedParamTag[Any] {
    override def param(implicit argMap: Map[String, Any]): MapParam = {
      MapParam(
          paramArgs.summary(""),
          paramArgs.description(""),
          paramArgs.trigger(null),
          tag.param(
              Map(
                  "summary"     -> paramArgs.summary(""),
                  "description" -> paramArgs.description("")
              )),
          paramArgs.check
      )
    }
  }

  /**
   * Like mapParamTag but with no trigger, and the element tag must be a PredefinedParamTag.
   */
  implicit def arrayParamTag(implicit tag: PredefinedParamTag[_]): PredefinedParamTag[_] =
    new PredefinedParamTag[Any] {
      override def param(implicit argMap: Map[String, Any]): ListParam = {
        ListParam(
            paramArgs.summary(""),
            paramArgs.description(""),
            tag.param(
                Map(
                    "summary"     -> paramArgs.summary(""),
                    "description" -> paramArgs.description("")
                )),
            paramArgs.check
        )
      }
    }

  // Dynamic lookup of named arguments: `paramArgs.x` yields an Option, `paramArgs.x(default)` a value
  private object paramArgs extends Dynamic {
    /**
     * Field-style access such as paramArgs.check: a present key is cast to the caller's expected
     * type and an absent key gives None; the cast is erased, so a mismatched value fails only
     * where it is used.
     */
    def selectDynamic[U](name: String)(implicit argMap: Map[String, Any]): Option[U] =
      argMap.get(name).map(_.asInstanceOf[U])

    /**
     * Call-style access such as paramArgs.summary(""): the argument is returned when the key is
     * absent, so an empty map gives "".
     */
    def applyDynamic[U](name: String)(o: U)(implicit argMap: Map[String, Any]): U =
      argMap.getOrElse(name, o).asInstanceOf[U]
  }
}

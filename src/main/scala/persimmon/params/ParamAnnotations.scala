package persimmon.params

import persimmon.utils.StringContextTemplate

import scala.util.Either

/**
  * 为了让Scala用户更容易地创建复杂Param对象而设计的注解
  */

/**
  * 附在ComplexParam属性上，表示这是一个枚举参数
  */
class parmEnum extends scala.annotation.StaticAnnotation

/**
 * This takes no arguments. As a StaticAnnotation it stays in Scala signature metadata, so Scala
 * reflection and macros can see it. The annotations below that extend plain Annotation are not
 * kept this way.
 */
class parm extends scala.annotation.StaticAnnotation

/**
  * 为parm提供类型提示
  * 类型中不会包含Option
  * 使用TYPE_* 来指定类型，"简单类型->TYPE_SIMP","字符串类型->TYPE_STR","表->TYPE_TABLE"等
  * 只有上述3种
  */
class typedParm extends scala.annotation.StaticAnnotation

/**
  * 无参注解，表示此参数是个枚举类型
  */
class enumParm extends scala.annotation.StaticAnnotation

/**
  * 无参注解，表示此参数是个自由对象，json类型，转换成 Map[String,Any]
  */
class parmObject extends scala.annotation.StaticAnnotation

/**
  * 针对 parmSlider,数字界限注解,若仅需单方向的界限,则另一方向用null表示
  * 可以使用 scala.util.Left 、Right 表示开闭界限
  * example : @bound(scala.util.Left(-1),scala.util.Right(1))
  */
class bound(lowerBound: Either[Double, Double], upperBound: Either[Double, Double] = null)
    extends scala.annotation.Annotation

/**
  * 针对具体实现的默认值
  * 可使用 ${a} 格式引用已定义的变量
  * 在注解中 只能使用简单数值计算,字符串仅允许使用已定义的变量
  */
class default(default: StringContextTemplate) extends scala.annotation.Annotation

/**
  * 对参数的约束，满足条件的认为是合法，否则为不合法
  * 可使用 ${a} 格式引用已定义的变量
  * 在注解中 只能使用简单数值计算
  * 也可仅仅给一个字符串，但不可以静态检测
  */
class check(check: StringContextTemplate) extends scala.annotation.Annotation

/**
  * @param function 每当参数变更时的服务器响应名
  */
class trigger(function: StringContextTemplate) extends scala.annotation.Annotation

/**
  * 浮点数精确度注解
  * 仅对parmSlider 有效，其余情况禁止使用
  */
class precision(precision: Any) extends scala.annotation.Annotation

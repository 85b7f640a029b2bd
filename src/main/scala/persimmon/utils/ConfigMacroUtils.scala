/*
 * Macro annotation implementations that rewrite annotated definitions so their values come from a
 * configuration. Annotated vals get a body that reads a config entry named after the val, and
 * enumerations and classes get an implicit ConfigableTag that builds a value from a ConfigValue.
 * The public entry points pass a boolean mode to one of two private helpers. Each implementation
 * creates an anonymous context subclass whose constructor body runs the expansion and stores the
 * tree in a local var, which is returned once construction ends.
 */
package persimmon.utils

import persimmon.macros.{ClassDefContext, Context, ValDefContext, EnumModuleContext, StringContextMacrosOps}

object ConfigMacroUtils {

  /** 根据默认值从配置文件生成配置变量,读取失败时使用默认值
    */
  def dconfImpl(c: Context)(annottees: c.Expr[Any]*): c.Expr[Any] = {
    // With false, a failed read falls back to the val's own right-hand side, so that right-hand
    // side must be present.
    confsInternalImpl(c, false)(annottees)
  }

  /** 从配置文件生成配置变量,必须能从配置中读取
    */
  def rconfImpl(c: Context)(annottees: c.Expr[Any]*): c.Expr[Any] = {
    confsInternalImpl(c, true)(annottees)
  }

  /** 从配置文件加载枚举选项
    */
  def enumConfImpl(cc: Context)(annottees: cc.Expr[Any]*): cc.Expr[Any] = {
    var result: cc.Expr[Any] = null
    // The anonymous body runs during construction, so result is set before it is returned below.
    new EnumModuleContext(cc) {
      import c.universe._
      init(annottees.asInstanceOf[Seq[c.Expr[Any]]])
      // The generated tag turns the config value's unwrapped form into a string and looks it up
      // with withName.
      result = enumDef(body = postBody(
        q"""implicit val configableTag = new persimmon.utils.ConfigableTag[Value] {
        def apply(configValue: com.typesafe.config.ConfigValue) =
          withName(configValue.unwrapped.toString)
      }""")).asInstanceOf[cc.Expr[Any]]
    }
    result
  }

  /** 初始化配置组件,按配置中的 type 动态加载实现类
    */
  def dinitConfImpl(c: Context)(annottees: c.Expr[Any]*): c.Expr[Any] = {
    initConfsInternalImpl(c, true)(annottees)
  }

  /** 初始化配置组件,直接实例化被注解的类
    */
  def initConfImpl(c: Context)(annottees: c.Expr[Any]*): c.Expr[Any] = {
    initConfsInternalImpl(c, false)(annottees)
  }

  private def confsInternalImpl(cc: Context, isRestricted: Boolean)(
      annottees: Seq[cc.Expr[Any]]): cc.Expr[Any] = {
    var result: cc.Expr[Any] = null
    new ValDefContext(cc) {
      import c.universe._
      init(annottees.asInstanceOf[Seq[c.Expr[Any]]])
      // Only the fallback mode needs a default, because a failed read evaluates it.
      if (!isRestricted && rhs.isEmpty)
        abort"默认配置必须有默认值"

      // With no declared type, the type comes from typechecking the right-hand side; for a literal
      // such as 5, ConstantType is widened to Int so the read is not typed as the literal's
      // singleton type.
      val mtpt: Tree = if (tpt.isEmpty) {
        q"x: ${c.typecheck(rhs).tpe match {
          case ConstantType(t) => t.tpe
          case t               => t
        }}" match { case q"x: $tpt" => tpt }
      } else tpt

      private def getConfig(name: String, t: Tree, rhs: Tree): Tree =
        // In restricted mode a failed read propagates, while the other mode wraps it in Try and
        // uses rhs.
        if (isRestricted) q"""persimmon.utils.ConfigUtils.getConfig[$t](
        persimmon.utils.ConfigUtils.config, getClass, $name)"""
        else
          q"""scala.util.Try(persimmon.utils.ConfigUtils.getConfig[$t](persimmon.utils.ConfigUtils.config, getClass, $name)).getOrElse($rhs)"""

      // A val declared without a default is abstract (DEFERRED); the expanded val has a body.
      _modifiers = Modifiers((_modifiers.flags.asInstanceOf[Long] & ~Flag.DEFERRED.asInstanceOf[Long]).asInstanceOf[FlagSet],
        _modifiers.privateWithin, _modifiers.annotations)
      // The config key is the val's name.
      result = cc.Expr[Any](valDef(rhs = getConfig(termName.toString, mtpt, rhs)).asInstanceOf[cc.Tree])
    }
    result
  }

  private def initConfsInternalImpl(cc: Context, isDynamic: Boolean)(
      annottees: Seq[cc.Expr[Any]]): cc.Expr[Any] = {
    var result: cc.Expr[Any] = null
    new ClassDefContext(cc) {
      import c.universe._
      init(annottees.asInstanceOf[Seq[c.Expr[Any]]])

      // Every "%" in the configured type is replaced by this prefix, so "%Impl" with base "a.b"
      // loads "a.b.Impl".
      val packageName = annotationMap.get("base") match {
        // A single string argument named base sets the prefix, with a dot appended.
        case Some(Array(Left(name))) => q"${name + "."}"
        // Otherwise the prefix is the annotated class's package name plus a dot.
        case _                       => q"classOf[$typeName].getPackage.getName + ${"."}"
      }

      result = {
        // Emits the class, now also extending ConfigInitializable, plus a companion object whose
        // tag builds the instance and calls initialize with the parsed config.
        val apis = List(
          classDef(postParent(
            q"x: persimmon.utils.ConfigInitializable" match { case q"x: $tpt" => tpt })),
          q"""object ${termName} {
        implicit val configableTag = new persimmon.utils.ConfigableTag[$typeName] {
          override def apply(configValue: com.typesafe.config.ConfigValue) = {
            val config = com.typesafe.config.ConfigFactory.parseString(configValue.render)
            val component = ${if (isDynamic)
          q"Class.forName(config.getString(${"type"}).replace(${"%"}, $packageName)).newInstance"
        else q"new $typeName"}.asInstanceOf[$typeName]
            component.initialize(config)
            component
          }
        }
      }"""
        )
        // Both definitions are returned together as one block.
        cc.Expr[Any](q"{ ..$apis }".asInstanceOf[cc.Tree])
      }
    }
    result
  }

}

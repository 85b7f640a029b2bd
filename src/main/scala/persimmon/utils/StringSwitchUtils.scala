/*
 * Compile-time macro that rewrites a string `match` in an annotated val or def body into nested
 * `@switch` matches. It first switches on the string's length, then on one character position at a
 * time, choosing the position that best splits the remaining candidates. Once one candidate is
 * left, it is confirmed by comparing its remaining characters or the whole string. The selector is
 * evaluated once, and a wildcard case becomes the fallback at every level, or a `MatchError` is
 * thrown if there is none. Guards and non-literal patterns abort compilation.
 */
package persimmon.utils

import scala.collection.mutable
import scala.reflect.macros.blackbox.Context

object StringSwitchUtils {
  def switchStringImpl(c: Context)(annottees: c.Expr[Any]*): c.Expr[Any] = {
    import c.universe._

    /** 进行具体的优化工作 */
    def optimize(rhs: Tree): Tree = {
      rhs match {
        case Match(selector, cases) =>
          // Evaluates the selector once into a fresh name, so no name of a case body is captured.
          val text = TermName(c.freshName("text"))
          val prefix = Array(
            q"import annotation.switch",
            q"val $text = $selector"
          )
          val branches      = mutable.ArrayBuffer[(String, Tree)]()
          // Set from the wildcard case while the cases are read below; that loop runs before
          // `split` and `withDefault` build any tree, so every generated level sees it.
          var defaultBranch = Option.empty[Tree]

          /** 给优化后的CaseDef添加上默认的分支 */
          def withDefault(cases: Traversable[CaseDef]): List[CaseDef] = {
            defaultBranch match {
              case Some(tree) =>
                // The wildcard is appended after all character or length cases, so it only catches
                // values that no specific case matched.
                cases.toList.++(List(CaseDef(Ident(TermName("_")), EmptyTree, tree)))
              case None =>
                cases.toList.++(List(CaseDef(Ident(TermName("_")), EmptyTree, q"throw new MatchError($text)")))
            }
          }

          /** 对一组字符串进行选择分支优化 */
          def split(conditionAndBody: Array[(String, Tree)], flags: Array[Boolean]): Tree = {
            // With several candidates, picks among unchecked positions the one whose most frequent
            // character is rarest; ties keep the earlier position. Example: for "cat", "car" and
            // "dog", position 0 has a largest group of 2 (c), while position 2 has t, r and g once
            // each, so position 2 is chosen.
            if (conditionAndBody.length != 1) {
              // 剩余多个待选字符串
              var minIndex    = -1
              var minCount    = Int.MaxValue
              val counts      = mutable.HashMap[Char, Int]()
              val indexToEach = flags.indices.filterNot(flags)
              for (index <- indexToEach) {
                counts.clear()
                for ((condition, _) <- conditionAndBody) {
                  counts.update(condition(index), counts.getOrElse(condition(index), 0) + 1)
                }
                val maxCount = counts.values.max
                if (maxCount < minCount) {
                  minIndex = index
                  minCount = maxCount
                }
              }
              // Each sibling group recurses with this copy, so marking a position checked never
              // leaks between branches.
              val newFlags = flags.clone()
              newFlags(minIndex) = true
              val groupedBranches = conditionAndBody.groupBy(_._1(minIndex))
              // The quasiquote only supplies an `@switch`-annotated selector on the chosen
              // character; its placeholder case is discarded.
              q"($text(${minIndex}): @switch) match { case _ => }" match {
                case Match(selector, _) =>
                  Match(
                    selector,
                    withDefault(
                      cases = groupedBranches.map {
                        case (char, conditionAndBody) =>
                          CaseDef(
                            pat = Literal(Constant(char)),
                            guard = EmptyTree,
                            body = split(conditionAndBody, newFlags))
                      }
                    )
                  )
              }
            } else {
              // 只剩一个待选字符串，比较两者是否相等即可
              val condition = conditionAndBody(0)._1
              val body      = conditionAndBody(0)._2
              // Positions left here were never fixed by an enclosing switch; if none remain, the
              // path taken already pins the whole string.
              val remain    = flags.indices.filterNot(flags).toArray // 还需比较的字符位
              if (remain.length == 0) {
                body // 没有剩余需要比较的条件，直接返回
              } else {
                // Up to 7 leftover positions are compared character by character with `&&`; 8 or
                // more use whole-string `equals`.
                val conditionExpr = if (remain.length < 8) {
                  // 对剩余项目不多的字符串直接进行单个字符的判断
                  var condition1: Tree = q"$text(${remain(0)}) == ${condition(remain(0))}"
                  for (rem <- remain.takeRight(remain.length - 1)) {
                    condition1 = q"$condition1 && $text(${rem}) == ${condition(rem)}"
                  }
                  condition1
                } else {
                  q"$text.equals($condition)" // 对剩余项目较多的字符串整体判断
                }
                defaultBranch match {
                  case Some(defaultBranch) => q"if ($conditionExpr) $body else $defaultBranch"
                  case None                => q"if ($conditionExpr) $body else throw new MatchError($text)"
                }
              }
            }
          }

          // 读取所有匹配项，暂时不支持守卫
          cases.foreach {
            case CaseDef(pat, guard, body) =>
              if (!guard.isEmpty) {
                c.abort(c.enclosingPosition, "字符串选择优化不支持卫兵")
              }
              pat match {
                case Literal(Constant(condition: String)) => branches += ((condition, body))
                case Ident(TermName("_"))                 => defaultBranch = Some(body)
                case _                                    => c.abort(c.enclosingPosition, "字符串选择优化只支持字符串常量")
              }
          }
          // 按字符串长度分成不同组别
          val groupedBranches = branches.toArray.groupBy(_._1.length)
          val body = q"($text.length: @switch) match { case _ => }" match {
            case Match(selector, _) =>
              Match(
                selector,
                withDefault(
                  groupedBranches.map {
                    case (textLength, conditionAndBody) =>
                      CaseDef(
                        pat = Literal(Constant(textLength)),
                        guard = EmptyTree,
                        body = split(conditionAndBody, Array.ofDim[Boolean](textLength))
                      )
                  }
                )
              )
          }
          // The import of `switch` comes first so the `@switch` annotations in `body` resolve.
          q"{${prefix(0)};${prefix(1)};$body}"
        case _ => c.abort(c.enclosingPosition, "字符串选择优化只支持Match语句")
      }
    }

    // 只能用于普通类型的val和def
    annottees.map(_.tree).toList match {
      case (ValDef(mods, name, tpt, rhs)) :: Nil =>
        c.Expr(ValDef(mods, name, tpt, optimize(rhs)))
      case DefDef(mods, name, tparams, vparamss, tpt, rhs) :: Nil =>
        c.Expr(DefDef(mods, name, tparams, vparamss, tpt, optimize(rhs)))
    }
  }
}

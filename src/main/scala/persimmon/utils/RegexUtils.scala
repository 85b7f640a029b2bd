/*
 * Reads a compiled java.util.regex.Pattern's private node graph through reflection. The JDK fields
 * are opened once, when the object loads. Raw nodes are then wrapped in Node, Start and Branch
 * views whose fields are read lazily. regexRoot is the entry point, and callers walk onward
 * through next.
 */
package persimmon.utils

import scala.util.matching.Regex

object RegexUtils {
  import java.util.regex.Pattern

  private val rootField: java.lang.reflect.Field = {
    val rf = classOf[Pattern].getDeclaredField("root")
    rf.setAccessible(true)
    rf
  }

  private val nodeClass = Class.forName("java.util.regex.Pattern$Node")
  private val startNodeClass = Class.forName("java.util.regex.Pattern$Start")
  private val branchNodeClass = Class.forName("java.util.regex.Pattern$Branch")

  private val nextField = {
    val f = nodeClass.getDeclaredField("next")
    f.setAccessible(true)
    f
  }

  private val branchAtomsField = {
    val f = branchNodeClass.getDeclaredField("atoms")
    f.setAccessible(true)
    f
  }

  def regexRoot(regex: Regex): Start = new Start(rootField.get(regex.pattern))

  // reflective view of a java.util.regex.Pattern node
  class Node(node: Object) {
    lazy val next: Object = nextField.get(node)
  }

  class Start(node: Object) extends Node(node) {
  }

  class Branch(node: Object) extends Node(node) {
    lazy val atoms: Array[Object] = branchAtomsField.get(node).asInstanceOf[Array[Object]]
  }

  def main(args: Array[String]): Unit = {
    val regex = "婚姻法|合同法|啥么鬼法|婚婚法|婚A法|婚B法|婚C法|D婚法|E婚法|婚F法|G婚法|婚H法|I婚法|婚J法|K婚法|婚L法|M婚法|婚N法".r
    val root = regexRoot(regex)

    // This wraps root.next as a Branch without checking its class, so it expects the pattern's top
    // level to be an alternation.
    println(new Branch(root.next).atoms.mkString(","))
  }
}

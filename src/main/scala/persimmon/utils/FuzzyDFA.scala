/*
 * Builds a one-edit Levenshtein automaton (transpositions counted) for a fixed word and indexes
 * its transitions into successor and predecessor lists. It marks states by reachability from state
 * 0, then prints each edge between marked states, labelling each target with its source's label
 * plus the edge character.
 */
package persimmon.utils

import org.apache.lucene.util.automaton.{Automaton, LevenshteinAutomata}
import persimmon.collections.CollectionMap
import scala.collection.mutable

object FuzzyDFA {
  def main(args: Array[String]) {
    val automata = new LevenshteinAutomata("这是什么鬼", true)
    val automaton: Automaton = automata.toAutomaton(1)
    val result = new mutable.LinkedHashMap[Int, Boolean]()
    val pred = new CollectionMap[Int, mutable.ArrayBuffer[Int]]
    val succ = new CollectionMap[Int, mutable.ArrayBuffer[(Int, Option[Char])]]

    // Build successor and predecessor lists; ranges spanning several characters are labelled None
    automaton.getSortedTransitions.foreach { transitions =>
      transitions.foreach { transition =>
        succ.collection(transition.source) += transition.dest -> {
          if (transition.min == transition.max) {
            Some(transition.min.toChar)
          } else {
            None
          }
        }
        pred.collection(transition.dest) += transition.source
      }
    }

    // Marks whether a state is reachable from the start state
    def check(index: Int): Boolean = {
      if(result.getOrElse(index, false)) {
        true
      } else {
        val flag = pred.get(index) match {
          case Some(preds) => preds.map(check).reduce(_ || _)
          case None =>
            // The return leaves check itself, so a state with no predecessors other than 0 yields
            // false without being recorded in result.
            if (index != 0) return false
            true
        }
        // The flag is recorded before successors are visited, and an existing entry is kept.
        result.getOrElseUpdate(index, flag)
        succ.get(index).foreach(_.foreach(x => check(x._1)))
        flag
      }
    }
    check(0)

    // LinkedHashMap keeps insertion order, so states come out in the order check first recorded
    // them.
    val resultArray = result.toSeq.filter(_._2).map(_._1).toArray
    val reachableSucc = resultArray.flatMap { p =>
      succ.get(p).map { arr =>
        p -> arr.filter(x => result(x._1)).distinct.toArray
      }.toSeq
    }

    val stateString = Array.ofDim[String](automaton.getNumStates)
    stateString(0) = ""

    reachableSucc.foreach {
      case (pred0, succs) => succs.foreach {
        case (succ0, charOption) =>
          // For example, an edge '这' from state 0 gives its target the label "这", and a later edge
          // into the same state overwrites that label.
          stateString(succ0) = stateString(pred0) + charOption.getOrElse('*')
          println(s"${pred0}（${stateString(pred0)}） => （${succ0}（${stateString(succ0)}））")
      }
    }
  }
}

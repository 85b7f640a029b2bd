package persimmon.utils

import java.io.Writer
import java.util.regex.Pattern

import persimmon.ios.IoUtils
import spray.json.DefaultJsonProtocol._
import spray.json._

import scala.annotation.tailrec
import scala.collection.immutable.{IntMap, ListMap}
import scala.collection.mutable
import scala.reflect.classTag

/**
  * 关键词匹配确定有限状态自动机（即DFA，Deterministic Finite Automaton）
  *
  * 本文件包含了多种关键词搜索方式的实现，以及DFA的相关操作
  */
object KeywordDFA {
  case class DFAEntry(id: Int, debugString: String, isEnd: Boolean, transitions: Array[(Char, Int)], wordIndex: Int, characterIndex: Int)

  def compile(keywords: Array[String], lram: Boolean = false): Array[DFAEntry] = {
    val trie = new BiTrie(0, "", false, false, -1, -1)
    trie.add(keywords)
    trie.compile(lram)
  }

  def compileTrie(keywords: Array[String]): Array[DFAEntry] = {
    val trie = new BiTrie(0, "", false, false, -1, -1)
    trie.add(keywords)
    trie.compileTrie
  }

  trait Matcher {
    def matchFinding(text: CharSequence, context: MatchContext): Unit
  }

  trait MatchContext {
    def matchFinded(text: String, start: Int, end: Int): Boolean
  }

  trait FailableMatchContext extends MatchContext {
    def matchFailed: Unit
  }

  class ReplaceContext(matcher: Matcher, replaceFirst: Boolean = false) extends MatchContext {
    private var text: CharSequence = _
    private val buffer: StringBuilder = new StringBuilder
    private var lastIndex: Int = 0
    private var lastMatch: Option[(String, Int, Int)] = _

    def replace(text: CharSequence): String = {
      this.text = text
      this.buffer.clear()
      this.lastIndex = 0
      this.lastMatch = None
      matcher.matchFinding(text, this)
      if (!replaceFirst || lastIndex == 0) {
        //替换全部，或尚未替换过时，写入最后暂存的匹配
        lastMatch.foreach {
          case (keyword, start, end) =>
            buffer.append(text.subSequence(lastIndex, start))
            buffer.append(keyword)
            lastIndex = end
        }
      }
      buffer.append(text.subSequence(lastIndex, text.length))
      buffer.toString()
    }

    override def matchFinded(keyword: String, start: Int, end: Int): Boolean = {
      lastMatch match {
        case Some((keyword0, start0, end0)) =>
          if (start < end0) {
            lastMatch = Some(keyword, start, end)
            false
          } else {
            buffer.append(text.subSequence(lastIndex, start0))
            buffer.append(keyword0)
            lastIndex = end0
            lastMatch = Some(keyword, start, end)
            replaceFirst
          }
        case None =>
          lastMatch = Some(keyword, start, end)
          false
      }
    }
  }

  class LocallyReplaceContext(matcher: Matcher, replaceFirst: Boolean = false) extends MatchContext {
    private var text: mutable.StringBuilder = _

    def replace(text: mutable.StringBuilder): Unit = {
      this.text = text
      matcher.matchFinding(text, this)
    }

    override def matchFinded(keyword: String, start: Int, end: Int): Boolean = {
      for (i <- keyword.indices) {
        text(start + i) = keyword(i)
      }
      replaceFirst
    }
  }

  //转义为可放入Java字符或字符串字面量及行注释中的文本
  private def javaLiteral(s: String): String = {
    val sb = new StringBuilder
    s.foreach {
      case '\\' => sb.append("\\\\")
      case '"' => sb.append("\\\"")
      case '\'' => sb.append("\\'")
      case '\n' => sb.append("\\n")
      case '\r' => sb.append("\\r")
      case '\t' => sb.append("\\t")
      case c if c < ' ' => sb.append("\\" + "%03o".format(c.toInt))
      case c => sb.append(c)
    }
    sb.toString
  }

  def janino(entries: Array[DFAEntry],
             keywordMapping: String => String = identity,
             ignoreZero: Boolean = false,
             lram: Boolean = false): Matcher = {

    /**
      * 此函数将DFA编译为java代码，并最终生成一个Java类
      */
    import org.codehaus.janino.ClassBodyEvaluator

    val evaluator = new ClassBodyEvaluator
    evaluator.setParentClassLoader(Thread.currentThread().getContextClassLoader)
    evaluator.setClassName("persimmon.utils.WellCompiledDFA")
    evaluator.setDefaultImports(Array("java.lang.String"))
    evaluator.setImplementedTypes(Array[Class[_]](classOf[Matcher]))
    //每个DFA状态生成一个DFAState匿名类
    val stateCodes = entries.map {
      case DFAEntry(id, debugString, _, transitions, _, _) =>
        val cases = transitions.map {
          case (char, nextId) =>
            val entry = entries(nextId)
            val charCode = javaLiteral(char.toString)
            if (entry.isEnd)
              s"""case '$charCode': result.state = states[$nextId]; result.text = "${javaLiteral(keywordMapping(entry.debugString))}"; result.length = ${entry.debugString.length}; break;"""
            else
              s"case '$charCode': result.state = states[$nextId]; result.text = null; break;"
        }.mkString("\n\t\t\t")
        strip"""new DFAState() {// 状态：$id, ${javaLiteral(debugString)}
					|	public void nextChar(char next, DFAResult result) {
					|		switch(next) {
					|			$cases
					|			${if (ignoreZero) s"case '\\u0000': result.text = null; break;" else ""}
					|			default: ${if (lram && id != 0) "states[0].nextChar(next, result); break;" else "result.state = states[0]; result.text = null; break;"}
					|		}
					|	}
					|}"""
    }.mkString(",")
    evaluator.cook(strip"""
			|static final class DFAResult {
			|	public DFAState state;
			|	public String text;
			|	public int length;
			|}
			|static interface DFAState {
			|	void nextChar(char next, DFAResult result);
			|}
			|private static int findStart(CharSequence text, int currentIndex, int count) {
			|	int start = currentIndex + 1;
			|	while (count > 0) {
			|		if (text.charAt(--start) != '\u0000')
			|			count--;
			|	}
			|	return start;
			|}
			|private DFAState[] states = new DFAState[] {$stateCodes};
			|public void matchFinding(CharSequence text, MatchContext context) {
			|	DFAResult result = new DFAResult();
			|	result.state = states[0];
			|	for (int currentIndex = 0; currentIndex < text.length(); currentIndex++) {
			|		result.state.nextChar(text.charAt(currentIndex), result);
			|		if (result.text != null) {
			|			if (context.matchFinded(result.text, ${if (ignoreZero) "findStart(text, currentIndex, result.length)" else "currentIndex - result.length + 1"}, currentIndex + 1))
			|				return;
			|		}
			|	}
			|}
		""")
    evaluator.getClazz.newInstance().asInstanceOf[Matcher]
  }

  def janinoTrie(entries: Array[DFAEntry],
                 keywordMapping: String => String = identity,
                 ignoreZero: Boolean = false): Matcher = {

    /**
      * 此函数将DFA编译为java代码，并最终生成一个Java类
      */
    import org.codehaus.janino.ClassBodyEvaluator

    val evaluator = new ClassBodyEvaluator
    evaluator.setParentClassLoader(Thread.currentThread().getContextClassLoader)
    evaluator.setClassName("persimmon.utils.WellCompiledDFA")
    evaluator.setImplementedTypes(Array[Class[_]](classOf[Matcher]))
    //每个DFA状态生成一个DFAState匿名类
    val stateCodes = entries.map {
      case DFAEntry(id, debugString, _, transitions, _, _) =>
        val cases = transitions.map {
          case (char, nextId) =>
            val entry = entries(nextId)
            val charCode = javaLiteral(char.toString)
            if (entry.isEnd)
              s"""case '$charCode': result.state = states[$nextId]; result.text = "${javaLiteral(keywordMapping(entry.debugString))}"; result.length = ${entry.debugString.length}; break;"""
            else
              s"case '$charCode': result.state = states[$nextId]; result.text = null; break;"
        }.mkString("\n\t\t\t")
        strip"""new DFAState() {// 状态：$id, ${javaLiteral(debugString)}
					|	public void nextChar(char next, DFAResult result) {
					|		switch(next) {
					|			$cases
					|			${if (ignoreZero) s"case '\\u0000': result.text = null; break;" else ""}
					|			default:
					|				result.state = null;
					|		}
					|	}
					|}"""
    }.mkString(",")
    evaluator.cook(strip"""
			|static final class DFAResult {
			|	public DFAState state;
			|	public String text;
			|	public int length;
			|}
			|static interface DFAState {
			|	void nextChar(char next, DFAResult result);
			|}
			|private static int findStart(CharSequence text, int currentIndex, int count) {
			|	int start = currentIndex + 1;
			|	while (count > 0) {
			|		if (text.charAt(--start) != '\u0000')
			|			count--;
			|	}
			|	return start;
			|}
			|private DFAState[] states = new DFAState[] {$stateCodes};
			|public void matchFinding(CharSequence text, MatchContext context) {
			|	DFAResult result = new DFAResult();
			|	result.state = states[0];
			|	for (int currentIndex = 0; currentIndex < text.length(); currentIndex++) {
			|		result.state.nextChar(text.charAt(currentIndex), result);
			|		if (result.state == null) {
			|			if (context instanceof FailableMatchContext)
			|				((FailableMatchContext)context).matchFailed();
			|			return;
			|		}
			|		if (result.text != null) {
						context.matchFinded(result.text, ${if (ignoreZero) "findStart(text, currentIndex, result.length)" else "currentIndex - result.length + 1"}, currentIndex + 1);
						return;
			|		}
			|	}
			|	if (context instanceof FailableMatchContext)
			|		((FailableMatchContext)context).matchFailed();
			|}
		""")
    evaluator.getClazz.newInstance().asInstanceOf[Matcher]
  }

  def mapBased(entries: Array[DFAEntry], keywordMapping: String => String = identity, ignoreZero: Boolean = false, lram: Boolean = false): Matcher = {
    //基于IntMap构建的DFA
    case class MapBasedState(text: String, length: Int, var transitions: IntMap[MapBasedState])

    val states: Array[MapBasedState] = entries.map {
      case DFAEntry(_, keyword, isEnd, _, _, _) =>
        MapBasedState(if (isEnd) keywordMapping(keyword) else null, keyword.length, null)
    }
    entries.foreach {
      case DFAEntry(id, _, _, transitions, _, _) =>
        val mapped = transitions.map { case (char, nextId) => char.toInt -> states(nextId) }
        states(id).transitions = if (ignoreZero) IntMap((0, states(id)) +: mapped: _*) else IntMap(mapped: _*)
    }
    new Matcher {
      //向前跳过空字符，计算匹配的起始下标
      private def findStart(index: Int, count: Int, text: CharSequence): Int = {
        var remain = count
        var start = index + 1
        while (remain > 0) {
          start -= 1
          if (text.charAt(start) != '\u0000')
            remain -= 1
        }
        start
      }

      override def matchFinding(text: CharSequence, context: MatchContext): Unit = {
        var currentState = states(0)
        var i = 0
        while (i < text.length()) {
          val nextChar = text.charAt(i)
          currentState.transitions.get(nextChar) match {
            case Some(state) =>
              if (state.text != null) {
                if (!ignoreZero || nextChar != '\u0000') {
                  if (context.matchFinded(state.text, if (ignoreZero) findStart(i, state.length, text) else i - state.length + 1, i + 1)) {
                    return
                  }
                }
              }
              currentState = state
            case None =>
              if (lram) {
                states(0).transitions.get(nextChar) match {
                  case Some(state) =>
                    if (state.text != null) {
                      if (!ignoreZero || nextChar != '\u0000') {
                        if (context.matchFinded(state.text, if (ignoreZero) findStart(i, state.length, text) else i - state.length + 1, i + 1)) {
                          return
                        }
                      }
                    }
                    currentState = state
                  case None =>
                    currentState = states(0)
                }
              } else {
                currentState = states(0)
              }
          }
          i += 1
        }
      }
    }
  }

  def mapBasedTrie(entries: Array[DFAEntry], keywordMapping: String => String = identity, ignoreZero: Boolean = false): Matcher = {
    //基于IntMap构建的DFA
    case class MapBasedState(text: String, length: Int, var transitions: IntMap[MapBasedState])

    val states: Array[MapBasedState] = entries.map {
      case DFAEntry(_, keyword, isEnd, _, _, _) =>
        MapBasedState(if (isEnd) keywordMapping(keyword) else null, keyword.length, null)
    }
    entries.foreach {
      case DFAEntry(id, _, _, transitions, _, _) =>
        val mapped = transitions.map { case (char, nextId) => char.toInt -> states(nextId) }
        states(id).transitions = if (ignoreZero) IntMap((0, states(id)) +: mapped: _*) else IntMap(mapped: _*)
    }
    new Matcher {
      //向前跳过空字符，计算匹配的起始下标
      private def findStart(index: Int, count: Int, text: CharSequence): Int = {
        var remain = count
        var start = index + 1
        while (remain > 0) {
          start -= 1
          if (text.charAt(start) != '\u0000')
            remain -= 1
        }
        start
      }

      override def matchFinding(text: CharSequence, context: MatchContext): Unit = {
        var currentState = states(0)
        var i = 0
        var stop = false
        while (i < text.length() && !stop) {
          val nextChar = text.charAt(i)
          currentState.transitions.get(nextChar) match {
            case Some(state) =>
              if (state.text == null) {
                currentState = state
              } else {
                context.matchFinded(state.text, if (ignoreZero) findStart(i, state.length, text) else i - state.length + 1, i + 1)
                stop = true
              }
            case None =>
              context match {
                case fallback: FailableMatchContext =>
                  fallback.matchFailed
                case _ => ()
              }
              stop = true
          }
          i += 1
        }
        // The text ended before a keyword did
        if (!stop) context match {
          case fallback: FailableMatchContext =>
            fallback.matchFailed
          case _ => ()
        }
      }
    }
  }

  def regexBased(keywords: Array[String], keywordMapping: String => String = identity): Matcher = {
    /**
      * Java正则（依靠回溯法实现）
      */
    val regex = keywords.sortWith(_ > _).map(Pattern.quote).mkString("|").r

    new Matcher {
      override def matchFinding(text: CharSequence, context: MatchContext): Unit = {
        for (m <- regex.findAllMatchIn(text)) {
          if (context.matchFinded(keywordMapping(m.toString()), m.start, m.end)) {
            return
          }
        }
      }
    }
  }

  def regexBasedTrie(keywords: Array[String], keywordMapping: String => String = identity): Matcher = {
    val regex = ("(?s)(" + keywords.sortWith(_ > _).map(Pattern.quote).mkString("|") + ").*").r

    new Matcher {
      override def matchFinding(text: CharSequence, context: MatchContext): Unit = {
        val m = regex.pattern.matcher(text)
        if (m.matches()) {
          context.matchFinded(keywordMapping(m.group(1)), m.start(), m.start() + m.group(1).length)
        } else
          context match {
            case fallback: FailableMatchContext =>
              fallback.matchFailed
            case _ => ()
          }
      }
    }
  }

  def saveEntries(entries: Array[DFAEntry], path: String): Unit = {
    //保存字典数据
    IoUtils.useOut(path) {
      writer =>
        entries.foreach {
          case DFAEntry(id, debugString, isEnd, transitions, wordIndex, characterIndex) =>
            writer.println(s"$id $isEnd $wordIndex $characterIndex ${transitions.toSeq.map(x => s"${x._1.toInt}:${x._2}").mkString(",")} $debugString")
        }
    }
  }

  def loadEntries(path: String): Array[DFAEntry] = {
    //读取字典数据
    val buffer = new mutable.ArrayBuffer[DFAEntry]()
    IoUtils.useLines(path) {
      case line =>
        val id :: isEnd :: wordIndex :: characterIndex :: transitions :: debugString = line.split(" ", -1).toList
        buffer += DFAEntry(id.toInt, debugString.mkString(" "), isEnd.toBoolean, transitions.split(',').filter(_.nonEmpty).map {
          item =>
            val Array(char, nextId) = item.split(':')
            (char.toInt.toChar, nextId.toInt)
        }, wordIndex.toInt, characterIndex.toInt)
    }
    buffer.toArray
  }

  //以下是用于输出DFA成Echarts的json格式数据的代码
  case class EChartsVertex(name: String, x: Int, y: Int) extends Jsonable { override def sprayValue: JsValue = this.toJson }
  case class EChartsEdge(source: Int, target: Int) extends Jsonable { override def sprayValue: JsValue = this.toJson }
  case class EChartsGraph(title: String, vertices: Array[EChartsVertex], edges: Array[EChartsEdge]) extends Jsonable { override def sprayValue: JsValue = this.toJson }

  object EChartsVertex {
    implicit val jsonFormat: RootJsonFormat[EChartsVertex] = jsonFormat3(EChartsVertex.apply)
    implicit val structTag: SimpleStructTag[EChartsVertex] {
      val rootTag: Option[SimpleStructTag[_]]
      val fields: ListMap[String, SimpleStructField[_]]
    } = new SimpleStructTag[EChartsVertex]("", "", EChartsVertex(null, 0, 0))(classTag[EChartsVertex], jsonFormat) {
      override val rootTag: Option[SimpleStructTag[_]] = Some(this)
      override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
        "name" -> new SimpleStructField[String]("", ""),
        "x" -> new SimpleStructField[Int]("", ""),
        "y" -> new SimpleStructField[Int]("", ""))
    }
  }

  object EChartsEdge {
    implicit val jsonFormat: RootJsonFormat[EChartsEdge] = jsonFormat2(EChartsEdge.apply)
    implicit val structTag: SimpleStructTag[EChartsEdge] {
      val rootTag: Option[SimpleStructTag[_]]
      val fields: ListMap[String, SimpleStructField[_]]
    } = new SimpleStructTag[EChartsEdge]("", "", EChartsEdge(0, 0))(classTag[EChartsEdge], jsonFormat) {
      override val rootTag: Option[SimpleStructTag[_]] = Some(this)
      override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
        "source" -> new SimpleStructField[Int]("", ""),
        "target" -> new SimpleStructField[Int]("", ""))
    }
  }

  object EChartsGraph {
    implicit val jsonFormat: RootJsonFormat[EChartsGraph] = jsonFormat3(EChartsGraph.apply)
    implicit val structTag: SimpleStructTag[EChartsGraph] {
      val rootTag: Option[SimpleStructTag[_]]
      val fields: ListMap[String, SimpleStructField[_]]
    } = new SimpleStructTag[EChartsGraph]("", "", EChartsGraph(null, null, null))(classTag[EChartsGraph], jsonFormat) {
      override val rootTag: Option[SimpleStructTag[_]] = Some(this)
      override val fields: ListMap[String, SimpleStructField[_]] = ListMap(
        "title" -> new SimpleStructField[String]("", ""),
        "vertices" -> new SimpleStructField[Array[EChartsVertex]]("", ""),
        "edges" -> new SimpleStructField[Array[EChartsEdge]]("", ""))
    }
  }

  def saveECharts(title: String, entries: Array[DFAEntry], writer: Writer): Unit = {
    //输出echarts的json数据
    val sortedEntries = entries.sortBy(entry => (entry.wordIndex.toLong << 32) + entry.characterIndex)

    val vertices: Array[EChartsVertex] = sortedEntries.map {
      case DFAEntry(_, debugString, _, _, wordIndex, characterIndex) =>
        if (wordIndex < 0) {
          EChartsVertex("IDLE", 100, 100)
        } else {
          EChartsVertex(debugString, characterIndex * 300 + 400, wordIndex * 200 + 100)
        }
    }

    // Edges point at the positions of their vertices in the written array, not at the DFA ids
    val positions = sortedEntries.map(_.id).zipWithIndex.toMap
    val edges: Array[EChartsEdge] = sortedEntries.flatMap {
      case DFAEntry(id, _, _, transitions, _, _) =>
        transitions.map(x => EChartsEdge(positions(id), positions(x._2)))
    }

    val graph = EChartsGraph(title, vertices, edges)
    writer.write(graph.toJson.prettyPrint)
  }

  private class BiTrie(var id: Int, val text: String, var prefixEnd: Boolean,
                       val suffixEnd: Boolean, val wordIndex: Int, val characterIndex: Int) {
    //前缀
    private val prefix = new mutable.LongMap[BiTrie]()
    //后缀
    private val suffix = new mutable.LongMap[BiTrie]()
    //状态转移的缓存
    private val transition = new mutable.LongMap[BiTrie]()

    //添加关键词
    def add(texts: Array[String]): Unit = {
      for ((index, text) <- texts.indices.zip(texts))
        insertPrefix(text, index, 0)
    }

    def compile(lram: Boolean = false): Array[DFAEntry] = {

      //遍历整棵前缀树，广度优先遍历，找出后缀节点的后缀节点
      val buffer = new mutable.ArrayBuffer[BiTrie]() += this
      val queue = new mutable.Queue[BiTrie]()

      //将节点添加入缓冲并分配索引下标的函数
      def addTrie(trie: BiTrie): Unit = {
        trie.id = buffer.size
        buffer += trie
        queue += trie
      }

      //为前缀树根的直接子节点分配索引下标，并加入下一步待处理的队列之中
      prefix.foreach(x => addTrie(x._2))
      //开始循环处理
      while (queue.nonEmpty) {
        val trie = queue.dequeue()
        if (!lram) {
          //将根节点的转移缓存到当前节点上
          prefix.foreach {
            case (char, subtrie) =>
              trie.transition(char) = subtrie
          }
        }
        //查找后缀树上是否存在与当前前缀节点相对应的子树
        insertSuffix(trie.text, trie.text.length - 1, trie)
        trie.prefix.foreach {
          case (char, subtrie) =>
            //将当前前缀树的前缀节点转移缓存到当前节点上
            trie.transition(char) = subtrie
            //由于是广度优先遍历，当前队列里的节点都比将要处理的节点要浅
            //为保证较浅节点的数组下标分配更低，因此不改变遍历顺序
            addTrie(subtrie)
        }
      }
      //在遍历完前缀树上的所有节点之后，更新根的转移缓存
      prefix.foreach {
        case (char, subtrie) =>
          transition(char) = subtrie
      }
      //转换前缀树的节点数据为最终结果
      buffer.map {
        case trie => DFAEntry(trie.id, trie.text, trie.prefixEnd,
          trie.transition.toSeq.map(x => x._1.toInt.toChar -> x._2.id).toArray,
          trie.wordIndex, trie.characterIndex)
      }.toArray
    }

    def compileTrie: Array[DFAEntry] = {
      //广度优先遍历整棵前缀树
      val buffer = new mutable.ArrayBuffer[BiTrie]() += this
      val queue = new mutable.Queue[BiTrie]()

      //将节点添加入缓冲并分配索引下标的函数
      def addTrie(trie: BiTrie): Unit = {
        trie.id = buffer.size
        buffer += trie
        queue += trie
      }

      //为前缀树根的直接子节点分配索引下标，并加入下一步待处理的队列之中
      prefix.foreach(x => addTrie(x._2))

      //开始循环处理
      while (queue.nonEmpty) {
        val trie = queue.dequeue()
        trie.prefix.foreach {
          case (char, subtrie) =>
            //将当前前缀树的前缀节点转移缓存到当前节点上
            trie.transition(char) = subtrie
            //由于是广度优先遍历，当前队列里的节点都比将要处理的节点要浅
            //为保证较浅节点的数组下标分配更低，因此不改变遍历顺序
            addTrie(subtrie)
        }
      }
      //在遍历完前缀树上的所有节点之后，更新根的转移缓存
      prefix.foreach {
        case (char, subtrie) =>
          transition(char) = subtrie
      }
      //转换前缀树的节点数据为最终结果
      buffer.map {
        case trie => DFAEntry(trie.id, trie.text, trie.prefixEnd,
          trie.transition.toSeq.map(x => x._1.toInt.toChar -> x._2.id).toArray,
          trie.wordIndex, trie.characterIndex)
      }.toArray
    }

    @tailrec
    private def insertPrefix(text: String, wordIndex: Int, index: Int): Unit = {
      //建立前缀树
      //递归调用的尾调用写法
      if (index < text.length) {
        val char = text.charAt(index)
        prefix.getOrElseUpdate(char,
          new BiTrie(-1, text.substring(0, index + 1), index == text.length - 1, true, wordIndex, index))
          .insertPrefix(text, wordIndex, index + 1)
      } else {
        prefixEnd = true
      }
    }

    @tailrec
    private def insertSuffix(text: String, index: Int, trie: BiTrie): Unit = {
      //为后缀树添加子节点
      if (index >= 0) {
        val char = text.charAt(index)
        val subtrie = suffix.getOrElseUpdate(char, if (index == 0) trie else new BiTrie(-1, "?" + text.substring(index), false, false, -1, -1))
        //需要知道子树的根节点是否为前缀树的节点，才能缓存好当前节点的子树
        if (subtrie.suffixEnd && !trie.prefixEnd) {
          //对当前节点进行缓存
          subtrie.prefix.foreach {
            case (char, subtrie) =>
              trie.transition(char) = subtrie
          }
        }
        subtrie.insertSuffix(text, index - 1, trie)
      }
    }
  }
}

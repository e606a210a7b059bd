/*
 * Wraps a TargetClassAnalysis built from probability and record-count matrices and maps the group
 * indices it returns onto the given CART leaves, so group values must index that leaves list.
 * getLeafNodes turns the groups into node ids. decisionRuleSet gathers the leaves of each growing
 * prefix of groups, merges sibling sets into their parent through pruneNodes, and renders each
 * remaining node as its path of ids from the root.
 */
package com.ibm.spss.ml.classificationandregression.tree.cart.me

import scala.collection.JavaConverters
import scala.collection.mutable.ListBuffer
import com.ibm.spss.ml.classificationandregression.tree.cart.LeafNode
import com.ibm.spss.ml.classificationandregression.tree.cart.{ Node => CARTNode , InternalNode => CARTInternalNode }
import com.qualara.ac.acmath.output.TargetClassAnalysis
import com.qualara.math.matrix.DenseRectMatrix

private[cart] class CARTTargetClassAnalysis(mProbabilities: DenseRectMatrix, mNRecs: DenseRectMatrix, 
  		                                    theTargetClass: Int, leaves: List[LeafNode]) {
  val tca = new TargetClassAnalysis(mProbabilities, mNRecs, theTargetClass)
  
  /**
   * Non-negative groups index leaves and yield that leaf's id, while negative groups pass through
   * unchanged; for example, groups [2, -1] give [leaves(2).id, -1].
   */
  def getLeafNodes = {
    tca.getNumOfGroups()
    var nodeID = ListBuffer[Long]()
    val groups = JavaConverters.asScalaBufferConverter(tca.getGroups()).asScala.toArray
    groups.foreach { x => 
      val g = x.intValue()
      if ( x >= 0)  nodeID += leaves(g).id
      else          nodeID += g
    }
    nodeID.toList
  }
  
  /**
   * Collects each distinct parent of the nodes in first-seen order and skips root nodes.
   */
  private def getParents(nodes: List[CARTNode]) = {
    var parents = ListBuffer[CARTInternalNode]()
    nodes.foreach{ node => 
      val parent = node.parent
      if ( parent.isDefined && !parents.contains(parent.get) ) parents += parent.get }
    parents.toList
  }
  
  /**
   * Replaces any parent whose defined children are all in the set with the parent itself, and
   * repeats while a pass changes the set size. For example, sibling leaves 4 and 5 under node 2
   * become node 2, and a later pass may merge 2 and its sibling 3 into 1.
   */
  private def pruneNodes(nodes: ListBuffer[CARTNode]): ListBuffer[CARTNode] = {
    var result = new ListBuffer[CARTNode]()
    result.appendAll(nodes.toSeq) 
    if ( nodes.size > 1 ) {
      val parents = getParents(nodes.toList)
      parents.foreach{ node =>
        var children = new ListBuffer[CARTNode]()
        if ( node.left.isDefined )  children += node.left.get
        if ( node.right.isDefined ) children += node.right.get
        var isSame = true
        children.foreach { child => 
          if ( !nodes.contains(child) ) 
            isSame = false              }
        if ( isSame ) {
          children.foreach { child => result -= child }
          result += node
        }
      }
    }
    if ( result.size != nodes.size ) result = pruneNodes(result)
    result
  }
  
  /**
   * Prepends ids while walking upward and stops before the root, so the path root, 2, 5 gives "2
   * 5"; a root node yields only its own id.
   */
  private def collectRulesIds(node: CARTNode): String = {
    val result = new StringBuilder()
    if ( node.parent.nonEmpty ) { // has parent
      var curNode: CARTNode = node
      var isStart = true
      while ( curNode.parent.nonEmpty ) {
        if (isStart) isStart = false else result.insert(0, " ") 
        result.insert(0, curNode.id)
        curNode = curNode.parent.get
      }      
    }
    else  result.append(node.id)
       
    result.toString
  }
  
  /**
   * Joins the node paths with commas, and an empty list gives an empty string.
   */
  private def collectAllRulesIds(nodes: List[CARTNode]) = {
    val result = new StringBuilder()
    if ( nodes.size > 1 ) {
      for ( i <- 0 until nodes.size ) {
        if (i != 0) result.append(",")
        result.append(collectRulesIds(nodes(i)))
      }
    }
    else if ( nodes.size == 1 )
      result.append(collectRulesIds(nodes(0)))
    result.toString
  }
  
  /**
   * The condensed flag is 1 when pruning merged nodes for that prefix and 0 when the leaf set was
   * kept as is.
   */
  def decisionRuleSet = {
    var drs = new ListBuffer[String]()
    var condensed = new ListBuffer[Int]()
    
    val groups: java.util.List[Integer] = tca.getGroups()
    val nGroup = tca.getNumOfGroups()
    // Each rule covers groups 0..i cumulatively; only non-negative group entries are used as leaves.
    for ( i <- 0 until nGroup ) {
      var nodes = new ListBuffer[CARTNode]()
      for ( j <- 0 to i )
        if ( groups.get(j) >= 0 ) nodes += leaves(groups.get(j))
      val newLeafNodes = pruneNodes(nodes)
      val rule = collectAllRulesIds(newLeafNodes.toList)
      drs += rule
      condensed += (if (newLeafNodes.size == nodes.size) 0 else 1)
    }
    (drs.toList,condensed.toList)
  }
}

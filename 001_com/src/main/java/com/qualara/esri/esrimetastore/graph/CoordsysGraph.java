package com.qualara.esri.esrimetastore.graph;

import com.qualara.utilities.collections.Props;
import com.qualara.utilities.graph.Graph;

import java.util.List;
import java.util.Stack;

/**
 * Coordsys图数据结构
 *  
 *
 */
public interface CoordsysGraph extends Graph<Integer, Props> {
	/**
	 * 深度优先查询两点间的路径
	 * 
	 * @param from
	 * @param to
	 * @param stackVal
	 * @return
	 */
	public boolean deepFirstQuery(Integer from, Integer to, Stack<Integer> stackVal);
	
	/**
	 * 反向深度优先查询两点间的路径
	 * 
	 * @param from
	 * @param to
	 * @param stackVal
	 * @return
	 */
	public boolean deepFirstQueryReverse(Integer from, Integer to, Stack<Integer> stackVal);
	
	/**
	 * 查询相邻顶点属性
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public List<Props> findDirectAdjacentVertex(Integer from, Integer to);
	
	/**
	 * 反向查询相邻顶点属性
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public List<Props> findDirectAdjacentVertexReverse(Integer from, Integer to);
	
	
	/**
	 * Narrowed return type, so chained connect calls keep the CoordsysGraph type and its path
	 * queries.
	 */
	@Override
	public CoordsysGraph connect(Integer from, Integer to, Props edge);

}

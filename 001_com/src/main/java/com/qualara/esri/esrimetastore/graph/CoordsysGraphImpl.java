package com.qualara.esri.esrimetastore.graph;

import com.qualara.utilities.collections.Props;
import com.qualara.utilities.graph.impl.GraphImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * ESRI元数据的图结构实现
 *  
 *
 */
public class CoordsysGraphImpl extends GraphImpl<Integer, Props> implements CoordsysGraph {
	
	public CoordsysGraphImpl() {
		
	}
	
	public CoordsysGraphImpl(CoordsysGraphImpl c) {
		super(c);
	}

	@Override
	protected CoordsysGraphImpl build() {
		return new CoordsysGraphImpl(this);
	}

	@Override
	public boolean deepFirstQuery(Integer from, Integer to, Stack<Integer> stackVal) {
		// from goes in first, so on success stackVal holds the path bottom to top. For edges
		// 1→2→3, a query from 1 to 3 gives [1,2,3]. A failed search still leaves from on the
		// stack.
		stackVal.push(from);
		
		Iterable<Integer> iterable = this.getOutgoingVertices(from);
		if(iterable != null) {
			for(Iterator<Integer> it=iterable.iterator();it.hasNext();){
				Integer item = it.next();
				// Vertices already on the current path are skipped, which stops the search looping
				// round cycles.
				if(stackVal.contains(item)) {
					continue;
				}
				if(item.equals(to)) {
					stackVal.push(item);
					return true;
				}else {
					if(this.deepFirstQuery(item, to, stackVal)) {
						return true;
					}else {
						if(stackVal.isEmpty()) {
							return false;
						}else {
							// Removes the vertex the failed recursive call pushed, so the stack
							// stays equal to the current path.
							stackVal.pop();
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean deepFirstQueryReverse(Integer from, Integer to, Stack<Integer> stackVal) {
		// Same search, but over incoming edges, so the stack lists the path against edge
		// direction.
		stackVal.push(from);
		
		Iterable<Integer> iterable = this.getIncomingVertices(from);
		if(iterable != null) {
			for(Iterator<Integer> it=iterable.iterator();it.hasNext();){
				Integer item = it.next();
				if(stackVal.contains(item)) {
					continue;
				}
				if(item.equals(to)) {
					stackVal.push(item);
					return true;
				}else {
					if(this.deepFirstQueryReverse(item, to, stackVal)) {
						return true;
					}else {
						if(stackVal.isEmpty()) {
							return false;
						}else {
							stackVal.pop();
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public List<Props> findDirectAdjacentVertex(Integer from, Integer to) {
		List<Props> result = new ArrayList<>();
		// Collects every edge from vertex from to vertex to, so parallel edges give several Props.
		// No edge gives an empty list, never null.
		List<VertEdge<Integer, Props>> edges = this.outgoing.get(from);
		if(edges != null) {
			for(VertEdge<Integer, Props> item : edges) {
				if(item.getVertex().equals(to)) {
					result.add(item.getEdge());
				}
			}
		}
		
		return result;
	}

	@Override
	public CoordsysGraphImpl connect(Integer from, Integer to, Props edge) {
		return (CoordsysGraphImpl)super.connect(from, to, edge);
	}

	@Override
	public List<Props> findDirectAdjacentVertexReverse(Integer from, Integer to) {
		List<Props> result = new ArrayList<>();
		// Edges arriving at vertex from from vertex to, with the same rules as findDirectAdjacentVertex.
		List<VertEdge<Integer, Props>> edges = this.incoming.get(from);
		if(edges != null) {
			for(VertEdge<Integer, Props> item : edges) {
				if(item.getVertex().equals(to)) {
					result.add(item.getEdge());
				}
			}
		}
		
		return result;
	}

	

}

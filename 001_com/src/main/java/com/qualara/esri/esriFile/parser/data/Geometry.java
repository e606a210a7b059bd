package com.qualara.esri.esriFile.parser.data;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The geometry of a feature as a tree: a point holds its one point; a multipoint holds one child
 * with the points; a polyline or polygon holds one child whose children are the paths or rings,
 * each with its points.
 */
public class Geometry implements Iterable<Geometry> {

	private List<Point> points = new ArrayList<>();

	private List<Geometry> children = new ArrayList<>();

	private Geometry() {
	}

	/**
	 * Reads {"x", "y"}, {"points"}, {"paths"} or {"rings"}; null or anything else is empty.
	 */
	Geometry(JSONObject obj) {
		if (obj == null) {
			return;
		}
		if (obj.get("x") instanceof Number && obj.get("y") instanceof Number) {
			points.add(new Point(((Number) obj.get("x")).doubleValue(), ((Number) obj.get("y")).doubleValue()));
		} else if (obj.get("points") != null) {
			children.add(withPoints((List<?>) obj.get("points")));
		} else if (obj.get("paths") != null || obj.get("rings") != null) {
			Geometry multiPath = new Geometry();
			List<?> paths = (List<?>) (obj.get("paths") != null ? obj.get("paths") : obj.get("rings"));
			for (Object path : paths) {
				multiPath.children.add(withPoints((List<?>) path));
			}
			children.add(multiPath);
		}
	}

	private static Geometry withPoints(List<?> coordinates) {
		Geometry g = new Geometry();
		for (Object item : coordinates) {
			List<?> xy = (List<?>) item;
			g.points.add(new Point(((Number) xy.get(0)).doubleValue(), ((Number) xy.get(1)).doubleValue()));
		}
		return g;
	}

	public boolean isEmtry() {
		return points.isEmpty() && children.isEmpty();
	}

	@Override
	public Iterator<Geometry> iterator() {
		return children.iterator();
	}

	/**
	 * A new iterator over this node's own points on every call.
	 */
	public Iterator<Point> pointIterator() {
		return points.iterator();
	}
}

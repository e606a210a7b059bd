package com.qualara.esri.esriFile.parser.data;

/**
 * One [x, y] position of a geometry.
 */
public class Point {

	private double x;

	private double y;

	Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}

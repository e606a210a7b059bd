// Stands in for the platform's geometry library (outside code): a shape of a known kind.
package com.qualara.geometry;

public interface Shape {

    ShapeType getType();
}

/*
 * Stores a rectangle as four optional coordinates and streams them as attributes of an empty
 * GeoEnvelope element. write emits them in a fixed order. read takes all four from the current
 * start tag before letting XmlSupport.readChildren handle the rest of the element. GeoElement
 * calls read when it meets a GeoEnvelope child.
 */
package com.qualara.datamodel;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** Bounding box of a geo field: upper-left corner (xmin, ymax) and lower-right corner (xmax, ymin). */
public class GeoEnvelope {

    /**
     * Boxed, so any coordinate can be missing; with upper-left (0, 10) and lower-right (5, 0), the
     * box spans x from 0 to 5 and y from 0 to 10.
     */
    private Double leftUpperX;
    private Double leftUpperY;
    private Double rightLowerX;
    private Double rightLowerY;

    public Double getLeftUpperX() {
        return leftUpperX;
    }

    public Double getLeftUpperY() {
        return leftUpperY;
    }

    public Double getRightLowerX() {
        return rightLowerX;
    }

    public Double getRightLowerY() {
        return rightLowerY;
    }

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("GeoEnvelope");
        XmlSupport.attribute(writer, "leftUpperX", leftUpperX);
        XmlSupport.attribute(writer, "leftUpperY", leftUpperY);
        XmlSupport.attribute(writer, "rightLowerX", rightLowerX);
        XmlSupport.attribute(writer, "rightLowerY", rightLowerY);
        writer.writeEndElement();
    }

    static GeoEnvelope read(XMLStreamReader reader) throws XMLStreamException {
        GeoEnvelope env = new GeoEnvelope();
        env.leftUpperX = XmlSupport.doubleAttribute(reader, "leftUpperX");
        env.leftUpperY = XmlSupport.doubleAttribute(reader, "leftUpperY");
        env.rightLowerX = XmlSupport.doubleAttribute(reader, "rightLowerX");
        env.rightLowerY = XmlSupport.doubleAttribute(reader, "rightLowerY");
        // Runs after the attribute reads, because attributes are only available while the reader
        // is on the start tag.
        XmlSupport.readChildren(reader, null);
        return env;
    }

    @Override
    public int hashCode() {
        return Objects.hash(leftUpperX, leftUpperY, rightLowerX, rightLowerY);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GeoEnvelope))
            return false;
        GeoEnvelope other = (GeoEnvelope) obj;
        // Objects.equals on Double uses Double.equals, which treats two NaN values as equal but
        // 0.0 and -0.0 as different.
        return Objects.equals(leftUpperX, other.leftUpperX) && Objects.equals(leftUpperY, other.leftUpperY)
                && Objects.equals(rightLowerX, other.rightLowerX) && Objects.equals(rightLowerY, other.rightLowerY);
    }

    public static class Builder {
        /**
         * The primitive setters cannot put a coordinate back to null, and build returns this same
         * object, so later setter calls still change it.
         */
        private GeoEnvelope env = new GeoEnvelope();

        public Builder setLeftUpperX(double leftUpperX) {
            env.leftUpperX = leftUpperX;
            return this;
        }

        public Builder setLeftUpperY(double leftUpperY) {
            env.leftUpperY = leftUpperY;
            return this;
        }

        public Builder setRightLowerX(double rightLowerX) {
            env.rightLowerX = rightLowerX;
            return this;
        }

        public Builder setRightLowerY(double rightLowerY) {
            env.rightLowerY = rightLowerY;
            return this;
        }

        public GeoEnvelope build() {
            return env;
        }
    }
}

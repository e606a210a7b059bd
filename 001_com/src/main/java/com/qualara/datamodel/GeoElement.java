/*
 * Holds the geometry and coordinate-system description of a geo field. It is written as a
 * GeoElement element whose attributes carry the scalar values and whose optional GeoEnvelope child
 * carries the bounds. read takes every attribute from the start tag first, converting the type
 * through GeometryType.fromString. Only then does it walk the children, handing a GeoEnvelope
 * child to GeoEnvelope.read. Outside this package, instances are built with Builder and read
 * through the getters, since the class has no setters.
 */
package com.qualara.datamodel;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Makes a field a geo field: its geometry type, the number of coordinates of a point, the
 * coordinate system (well-known id, name, projected or not, well-known text) and the envelope.
 */
public class GeoElement {

    /**
     * Every value is a boxed number, a string or an object reference, so each may be null when the
     * builder left it unset.
     */
    private GeometryType type;
    private Integer coordinates;
    private Integer wkid;
    private String csname;
    private Boolean isProjected;
    private String wkt;
    private GeoEnvelope envelope;

    public GeometryType getType() {
        return type;
    }

    public Integer getCoordinates() {
        return coordinates;
    }

    public Integer getWkid() {
        return wkid;
    }

    public String getCsname() {
        return csname;
    }

    public Boolean getIsProjected() {
        return isProjected;
    }

    public String getWkt() {
        return wkt;
    }

    public GeoEnvelope getEnvelope() {
        return envelope;
    }

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("GeoElement");
        XmlSupport.attribute(writer, "type", type);
        XmlSupport.attribute(writer, "coordinates", coordinates);
        XmlSupport.attribute(writer, "wkid", wkid);
        XmlSupport.attribute(writer, "csname", csname);
        XmlSupport.attribute(writer, "isProjected", isProjected);
        XmlSupport.attribute(writer, "wkt", wkt);
        if (envelope != null) {
            envelope.write(writer);
        }
        writer.writeEndElement();
    }

    static GeoElement read(XMLStreamReader reader) throws XMLStreamException {
        GeoElement geo = new GeoElement();
        // Unlike the enum attributes in DateFormat, the type text goes through
        // GeometryType.fromString rather than valueOf.
        geo.type = GeometryType.fromString(XmlSupport.attribute(reader, "type"));
        geo.coordinates = XmlSupport.intAttribute(reader, "coordinates");
        geo.wkid = XmlSupport.intAttribute(reader, "wkid");
        geo.csname = XmlSupport.attribute(reader, "csname");
        geo.isProjected = XmlSupport.booleanAttribute(reader, "isProjected");
        geo.wkt = XmlSupport.attribute(reader, "wkt");
        // Any child other than GeoEnvelope returns false and is left to XmlSupport.readChildren; a
        // second GeoEnvelope replaces the first.
        XmlSupport.readChildren(reader, r -> {
            if (!r.getLocalName().equals("GeoEnvelope"))
                return false;
            geo.envelope = GeoEnvelope.read(r);
            return true;
        });
        return geo;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, coordinates, wkid, csname, isProjected, wkt, envelope);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GeoElement))
            return false;
        GeoElement other = (GeoElement) obj;
        // type is compared by identity with ==; the other values go through Objects.equals, so
        // matching nulls count as equal.
        return type == other.type && Objects.equals(coordinates, other.coordinates) && Objects.equals(wkid, other.wkid)
                && Objects.equals(csname, other.csname) && Objects.equals(isProjected, other.isProjected)
                && Objects.equals(wkt, other.wkt) && Objects.equals(envelope, other.envelope);
    }

    public static class Builder {
        /**
         * build returns this object itself, so setters called afterwards still change it; the
         * boxed parameters let a caller set any value back to null.
         */
        private GeoElement geo = new GeoElement();

        public Builder setType(GeometryType type) {
            geo.type = type;
            return this;
        }

        public Builder setCoordinates(Integer coordinates) {
            geo.coordinates = coordinates;
            return this;
        }

        public Builder setWkid(Integer wkid) {
            geo.wkid = wkid;
            return this;
        }

        public Builder setCsname(String csname) {
            geo.csname = csname;
            return this;
        }

        public Builder setIsProjected(Boolean isProjected) {
            geo.isProjected = isProjected;
            return this;
        }

        public Builder setWkt(String wkt) {
            geo.wkt = wkt;
            return this;
        }

        public Builder setEnvelope(GeoEnvelope envelope) {
            geo.envelope = envelope;
            return this;
        }

        public GeoElement build() {
            return geo;
        }
    }
}

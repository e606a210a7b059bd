/*
 * Extends the inherited continuous statistics with a standard deviation and optional percentiles,
 * and moves them to and from a ContinuousStatisticsExt element. write puts out the inherited
 * attributes, then stdDev, then a Percentiles child. read takes the same attributes and then hands
 * a Percentiles child to Percentiles.read. Builder fills the inherited minimum, maximum, mean and
 * variance and the standard deviation, and leaves percentiles null.
 */
package com.qualara.datamodel.dataSummaries;

import com.qualara.datamodel.ContinuousStatistics;
import com.qualara.datamodel.XmlSupport;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Statistics of a continuous field computed over the data: those of ContinuousStatistics plus the
 * standard deviation and the percentiles. Written as ContinuousStatisticsExt.
 */
public class ContinuousStat extends ContinuousStatistics {

    private Double stdDev;
    private Percentiles percentiles;

    public Double getStdDev() {
        return stdDev;
    }

    public Percentiles getPercentiles() {
        return percentiles;
    }

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("ContinuousStatisticsExt");
        // All attributes must come before the Percentiles child, because a stream writer can add
        // attributes to an element only before its first child.
        writeAttributes(writer);
        XmlSupport.attribute(writer, "stdDev", stdDev);
        if (percentiles != null) {
            percentiles.write(writer);
        }
        writer.writeEndElement();
    }

    static ContinuousStat read(XMLStreamReader reader) throws XMLStreamException {
        ContinuousStat stat = new ContinuousStat();
        // Attributes are read while the reader is on the start tag; readChildren then moves past
        // it to the children.
        stat.readAttributes(reader);
        stat.stdDev = XmlSupport.doubleAttribute(reader, "stdDev");
        XmlSupport.readChildren(reader, r -> {
            if (!r.getLocalName().equals("Percentiles"))
                return false;
            stat.percentiles = Percentiles.read(r);
            return true;
        });
        return stat;
    }

    @Override
    public int hashCode() {
        // Mixes in the inherited hash, matching equals, which also requires the inherited members
        // to be equal.
        return 31 * super.hashCode() + Objects.hash(stdDev, percentiles);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ContinuousStat) || !super.equals(obj))
            return false;
        ContinuousStat other = (ContinuousStat) obj;
        return Objects.equals(stdDev, other.stdDev) && Objects.equals(percentiles, other.percentiles);
    }

    public static class Builder {
        private ContinuousStat stat = new ContinuousStat();

        public Builder setMinimum(double minimum) {
            stat.minimum = minimum;
            return this;
        }

        public Builder setMaximum(double maximum) {
            stat.maximum = maximum;
            return this;
        }

        public Builder setMean(double mean) {
            stat.mean = mean;
            return this;
        }

        public Builder setVariance(double variance) {
            stat.variance = variance;
            return this;
        }

        public Builder setStdDev(double stdDev) {
            stat.stdDev = stdDev;
            return this;
        }

        public ContinuousStat build() {
            return stat;
        }
    }
}

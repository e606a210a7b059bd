package com.qualara.datamodel.dataSummaries;

import com.qualara.datamodel.XmlSupport;

import java.util.Objects;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/** One percentile of a continuous field: its rank (0.5 for the median) and the score at that rank. */
public class Percentile {

    private Double rank;
    private Double score;

    /** The score, the upper bound of the values below the rank. */
    public Double getUpper() {
        return score;
    }

    void write(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("Percentile");
        XmlSupport.attribute(writer, "rank", rank);
        XmlSupport.attribute(writer, "score", score);
        writer.writeEndElement();
    }

    static Percentile read(XMLStreamReader reader) throws XMLStreamException {
        Percentile p = new Percentile();
        p.rank = XmlSupport.doubleAttribute(reader, "rank");
        p.score = XmlSupport.doubleAttribute(reader, "score");
        XmlSupport.readChildren(reader, null);
        return p;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rank, score);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Percentile))
            return false;
        Percentile other = (Percentile) obj;
        return Objects.equals(rank, other.rank) && Objects.equals(score, other.score);
    }
}

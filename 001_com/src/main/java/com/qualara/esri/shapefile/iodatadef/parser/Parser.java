package com.qualara.esri.shapefile.iodatadef.parser;

import com.qualara.datarecord.Record;

import java.io.InputStream;
import java.util.Properties;

/**
 * A reader of records from a data source, set up by init with the source's settings.
 */
public interface Parser extends Iterable<Record> {

    void init(InputStream is, Properties config);

    /**
     * Fraction of the records read so far, from 0 to 1.
     */
    float getProgress();

    String getName();

    Properties getMetaData();
}

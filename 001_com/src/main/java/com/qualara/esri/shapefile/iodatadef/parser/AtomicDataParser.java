package com.qualara.esri.shapefile.iodatadef.parser;

/**
 * Marks a parser that reads its whole source by itself, without being split.
 */
public interface AtomicDataParser {
}

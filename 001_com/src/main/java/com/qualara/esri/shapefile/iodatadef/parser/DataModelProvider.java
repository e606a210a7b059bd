package com.qualara.esri.shapefile.iodatadef.parser;

import com.qualara.datamodel.DataModel;

/**
 * Gives the data model of the records a parser reads.
 */
public interface DataModelProvider {

    DataModel getDataModel();
}

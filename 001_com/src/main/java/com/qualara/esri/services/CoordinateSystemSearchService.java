package com.qualara.esri.services;

import com.ibm.json.java.JSONObject;
import com.qualara.utilities.functional.Tuple2;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Contract for finding coordinate systems by well-known id or name and for listing them, kept as
 * separate geographic and projected sets.
 */
public interface CoordinateSystemSearchService {

    interface CoordinateSystem {

        int getWellKnowId();

        boolean isProjectionSystem();

        String getCoordinateName();

        String getWellKnowText();

        /**
         * get Coordinate data area
         *
         * @return Tuple2<Tuple2(MinX, MinY), Tuple2(MaxX, MaxY)
         **/
        Tuple2<Tuple2<Double, Double>, Tuple2<Double, Double>> getEnvelope();

        /**
         * @return Array0: depending geographic2D transMethods wellKnowId
         * Array1: depending geographic2D transMethods name;
         **/
        List<Tuple2<String, String>> dependingTransMethods();

        /**
         * Get esri's coordinate system meta data
         **/
        JSONObject getMetaData();

        int getRelationShip();

    }

    /**
     * Lookups take the numeric well-known id or a name. Listings come either as Properties keyed
     * by id string or as iterators over full CoordinateSystem objects.
     */
    interface CoordinateSearcher {
        /**
         * @param wellKnowId well-known id of the coordinate system
         * @return {@link CoordinateSystem}
         **/
        CoordinateSystem query(int wellKnowId);

        CoordinateSystem query(String name);

        /**
         * @return {@link CoordinateSystem}
         */
        CoordinateSystem queryByCsName(String csName);

        /**
         * @param isWkidAsKey true for the table keyed by well-known id, false for the one keyed by name
         * @return Properties[csIdString, wkt] or Properties[csName, csIdString]
         **/
        Properties getGeographics(boolean isWkidAsKey);

        /**
         * @param isWkidAsKey true for the table keyed by well-known id, false for the one keyed by name
         * @return Properties[csIdString, wkt] or Properties[csName, csIdString]
         **/
        Properties getProjections(boolean isWkidAsKey);

        Iterator<CoordinateSystem> geographicIterator();

        Iterator<CoordinateSystem> projectionIterator();
    }

}

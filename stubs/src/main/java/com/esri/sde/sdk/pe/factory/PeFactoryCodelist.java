// Stands in for the vendor projection engine (outside code, not on Maven Central): the codes of its catalogue.
package com.esri.sde.sdk.pe.factory;

import com.esri.sde.sdk.pe.engine.PeGeogcs;
import com.esri.sde.sdk.pe.engine.PeInteger;

import java.util.ArrayList;
import java.util.List;

public class PeFactoryCodelist {

    /** The codes of one kind: PeGeogcs.TYPE (1) geographic, PeProjcs.TYPE (2) projected. */
    public static int[] getList(int type, PeInteger count) {
        String keyword = type == PeGeogcs.TYPE ? "GEOGCS" : "PROJCS";
        List<Integer> codes = new ArrayList<Integer>();
        for (Integer code : PeFactory.CATALOGUE.keySet()) {
            if (((String) PeFactory.CATALOGUE.get(code)[0]).startsWith(keyword)) {
                codes.add(code);
            }
        }
        int[] result = new int[codes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = codes.get(i);
        }
        return result;
    }
}

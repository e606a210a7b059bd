/*
 * One deferred HTTP request, which HttpController.send runs with its remote client bound.
 */
package com.qualara.esri.esriFile.mapservicesrestclient.impl;

import com.qualara.esri.esriFile.mapservicesrestclient.exception.EsriClientRequestException;

interface Call {
    RestResponse apply() throws EsriClientRequestException;
}

/*
 * Sends GET requests through HttpCon to the same map service stub EsriDataParserTest uses,
 * checking status, body and headers of a count query, and that a path the stub does not serve
 * raises a LocException carrying the OCCUR_HTTP_EXCEPTION code.
 */
package com.qualara.esri.esrimetastore.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualara.esri.esriFile.parser.EsriDataParserTest;
import com.qualara.esri.i18n.Messages;
import com.qualara.utilities.i18n.LocException;

import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.mapservice.MapServiceStub;

public class HttpConTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static MapServiceStub service;

    @BeforeClass
    public static void start() throws Exception {
        service = new MapServiceStub(EsriDataParserTest.writeLayer(tmp.getRoot()), 0);
    }

    @AfterClass
    public static void stop() {
        service.stop();
    }

    @Test
    public void getsAnAnswerAndRefusesAnErrorPage() {
        // The query string is already URL-encoded: %3D is '=', so the where clause is 1=1 and the
        // count covers all 30 features.
        HttpResp resp = new HttpCon().send(new Get(service.getUrl() + "/0/query", "where=1%3D1&returnCountOnly=true&f=pjson"));
        assertEquals(200, resp.getStatus());
        assertEquals("{\"count\":30}", new String(resp.getContent(), StandardCharsets.UTF_8));
        assertTrue(resp.getHeaders().get("Content-type").startsWith("application/json"));
        try {
            // Replacing /arcgis with /nothing gives a path the stub does not serve, and HttpCon
            // must throw instead of returning the response.
            new HttpCon().send(new Get(service.getUrl().replace("/arcgis", "/nothing")));
            fail();
        } catch (LocException e) {
            assertEquals(Messages.OCCUR_HTTP_EXCEPTION.getCode(), e.getLocMsg().getCode());
        }
    }
}

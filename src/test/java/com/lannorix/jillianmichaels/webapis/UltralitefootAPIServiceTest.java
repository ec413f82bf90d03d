/*
 * Checks that when StandInServer has been stopped, a WS_GET_COUNTRY call through a signed-out
 * ServerSession returns a response rather than throwing, and that this response carries an
 * exception and an HTTP status code of 0.
 */
package com.lannorix.jillianmichaels.webapis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lannorix.jillianmichaels.misc.ServerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The API service's error path when the server cannot be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class UltralitefootAPIServiceTest {

    private ServerSession server;

    @Before
    public void setUp() throws Exception {
        server = new ServerSession().startSignedOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serverDown_givesAResponseCarryingTheException() {
        // The server is stopped only after setUp, so starting the session is unaffected and only
        // the call itself meets a server that is down.
        StandInServer.stop();

        WebApiResponse country = server.call(UltralitefootAPIService.WEB_SERVICE_TYPES.WS_GET_COUNTRY, null);

        assertNotNull(country.getException());
        assertEquals(0, country.getHttpStatusCode());
    }
}

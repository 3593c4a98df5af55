/*
 * Tests the session life cycle against TvService through ApiClient's interface. A token from login
 * passes checkToken and closeSession once; after that, both calls give opstatus "0". The call
 * helper turns each asynchronous Retrofit callback into a return value.
 */
package com.mycompany.mytvmia.network;

import static org.junit.Assert.assertEquals;

import com.mycompany.mytvmia.Host;
import com.mycompany.mytvmia.model.Retval;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Takes a method reference and a payload, and waits through Host.await for the reply; if none
     * comes in time, it returns null and the caller's assertion fails.
     */
    private static Retval call(BiConsumer<String, Callback<Retval>> method, String payload) {
        AtomicReference<Retval> reply = new AtomicReference<>();
        method.accept(payload, new Callback<Retval>() {
            @Override
            public void success(Retval retval, Response response) {
                reply.set(retval);
            }

            @Override
            public void failure(RetrofitError error) {
                // The error is rethrown instead of recorded, so a transport failure never looks
                // like an empty reply.
                throw error;
            }
        });
        Host.await(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void closedSessionTokenIsRefused() {
        Host.stub();
        ApiClient.CMDApiClientInterface api = ApiClient.getServiceClient();
        // Logs in as tv-uk-01 and wraps the token in the payload {"accToken":"..."}, which is what
        // checkToken and closeSession expect.
        String token = "{\"accToken\":\"" + call(api::loginUser, "{\"devId\":\"tv-uk-01\"}").getAccToken() + "\"}";

        assertEquals("1", call(api::checkToken, token).getOpstatus());
        assertEquals("1", call(api::closeSession, token).getOpstatus());
        // Once the session is closed, TvService no longer knows the token, so checkToken fails and
        // a second closeSession fails too.
        assertEquals("0", call(api::checkToken, token).getOpstatus());
        assertEquals("0", call(api::closeSession, token).getOpstatus());
    }
}

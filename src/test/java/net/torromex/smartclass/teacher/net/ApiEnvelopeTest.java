/*
 * Serves a fixed JSON body from a local com.sun HttpServer and checks how
 * APIServiceManage.getCurrentContentId unwraps the response. The handler reads body on every
 * request, so a test changes the answer by assigning body before call. startServer points API_HOST
 * at the server's port, sets a token and resets the manager so the next getInstance uses them.
 * stopServer stops the server, clears the token and resets the manager again. call subscribes a
 * TestSubscriber and waits for it to finish.
 */
package net.torromex.smartclass.teacher.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.torromex.smartclass.teacher.TeacherApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.observers.TestSubscriber;

/**
 * Every API call returns the {code, message, data} envelope: "200" gives the data, any other code
 * fails with an APIException of that code and message, which the screens' error handlers of
 * both exception types (APIServiceManage's and RetrofitUtil's) recognise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiEnvelopeTest {

    private HttpServer server;
    private String body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back below; backlog 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/classpc/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // body must be set before a request arrives, because the handler encodes it on
                // each call.
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The length is sent up front, so the body is written in one fixed-length
                // response.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        // The host must end in /classpc/ for the requests to reach the context registered above.
        APIServiceManage.API_HOST = "http://127.0.0.1:" + server.getAddress().getPort() + "/classpc/";
        TeacherApplication.setToken("token-of-the-logged-in-teacher");
        // The manager is reset after the host and token change, so its next instance is built with
        // them.
        APIServiceManage.resetApiServiceManager();
    }

    @After
    public void stopServer() {
        server.stop(0);
        TeacherApplication.setToken("");
        APIServiceManage.resetApiServiceManager();
    }

    @Test
    public void successCodeGivesTheDataAndOtherCodesFailWithCodeAndMessage() {
        body = "{\"code\":\"200\",\"message\":\"ok\",\"data\":42}";
        TestSubscriber<Long> ok = call();
        ok.assertNoErrors();
        // The data 42 in the envelope reaches the subscriber as the Long 42.
        ok.assertValue(42L);

        body = "{\"code\":\"409\",\"message\":\"token失效\",\"data\":null}";
        TestSubscriber<Long> expired = call();
        expired.assertNoValues();
        Throwable error = expired.getOnErrorEvents().get(0);
        // The same error object is cast to both APIException classes, so it must be an instance of
        // both, carrying code 409 and the message in each.
        assertTrue(error instanceof APIServiceManage.APIException);
        assertEquals("409", ((RetrofitUtil.APIException) error).code);
        assertEquals("token失效", ((RetrofitUtil.APIException) error).message);
        assertEquals("409", ((APIServiceManage.APIException) error).code);
        assertEquals("token失效", error.getMessage());
    }

    private TestSubscriber<Long> call() {
        TestSubscriber<Long> subscriber = new TestSubscriber<>();
        APIServiceManage.getInstance().getCurrentContentId(7L).subscribe(subscriber);
        // The loop tries up to 500 rounds of 10 ms (5 s), idling the main looper each round and
        // stopping once the call completes or fails; on a timeout the caller's assertions fail.
        for (int i = 0; i < 500 && subscriber.getCompletions() == 0 && subscriber.getOnErrorEvents().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return subscriber;
    }
}

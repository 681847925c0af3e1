/*
 * Shared harness for the app tests. Each launch queues one canned reply on a local MockWebServer
 * and gives StartActivity an OkHttp client that rewrites every request to that server. It then
 * blocks until the client's dispatcher goes idle, so the reply has been handled before assertions
 * run. The static helpers click views by text, take the next started intent from the shadow
 * application, open that screen, and read text or drawable ids.
 */
package com.daldelor.pranksanta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Starts the app as a user would. The server offer is answered by a MockWebServer on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A reply that offers nothing, for tests that only need the launch to finish.
     */
    static final String NO_OFFER = "{\"result\": false}";

    final Context context = RuntimeEnvironment.getApplication();
    final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    StartActivity launch(String offer) throws Exception {
        return launch(new MockResponse().setBody(offer));
    }

    /** Starts the launch screen, its SERVER_AD request sent to the local server, and waits for the answer. */
    StartActivity launch(MockResponse offer) throws Exception {
        server.enqueue(offer);
        HttpUrl local = server.url("/");
        // Keeps path and query but swaps scheme, host and port, so requests meant for the real
        // offer address reach the local server over plain http.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host(local.host()).port(local.port()).build()).build())).build();
        CountDownLatch answered = new CountDownLatch(1);
        // The idle callback fires once no call is running or waiting, which is after the reply has
        // been received.
        client.dispatcher().setIdleCallback(answered::countDown);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class);
        // Set before setup() so that the request in onCreate already uses this client.
        controller.get().client = client;
        controller.setup();
        answered.await(10, TimeUnit.SECONDS);
        // Runs what the reply posted to the main thread, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view shows the text.
        views.get(0).performClick();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that was started last, as the system would. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextStarted();
        // Fails the test when the screen started last is not the expected one.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int resId(View image) {
        // Reads the resource id that Robolectric records when a drawable is created from a
        // resource.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}

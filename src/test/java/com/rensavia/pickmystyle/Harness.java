package com.rensavia.pickmystyle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.rensavia.pickmystyle.listener.LoadMoreListener;
import com.rensavia.pickmystyle.models.manager.AdvertisementManager;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.network.APIInterface;
import com.rensavia.pickmystyle.network.response.UserLoginResponse;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.SplashActivity;
import com.rensavia.pickmystyle.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: the stub API server on the configured port, emptied with the
 * Realm store and the app's singletons before each test, and helpers that drive the app as a
 * user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected static ApiServer server;

    @Before
    public void resetAll() throws Exception {
        if (server == null) {
            server = ApiServer.start(8765);
        }
        server.reset();
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
        for (Class<?> singleton : new Class<?>[]{ProfileManager.class, AdvertisementManager.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The Facebook SDK asks Google's advertising id service, which Robolectric would answer with
        // a null binder.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Lets the API calls the app still has in flight answer and reach it, so that no late reply
     * lands in the next test's emptied store. OkHttp names a thread after the URL it is fetching.
     */
    @After
    public void finishCalls() {
        idleUntil(() -> shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().keySet()
                .stream().noneMatch(thread -> thread.getName().startsWith("OkHttp http")));
    }

    /**
     * Runs the main looper, letting time pass, until the condition holds (at most 10 s).
     */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * Signs a user up on the server and returns the token.
     */
    protected static String signUp(String username) {
        return server.signUp(username, username + "@example.com", "secret", 1990, "DE", "Female");
    }

    /**
     * Logs the user in through the app's own API client, as the login screen would, and marks
     * the onboarding seen.
     */
    protected static UserLoginResponse logIn(String username) throws IOException {
        UserLoginResponse login = APIInterface.getRestClient().userLogin(username, "secret").execute().body();
        ProfileManager.setupProfileInfo(login.getProfile(), login.getToken());
        Utils.setFirstLaunch();
        return login;
    }

    /**
     * Ends the app's session on the server, so its next calls are refused (401) until the next
     * logIn.
     */
    protected static void revokeToken() throws IOException {
        APIInterface.getRestClient().logOut(null).execute();
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs the steps with the server down, then starts a new, empty one on the same port.
     */
    protected static void serverDown(Steps steps) throws Exception {
        server.stop();
        try {
            steps.run();
        } finally {
            server = ApiServer.start(ApiServer.DEFAULT_PORT);
        }
    }

    /**
     * Waits for an alert and returns its message.
     */
    protected static String alert() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        return message;
    }

    protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Waits for the activity to start another of the given class and starts that one.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> activityClass) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(activityClass.getName(), started[0].getComponent().getClassName());
        return launch(activityClass, started[0]);
    }

    /**
     * Starts the app from its launcher with the given user logged in and returns the main screen.
     */
    protected static MainActivity startLoggedIn(String username) throws IOException {
        logIn(username);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return next(splash, MainActivity.class);
    }

    /**
     * The view of the adapter position once the list has laid it out.
     */
    protected static View row(RecyclerView list, int position) {
        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertNotNull(row);
        return row;
    }

    /**
     * The list shown under the main screen's tabs, which scrolling near its end asks for more.
     */
    protected static LoadMoreListener tabList(MainActivity main) {
        return (LoadMoreListener) main.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                .getChildFragmentManager().findFragmentById(R.id.container);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the activity shows a fragment of the type, with its view, and returns it.
     */
    protected static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        idleUntil(() -> (found[0] = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && !f.isRemoving()).findFirst().orElse(null)) != null
                && found[0].getView() != null);
        return type.cast(found[0]);
    }

    /**
     * Pulls the list down. The spinner's animation never runs here, so its end, which starts the
     * refresh, is called by hand.
     */
    protected static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        long down = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1000; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(swipe.isRefreshing());
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(swipe)).onAnimationEnd(null);
    }

    /**
     * A small PNG of one colour, as an uploaded photo.
     */
    protected static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

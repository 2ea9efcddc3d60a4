package com.evberex.yuk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evberex.yuk.utils.CredentialManager;
import com.evberex.yuk.utils.ProfileManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.backend.Account;
import standin.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in that the app is pointed at, a signed-in account, and
 * waiting for the app's background calls to come back on the main thread.
 */
public final class TestSupport {

    private static Backend backend;

    private TestSupport() {
    }

    /** The backend stand-in with no state, and the app's settings pointing at it. */
    public static Backend backend() {
        if (backend == null) {
            backend = Backend.start();
        }
        backend.reset();
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("STARTER_URL", backend.startUrl())
                .putString("BASE_URL", backend.baseUrl())
                .putString("WEB_VIEW_BASE_URL", backend.webUrl())
                .commit();
        return backend;
    }

    /** A fresh backend with one registered account, stored in the app as signed in. */
    public static Account signIn(String mobile) {
        Account account = backend().addAccount(mobile, "1234");
        Context context = context();
        CredentialManager.saveSession(context, account.session);
        ProfileManager profile = new ProfileManager(context);
        profile.saveId(account.id);
        profile.saveMobile(account.mobile);
        profile.saveFirstName(account.firstName);
        profile.saveLastName(account.lastName);
        profile.saveCredit(account.credit);
        profile.saveDefaultPay(account.defaultPay);
        return account;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper with its clock moving, so spaced polls come due; fails after ten seconds. */
    public static void waitPolling(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no background call of the app is running or queued, and delivers their results
     * now: a result left over would reach the next test's start-up.
     */
    public static void settle() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits for the app to start an activity, and returns its intent. */
    public static Intent nextStarted() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Lays a list out on a 1080 x 1920 screen, so its rows exist. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The row at a position, once the list is laid out. */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}

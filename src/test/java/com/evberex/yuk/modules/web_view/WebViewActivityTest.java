/*
 * Robolectric test that clicks the privacy row in Settings and captures the Intent that click
 * starts. It then launches WebViewActivity with that Intent and checks the WebView's last loaded
 * URL. That URL must be the backend's web root plus /policy/ and the signed-in account's id. The
 * WebView is found by walking the decor view rather than by id.
 */
package com.evberex.yuk.modules.web_view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.modules.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.Account;
import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    // A page link from the app (here Settings' privacy row) opens and loads its URL.
    @Test
    public void opensThePrivacyPage() {
        Backend backend = TestSupport.backend();
        Account account = TestSupport.signIn("09120010038");
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_ll_privacy).performClick();
        // The captured Intent is passed unchanged to WebViewActivity below, so the URL checked is
        // built only from what Settings put in it.
        Intent link = nextStarted();

        Activity page = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();

        WebView web = find(page.getWindow().getDecorView());
        assertEquals(backend.webUrl() + "/policy/" + account.id, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

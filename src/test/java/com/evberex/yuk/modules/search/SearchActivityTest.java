/*
 * Robolectric tests for the place search screen against the in-process backend: each test signs
 * in, opens the screen with a camera position and a search state in its intent, and reads the
 * picked place back from the finishing activity's result. Rows are taken only after waitFor sees
 * the list's adapter hold enough items, because the lists fill after the screen opens. One test
 * checks that a recent row, a favourite row and a searched row each return their coordinates. The
 * other makes the coordinate lookup fail and checks the error dialog, its retry, and that no
 * progress dialog is left showing.
 */
package com.evberex.yuk.modules.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evberex.yuk.R;
import com.evberex.yuk.TestSupport;
import com.evberex.yuk.widgets.CircularProgressDialog;
import com.evberex.yuk.widgets.CustomDialog;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Account;
import standin.backend.Backend;

import static com.evberex.yuk.TestSupport.backend;
import static com.evberex.yuk.TestSupport.context;
import static com.evberex.yuk.TestSupport.signIn;
import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Each call builds a new activity through create, start and resume, so a test that opens the
     * screen again works on fresh lists rather than on the screen that already finished.
     */
    private static SearchActivity open() {
        Intent intent = new Intent(context(), SearchActivity.class)
                .putExtra("CAMERA_POSITION", new LatLng(38.07, 46.29)).putExtra("SEARCH_STATE", 1);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** The row at a position, once the list has it and is laid out. */
    private static View row(SearchActivity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // Waiting on the item count, not just on the list, keeps a row from being read before the
        // adapter has it; position 0 needs a count of at least 1.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        return TestSupport.row(list, position);
    }

    private static LatLng result(SearchActivity screen) {
        // Checks that the screen closed itself with RESULT_OK before reading the extra, so a click
        // that did nothing fails here rather than as a null comparison.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getParcelableExtra("SEARCH_RESULT");
    }

    /** Types a query and presses the keyboard's search key. */
    private static void search(SearchActivity screen, String query) {
        EditText field = screen.findViewById(R.id.search_edt);
        field.setText(query);
        // Calls the editor action directly with IME_ACTION_SEARCH, the action the keyboard's
        // search key sends, so no soft keyboard is needed.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void eachKindOfRowReturnsItsPlace() {
        Account account = signIn("09144444444");
        Account.RecentPlace recent = new Account.RecentPlace();
        recent.address = "نزدیک بازار بزرگ";
        recent.x = 38.0811;
        recent.y = 46.2925;
        account.recentPlaces.add(recent);
        Account.Favourite favourite = new Account.Favourite();
        favourite.place_id = 5;
        favourite.name = "خانه";
        favourite.x = 38.0560;
        favourite.y = 46.3100;
        account.favourites.add(favourite);

        SearchActivity screen = open();
        // Recent and favourite rows share one root view id; their click returns the stored x and y
        // as a LatLng at once, so result is read with no wait.
        row(screen, R.id.search_rcv_recent_places, 0).findViewById(R.id.item_recent_place_ll_root).performClick();
        assertEquals(new LatLng(38.0811, 46.2925), result(screen));

        screen = open();
        row(screen, R.id.search_rcv_favs, 0).findViewById(R.id.item_recent_place_ll_root).performClick();
        assertEquals(new LatLng(38.0560, 46.3100), result(screen));

        SearchActivity searching = open();
        search(searching, "airport");
        row(searching, R.id.search_rcv_places, 0).findViewById(R.id.item_place_ll_root).performClick();
        // A searched row carries no coordinates, so the screen looks them up first and finishes
        // only afterwards; 38.1339, 46.2350 is what the backend answers for this result.
        waitFor(searching::isFinishing);
        assertEquals(new LatLng(38.1339, 46.2350), result(searching));
    }

    @Test
    public void aFailedPlaceLookupClosesItsProgressAndShowsTheError() {
        Backend backend = backend();
        signIn("09144444444");
        SearchActivity screen = open();
        search(screen, "airport");
        View place = row(screen, R.id.search_rcv_places, 0);
        // The failure is set only after the search rows have arrived, so the search itself
        // succeeds and only the coordinate lookup fails.
        backend.failWith("place_coord", 500);
        place.findViewById(R.id.item_place_ll_root).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        // Pressing positive on the error tries the lookup again, which fails too and shows a
        // second error dialog; that is why two place_coord actions are expected.
        error.findViewById(R.id.dialog_btn_positive).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals(2, backend.actions().stream().filter("place_coord"::equals).count());
        // Every progress dialog shown along the way must be closed by now, whichever attempt
        // opened it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CircularProgressDialog) {
                assertFalse(dialog.isShowing());
            }
        }
        // A failed lookup leaves the user on the search screen.
        assertFalse(screen.isFinishing());
    }
}

/*
 * Robolectric test for the favourite-places screen: adding a place through MapActivity, editing
 * it, then deleting it. pickOnMap runs a real MapActivity on the picker intent that FavActivity
 * started and hands its result intent back through receiveResult. The test checks both the
 * Account.Favourite stored on the backend and the text shown in the RecyclerView rows.
 */
package com.evberex.yuk.modules.trip;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Account;

import static com.evberex.yuk.TestSupport.nextStarted;
import static com.evberex.yuk.TestSupport.row;
import static com.evberex.yuk.TestSupport.signIn;
import static com.evberex.yuk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavActivityTest {

    /** Runs MapActivity as the user would: name the place, drag the map to it, then submit. */
    private static Intent pickOnMap(Intent request, String name, LatLng point) {
        // The map is built from the exact intent FavActivity sent, so the picker runs in the mode
        // that intent asks for.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, request).setup().get();
        // A one-slot array lets the lambda store the map; the next line uses it at once, so
        // getMapAsync must deliver it during the call.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> googleMap[0] = m);
        googleMap[0].moveCamera(CameraUpdateFactory.newLatLng(point));
        ((EditText) map.findViewById(R.id.edt_name)).setText(name);
        map.findViewById(R.id.map_btn_submit).performClick();
        // Submitting must end the picker with RESULT_OK, or FavActivity would ignore the returned
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        return shadowOf(map).getResultIntent();
    }

    @Test
    public void addsEditsAndDeletesAFavouritePlace() {
        Account account = signIn("09143333333");
        FavActivity screen = Robolectric.buildActivity(FavActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.search_rcv_favs);

        screen.findViewById(R.id.add_fav).performClick();
        Intent request = nextStarted();
        // Adding a place opens the picker in mode 20.
        assertEquals(20, request.getIntExtra("TRIP_EDIT_MODE", 0));
        // The result is fed back by hand because Robolectric does not return it from the picker on
        // its own.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, pickOnMap(request, "خانه", new LatLng(38.06, 46.30)));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        Account.Favourite favourite = account.favourites.get(0);
        assertEquals("خانه", favourite.name);
        // A delta of 0 requires the exact coordinates that the camera was moved to.
        assertEquals(38.06, favourite.x, 0);
        assertEquals(46.30, favourite.y, 0);

        row(list, 0).findViewById(R.id.item_edit).performClick();
        request = nextStarted();
        // Editing opens the picker in mode 21 and passes the favourite's place_id as FAV_ID.
        assertEquals(21, request.getIntExtra("TRIP_EDIT_MODE", 0));
        assertEquals(favourite.place_id, request.getIntExtra("FAV_ID", -1));
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, pickOnMap(request, "کار", new LatLng(38.07, 46.31)));
        // The backend update happens asynchronously, so the test waits first for the stored fields
        // and then for the row to show the new name.
        waitFor(() -> "کار".equals(favourite.name) && favourite.x == 38.07 && favourite.y == 46.31);
        waitFor(() -> "کار".equals(((TextView) row(list, 0).findViewById(R.id.item_recent_place_txt_address)).getText().toString()));

        row(list, 0).findViewById(R.id.item_delete).performClick();
        // Deleting asks for confirmation, and the positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, account.favourites.size());
    }
}

/*
 * Builds and binds adapter rows directly, with no RecyclerView, to check how calculated service
 * options are shown. The three JSON items cover offer -1 (real cost above the charged cost), offer
 * 1 (below it) and offer 0 (no offer). A tap on a row must hand that same item to the click
 * callback.
 */
package com.evberex.yuk.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evberex.yuk.R;
import com.evberex.yuk.model.CalculateResponseItem;
import com.evberex.yuk.modules.account.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CollectionInfoAdapterTest {

    @Test
    public void anOfferShowsTheRealCostCrossedOutInItsColour() {
        // The activity only supplies the resources, colours and theme that the rows inflate with.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The items as calculate_cost sends them.
        List<CalculateResponseItem> items = new Gson().fromJson(
                "[{\"type\":1,\"key\":\"Eco\",\"value\":\"4 min\",\"cost\":9000,\"real_cost\":12500,\"offer\":-1},"
                        + "{\"type\":2,\"key\":\"Van\",\"value\":\"6 min\",\"cost\":15000,\"real_cost\":11000,\"offer\":1},"
                        + "{\"type\":3,\"key\":\"Bike\",\"value\":\"2 min\",\"cost\":5000,\"real_cost\":0,\"offer\":0}]",
                new TypeToken<List<CalculateResponseItem>>() {
                }.getType());
        // A one-element array, because the lambda can change an array element but cannot assign to
        // the local itself.
        CalculateResponseItem[] clicked = new CalculateResponseItem[1];
        CollectionInfoAdapter adapter = new CollectionInfoAdapter(activity, items, item -> clicked[0] = item);
        FrameLayout parent = new FrameLayout(activity);

        View cheaper = row(adapter, parent, 0);
        TextView realCost = cheaper.findViewById(R.id.item_service_info_real_cost);
        assertEquals(View.VISIBLE, realCost.getVisibility());
        // The expected text uses the default locale's NumberFormat, so under an English locale
        // 12500 shows as "12,500".
        assertEquals(activity.getString(R.string.rial_with_value, NumberFormat.getInstance().format(12500)), realCost.getText().toString());
        assertTrue((realCost.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // With offer -1 (real 12500 against 9000 charged), the struck-through real cost is
        // expected in green.
        assertEquals(ContextCompat.getColor(activity, R.color.lightGreen600), realCost.getCurrentTextColor());
        assertEquals(activity.getString(R.string.rial_with_value, NumberFormat.getInstance().format(9000)),
                ((TextView) cheaper.findViewById(R.id.item_service_info_cost)).getText().toString());
        // The divider is expected hidden on the first row and visible on the second.
        assertEquals(View.GONE, cheaper.findViewById(R.id.divider).getVisibility());

        View dearer = row(adapter, parent, 1);
        // With offer 1 (real 11000 against 15000 charged), the real cost is expected in red.
        assertEquals(ContextCompat.getColor(activity, R.color.red400),
                ((TextView) dearer.findViewById(R.id.item_service_info_real_cost)).getCurrentTextColor());
        assertEquals(View.VISIBLE, dearer.findViewById(R.id.divider).getVisibility());

        View noOffer = row(adapter, parent, 2);
        // INVISIBLE rather than GONE, so with offer 0 the real-cost view still takes its space in
        // the row.
        assertEquals(View.INVISIBLE, noOffer.findViewById(R.id.item_service_info_real_cost).getVisibility());
        assertEquals("Bike", ((TextView) noOffer.findViewById(R.id.item_service_info_txt_key)).getText().toString());

        noOffer.findViewById(R.id.layout).performClick();
        assertSame(items.get(2), clicked[0]);
    }

    /**
     * createViewHolder and bindViewHolder are the public wrappers around the adapter's own create
     * and bind methods. A new holder for each row means no state carries over between positions.
     */
    private static View row(CollectionInfoAdapter adapter, FrameLayout parent, int position) {
        CollectionInfoAdapter.Holder holder = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}

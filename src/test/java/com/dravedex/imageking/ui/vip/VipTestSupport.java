/*
 * Seeds records on the test server, scrolls a paged RecyclerView until it holds enough rows, and
 * flattens a row's TextView texts in depth-first order.
 */
package com.dravedex.imageking.ui.vip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravedex.imageking.TestApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ApiServer;

/**
 * What the VIP tests share besides TestApp: records on the server, paging a list, the texts
 * of a row.
 */
final class VipTestSupport {

    /**
     * Not instantiable; only the static helpers are used.
     */
    private VipTestSupport() {
    }

    /** Gives the user n records in one of the server's lists ("pay", "card", "invite", "activity"). */
    static void addRecords(ApiServer server, String token, String list, int n) {
        for (int i = 1; i <= n; i++) {
            // Every record gets the fields of all four lists, so one shape serves any list.
            // Numbering from 1 makes record 25 read card-25, order-25, code 1025 and user-25.
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("number", "card-" + i);
            r.put("wx_number", "order-" + i);
            r.put("activitycode", 1000 + i);
            r.put("activename", "user-" + i);
            r.put("goods_name", "goods-" + i);
            r.put("create_time", "2024-01-01 00:00:00");
            r.put("activetime", "2024-01-01 00:00:00");
            r.put("type", "month");
            r.put("sumday", 31);
            r.put("day", 31);
            server.addRecord(token, list, r);
        }
    }

    /** Scrolls to the last row until the list holds n rows (each bound last row asks for a page). */
    static void scrollUntil(RecyclerView list, int n) {
        // waitFor retries the lambda: each try scrolls to the current last row, which can start a
        // page load, and the wait ends once the count reaches n.
        TestApp.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() >= n;
        });
    }

    /** The texts of the row's TextViews, in order. */
    static List<String> texts(View row) {
        List<String> out = new ArrayList<>();
        // A TextView is a leaf, and a ViewGroup's children are walked in order, which gives
        // depth-first layout order. Any other view adds nothing.
        if (row instanceof TextView) {
            out.add(((TextView) row).getText().toString());
        } else if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) row).getChildAt(i)));
            }
        }
        return out;
    }
}

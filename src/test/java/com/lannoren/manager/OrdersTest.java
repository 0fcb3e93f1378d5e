/*
 * Drives HomeActivity, FilterActivity, DateSelectionActivity and OrderDetailsActivity against the
 * StubServer that ServerTestBase starts for each test, and checks both the requests the app sent
 * and the Order rows it shows. showOrders signs in, builds HomeActivity and opens its orders
 * section. shownIds and lastQuery read back the visible ids and the newest order-list request.
 * openFilter and section reach one page of the filter pager. A choice made in a FilterActivity
 * outlives that activity: it shows up in the next order query and in a FilterActivity opened
 * later, until the shared preferences are cleared. The open-limit tests rely on counts that
 * survive leaving and reopening the list.
 */
package com.lannoren.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannoren.manager.helpers.Prefs;
import com.lannoren.manager.models.Order;
import com.lannoren.manager.ui.activities.CaptureQrCodeActivity;
import com.lannoren.manager.ui.activities.DateSelectionActivity;
import com.lannoren.manager.ui.activities.FilterActivity;
import com.lannoren.manager.ui.activities.HomeActivity;
import com.lannoren.manager.ui.activities.OrderDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Extends ServerTestBase, so each test starts with freshly seeded server data and an app that is
 * not signed in until signIn runs.
 */
public class OrdersTest extends ServerTestBase {

    /**
     * Kept as a controller rather than the activity so that a test can deliver a later Intent with
     * newIntent. It is set by showOrders, or directly by a test that builds HomeActivity itself.
     */
    private ActivityController<HomeActivity> home;

    /**
     * signIn must come first so that HomeActivity starts with a token. settle then runs the main
     * looper in 300 ms rounds until no new request appears, so the list is filled when it is
     * returned.
     */
    private ListView showOrders() throws Exception {
        signIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.btn_orders).performClick();
        settle();
        return home.get().findViewById(android.R.id.list);
    }

    /**
     * Rows that are not Order objects are skipped, so the size counts orders only, even if the
     * list holds other rows such as a loading footer.
     */
    private static List<Long> shownIds(ListView list) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Order) ids.add(((Order) list.getItemAtPosition(i)).getOrderId());
        }
        return ids;
    }

    /**
     * Keeps overwriting with each matching request, so the result is the newest order-list call,
     * or null if there was none. A null would make the callers' contains() throw. Decoding turns
     * percent escapes back into brackets, so checks can look for search[statuses][] literally.
     */
    private String lastQuery() {
        String query = null;
        for (String request : server.requests) {
            if (request.startsWith("GET /api/orders?")) query = URLDecoder.decode(request, StandardCharsets.UTF_8);
        }
        return query;
    }

    /**
     * Pages cannot be reached until the pager has an adapter, so this idles the main looper until
     * one is set, failing after 10 seconds.
     */
    private FilterActivity openFilter() throws Exception {
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        waitUntil(() -> ((ViewPager) filter.findViewById(R.id.pager)).getAdapter() != null);
        return filter;
    }

    /**
     * Index 0 is the time-interval page, 1 statuses, 2 type and 3 app ids, as the cases below
     * show. The jump is made without animation, and settle lets the page's fragment be created.
     * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which is
     * how the page's list is found.
     */
    private ListView section(FilterActivity filter, int section) throws Exception {
        ((ViewPager) filter.findViewById(R.id.pager)).setCurrentItem(section, false);
        settle();
        return filter.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + section)
                .getView().findViewById(android.R.id.list);
    }

    /**
     * The seed data holds six orders, 101 to 106, and 35 copies are added. Page one shows 30 of
     * the resulting 41. Page two brings the remaining 11, giving 41.
     */
    @Test
    public void theListShowsPageOneThenAsksForPageTwoAtTheFooter() throws Exception {
        for (int i = 0; i < 35; i++) {
            // deepCopy keeps the id change from altering order 106 itself.
            JsonObject copy = server.find("orders", 106).deepCopy();
            copy.addProperty("id", 1000 + i);
            server.data.getAsJsonArray("orders").add(copy);
        }
        ListView list = showOrders();
        assertEquals(30, shownIds(list).size());
        // The seed orders come ahead of the added copies, so page one starts with 101.
        assertEquals(Arrays.asList(101L, 102L, 103L), shownIds(list).subList(0, 3));
        assertTrue(lastQuery().contains("page=1"));

        // Selecting the last position scrolls to the end of the list, which must trigger the
        // request for the next page.
        list.setSelection(list.getCount() - 1);
        settle();
        assertTrue(lastQuery().contains("page=2"));
        assertEquals(41, shownIds(list).size());
    }

    @Test
    public void theSubscriptionListShowsTheServersSubscriptionOrders() throws Exception {
        signIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.btn_subscription_orders).performClick();
        settle();
        assertEquals(Arrays.asList(201L, 202L), shownIds(home.get().findViewById(android.R.id.list)));
        // The exact request shows the page size of 30 and the type=all parameter used for
        // subscription orders.
        assertTrue(server.requests.contains("GET /api/subscription_orders?per_page=30&page=1&type=all"));
    }

    @Test
    public void eachFilterReachesTheQueryAndTheListShowsTheAnswer() throws Exception {
        // Sets order 105's update time to now, in seconds, so it alone matches the interval that
        // the fourth case picks.
        server.find("orders", 105).addProperty("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
        // Midnight on 20 November 2026 in the default time zone, in seconds. The case below ends
        // it with "&" so that a longer or different number cannot match.
        long from = new Calendar.Builder().setDate(2026, Calendar.NOVEMBER, 20).build().getTimeInMillis() / 1000;
        // Each row is {filter page, row position, text the decoded query must contain, ids the
        // list must show, in order}.
        Object[][] cases = {
                {1, 4, "search[statuses][]=delivered", Arrays.asList(103L, 106L)},
                {2, 2, "type=shopping", Arrays.asList(103L, 104L)},
                {3, 1, "search[app_ids][]=11", Arrays.asList(105L, 101L, 102L, 106L)},
                {0, 2, "search[time_interval][from]=", Arrays.asList(105L)},
                {0, 5, "search[time_interval][from]=" + from + "&", Arrays.asList(103L, 104L)}};
        showOrders();
        // Each case clears the preferences so that the previous filter does not linger, then
        // restores the token so requests stay signed in.
        String token = Prefs.getStringProperty(app, R.string.key_user_token);
        for (Object[] filterCase : cases) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
            Prefs.setStringProperty(app, R.string.key_user_token, token);
            FilterActivity filter = openFilter();
            ListView rows = section(filter, (Integer) filterCase[0]);
            rows.performItemClick(null, (Integer) filterCase[1], 0);
            // Only a row that needs dates starts another activity. For the others this is null and
            // the click alone has saved the choice.
            Intent dates = shadowOf(filter).getNextStartedActivity();
            if (dates != null) {
                DateSelectionActivity selection = Robolectric.buildActivity(DateSelectionActivity.class, dates).setup().get();
                ((DatePicker) selection.findViewById(R.id.date_from)).updateDate(2026, Calendar.NOVEMBER, 20);
                ((DatePicker) selection.findViewById(R.id.date_to)).updateDate(2026, Calendar.NOVEMBER, 28);
                selection.findViewById(R.id.btn_save).performClick();
                // Saving must close the date screen, which shows that both dates were accepted.
                assertTrue(selection.isFinishing());
            }
            // Save goes up to HomeActivity, whose section loads again
            Intent up = NavUtils.getParentActivityIntent(filter);
            assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
            // newIntent hands the up Intent to the existing HomeActivity instead of building a new
            // one.
            home.newIntent(up);
            settle();
            // Passing the query as the message shows it if the check fails.
            assertTrue(lastQuery(), lastQuery().contains((String) filterCase[2]));
            assertEquals(filterCase[3], shownIds(home.get().findViewById(android.R.id.list)));
        }
    }

    @Test
    @Config(qualifiers = "tr")
    public void aTurkishDeviceFiltersAndOpensShoppingOrders() throws Exception {
        signIn();
        // The type is chosen before any HomeActivity exists, so the first order request must
        // already carry it.
        section(openFilter(), 2).performItemClick(null, 2, 0);
        ListView list = showOrders();
        assertTrue(lastQuery(), lastQuery().contains("type=shopping"));
        assertEquals(Arrays.asList(103L, 104L), shownIds(list));
        list.performItemClick(null, 0, 0);
        // The details screen is built from the Intent the list started, and its own detail request
        // must keep the shopping type.
        Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        settle();
        assertTrue(server.requests.contains("GET /api/orders/103?type=shopping"));
    }

    @Test
    public void theStatusSectionReopensWithTheSavedStatusChecked() throws Exception {
        signIn();
        section(openFilter(), 1).performItemClick(null, 4, 0);
        // A new FilterActivity must reopen with the status saved by the click on position 4.
        assertEquals(4, section(openFilter(), 1).getCheckedItemPosition());
    }

    /**
     * The seed account is unpaid here, so rows 0 to 4 open and row 5, a sixth distinct id, does
     * not. Reopening row 0 still works because its id has already been counted.
     */
    @Test
    public void anUnpaidAccountOpensAtMostFiveDistinctOrders() throws Exception {
        ListView list = showOrders();
        for (int i = 0; i < 6; i++) {
            list.performItemClick(null, i, 0);
            Intent opened = shadowOf(home.get()).getNextStartedActivity();
            if (i < 5) {
                assertEquals(shownIds(list).get(i).longValue(), ((Order) opened.getParcelableExtra("order")).getOrderId());
            } else {
                assertNull("a sixth distinct order stays closed", opened);
            }
        }
        list.performItemClick(null, 0, 0);
        assertNotNull("an order seen before opens again", shadowOf(home.get()).getNextStartedActivity());

        home.get().onBackPressed();
        home.get().findViewById(R.id.btn_orders).performClick();
        settle();
        // After leaving and reopening the list, the banner reports the stored count of 5 through
        // the title_shows_count_string format.
        assertEquals(app.getString(R.string.title_shows_count_string, "5"),
                ((TextView) home.get().findViewById(R.id.red_banner)).getText().toString());
    }

    @Test
    public void aPaidAccountOpensEveryOrder() throws Exception {
        // Marking the server account with ios_ad_removed before signIn makes it count as paid, so
        // all six rows open.
        server.account("corner").getAsJsonObject("settings").addProperty("ios_ad_removed", true);
        ListView list = showOrders();
        for (int i = 0; i < 6; i++) {
            list.performItemClick(null, i, 0);
            assertNotNull(shadowOf(home.get()).getNextStartedActivity());
        }
    }

    @Test
    public void aScannedIdOpensTheSubscriptionOrderAndAWordDoesNot() throws Exception {
        signIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.btn_scan_qr_code).performClick();
        // The scan button first asks for the camera permission, and the request carries the code
        // that has to be answered.
        ShadowActivity.PermissionsRequest cameraRequest = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, cameraRequest.requestedPermissions[0]);
        // Drains any activity started before the grant, so that the next read sees only what
        // follows the permission result.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests by itself, so the result is delivered
        // here by hand with the same code.
        activity.onRequestPermissionsResult(cameraRequest.requestCode, cameraRequest.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureQrCodeActivity.class.getName(), scan.getComponent().getClassName());

        // receiveResult matches the scan Intent's request code. A text that is not an order id
        // must only show the error toast.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("KEY_QR_CODE", "hello"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_wrong_qr_code), ShadowToast.getTextOfLatestToast());

        // A numeric code opens the details of subscription order 201.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("KEY_QR_CODE", "201"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), opened.getComponent().getClassName());
        Order order = opened.getParcelableExtra("order");
        assertEquals(201, order.getOrderId());
        assertTrue(order.isSubscription());
    }
}

/*
 * Drives the order details screen against the test base's server. open turns a stored order into
 * the parcelable extra, starts OrderDetailsActivity with it and waits. The helpers then read the
 * details list as title/caption rows, ProductItem rows and a last contact row. Each test acts
 * through the screen and checks both what the list shows and what the server recorded: its request
 * log, stored orders, account settings and messages.
 */
package com.lannoren.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lannoren.manager.models.Order;
import com.lannoren.manager.models.ProductItem;
import com.lannoren.manager.ui.activities.HomeActivity;
import com.lannoren.manager.ui.activities.OrderDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderDetailsTest extends ServerTestBase {

    /**
     * Set by open and read by sendMessage and the assertions, so open has to run first.
     */
    private OrderDetailsActivity activity;

    /** Opens an order on a phone with Google Play services installed, as a tapped order opens. */
    private ListView open(String collection, long id) throws Exception {
        signIn();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // server.find returns the stored JSON object for the collection and id; Gson turns it into
        // the Order the activity reads under "order".
        Order order = new Gson().fromJson(server.find(collection, id), Order.class);
        activity = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(app, OrderDetailsActivity.class).putExtra("order", order)).setup().get();
        // settle is called after every action that starts a request or opens a dialog, before
        // anything is read from the screen.
        settle();
        return activity.findViewById(R.id.order_details_listview);
    }

    /**
     * Returns the "caption" of the first row whose item is a Map with the given "title", or null
     * when no such row exists.
     */
    private static String caption(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Map && title.equals(((Map<?, ?>) row).get("title"))) return (String) ((Map<?, ?>) row).get("caption");
        }
        return null;
    }

    /**
     * Collects the names of the product rows in list order, skipping every row whose item is not a
     * ProductItem.
     */
    private static List<String> products(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ProductItem) names.add(((ProductItem) list.getItemAtPosition(i)).getProductName());
        }
        return names;
    }

    private void tapContact(ListView list, int button) {
        // The contact row is the list's last position and cannot be tapped as a row. Instead, a
        // fresh view of it is built with no recycled view, and the button inside it is clicked
        // directly.
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(button).performClick();
    }

    private void sendMessage(String text) throws Exception {
        settle();
        // The message dialog is found by the tag it is shown under. The text goes into its field
        // and send is clicked, then settle lets the request complete.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_message_dialog");
        ((EditText) dialog.getView().findViewById(R.id.txt_message)).setText(text);
        dialog.getView().findViewById(R.id.btn_send).performClick();
        settle();
    }

    private JsonObject lastMessage() {
        // Returns the first entry of the server's messages, or null when none was stored; each
        // test here stores at most one.
        return server.data.has("messages") ? server.data.getAsJsonArray("messages").get(0).getAsJsonObject() : null;
    }

    @Test
    public void aTakeAwayOrderShowsItsRowsFromTheServer() throws Exception {
        ListView list = open("orders", 101);
        assertEquals("€24.50", caption(list, "Total price"));
        assertEquals("New", caption(list, "Status"));
        assertEquals("Thin(0.5)", caption(list, "Crust"));
        assertEquals(List.of("Margherita", "Cola"), products(list));
        assertEquals("Anna", caption(list, "First name"));
        assertEquals("+4512345678", caption(list, "Phone"));
    }

    @Test
    public void aChosenStatusChangesOnTheServerAndOnScreen() throws Exception {
        // Each entry runs the same check on a regular and a subscription order: collection, id,
        // and the status label expected before any change.
        for (String[] order : new String[][]{{"orders", "101", "New"}, {"subscription_orders", "201", "Approved"}}) {
            ListView list = open(order[0], Long.parseLong(order[1]));
            assertEquals(order[2], caption(list, "Status"));
            // Pass 0 changes the status to Delivered. Pass 1 picks Delivered again and expects the
            // dialog to check it and no new request to reach the server.
            for (int pass = 0; pass < 2; pass++) {
                int requests = server.requests.size();
                // Tapping row 4 of the details list is expected to open the status dialog.
                list.performItemClick(null, 4, 0);
                settle();
                DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag("fragment_order_status_selection_dialog");
                ListView statuses = dialog.getView().findViewById(android.R.id.list);
                assertEquals(pass == 0 ? order[2] : "Delivered", statuses.getItemAtPosition(statuses.getCheckedItemPosition()));
                // Row 3 of the status list is labelled Delivered, while the server stores the raw
                // lower-case form.
                statuses.performItemClick(null, 3, 0);
                settle();
                assertEquals("delivered", server.find(order[0], Long.parseLong(order[1])).get("status").getAsString());
                assertEquals("Delivered", caption(list, "Status"));
                if (pass == 1) assertEquals("the same status sends nothing", requests, server.requests.size());
            }
        }
    }

    @Test
    public void aProductsSubproductsAreListed() throws Exception {
        ListView list = open("orders", 101);
        int margherita = 0;
        while (!(list.getItemAtPosition(margherita) instanceof ProductItem)) margherita++;
        list.performItemClick(null, margherita, 0);
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_subproducts");
        ListView subproducts = dialog.getView().findViewById(android.R.id.list);
        assertEquals("Olives", ((ProductItem) subproducts.getItemAtPosition(0)).getProductName());
        assertEquals(2, ((ProductItem) subproducts.getItemAtPosition(0)).getQuantity());
        assertEquals("Mozzarella", ((ProductItem) subproducts.getItemAtPosition(1)).getProductName());
    }

    @Test
    public void smsWithoutCreditsOffersThePurchaseWhichEndsUnpaid() throws Exception {
        ListView list = open("orders", 101);
        tapContact(list, R.id.btn_sms);
        AlertDialog purchase = (AlertDialog) ShadowDialog.getLatestDialog();
        purchase.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_message_dialog"));
        assertEquals(0, server.account("corner").getAsJsonObject("settings").get("sms_count").getAsInt());
    }

    @Test
    public void smsWithCreditsReachesTheUserAndSpendsOne() throws Exception {
        // Three credits before sending, so one sent SMS leaves 2.
        server.account("corner").getAsJsonObject("settings").addProperty("sms_count", 3);
        ListView list = open("orders", 101);
        tapContact(list, R.id.btn_sms);
        sendMessage("Your pizza is on its way");
        assertEquals("+4512345678", lastMessage().get("to").getAsString());
        assertEquals("Your pizza is on its way", lastMessage().get("text").getAsString());
        assertEquals(2, server.account("corner").getAsJsonObject("settings").get("sms_count").getAsInt());
        assertEquals(app.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmailIsSentAndAnEmptyOneIsNot() throws Exception {
        ListView list = open("orders", 101);
        tapContact(list, R.id.btn_email);
        // A blank message never reaches the server, and the dialog stays open for the second,
        // accepted message.
        sendMessage("  ");
        assertNull(lastMessage());
        assertEquals(app.getString(R.string.message_cant_be_empty), ShadowToast.getTextOfLatestToast());
        sendMessage("Thanks for your order");
        assertEquals("anna@mail.test", lastMessage().get("to").getAsString());
        assertEquals("email", lastMessage().get("channel").getAsString());
    }

    @Test
    public void callOpensTheDialerWithTheNumber() throws Exception {
        ListView list = open("orders", 101);
        tapContact(list, R.id.btn_call);
        // The call button starts an ACTION_VIEW intent with a tel: URI rather than placing the
        // call itself.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:+4512345678", dial.getDataString());
    }

    @Test
    public void aDeliveryOrderWithoutAUserCallsItsShownPhoneAndWritesToNoOne() throws Exception {
        // Gives the subscription order a phone in its delivery location, which the screen is
        // expected to show and call when the order has no user.
        server.find("subscription_orders", 201).getAsJsonObject("delivery_location").getAsJsonObject("location")
                .addProperty("phone", "+4533334444");
        for (String[] order : new String[][]{{"orders", "103", "+4511112222"}, {"subscription_orders", "201", "+4533334444"}}) {
            // Sets an end user id that, per the assertions below, leaves the order without a user.
            // Calling still uses the shown phone, while writing is refused with a toast.
            server.find(order[0], Long.parseLong(order[1])).addProperty("end_user_id", 999);
            ListView list = open(order[0], Long.parseLong(order[1]));
            assertEquals(order[2], caption(list, "Phone"));
            tapContact(list, R.id.btn_call);
            assertEquals("tel:" + order[2], shadowOf(activity).getNextStartedActivity().getDataString());
            tapContact(list, R.id.btn_email);
            sendMessage("Thanks for your order");
            assertNull(lastMessage());
            assertEquals(app.getString(R.string.error_order_has_no_user), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aDetailsPaneShowsItsRowsAgainWhenTheUserComesBack() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // For each order list on a tablet: open its first order, switch to the users section,
        // press Back, and expect the details pane to show its status row again.
        for (int section : new int[]{R.id.btn_orders, R.id.btn_subscription_orders}) {
            home.findViewById(section).performClick();
            settle();
            ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
            settle();
            home.findViewById(R.id.btn_users).performClick();
            settle();
            home.onBackPressed();
            settle();
            assertNotNull(caption(home.findViewById(R.id.order_details_listview), "Status"));
        }
    }
}

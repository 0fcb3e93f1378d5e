/*
 * Tests the users list in HomeActivity, UserDetailsActivity, the edit-user dialog and the
 * change-password dialog against the StubServer. rows flattens a list into strings by item type,
 * so that a single assertion covers a whole details list: a login for User, "title: caption" for
 * Map rows and "#id" for Order. openUser reaches a user's details only through the users list.
 * dialog finds a dialog fragment by its tag after settling. The open-limit test seeds the Prefs
 * keys that the order limit reads, each of them suffixed with the token.
 */
package com.lannoren.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.lannoren.manager.helpers.Prefs;
import com.lannoren.manager.models.Order;
import com.lannoren.manager.models.User;
import com.lannoren.manager.ui.activities.HomeActivity;
import com.lannoren.manager.ui.activities.UserDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UsersTest extends ServerTestBase {

    /**
     * The activity itself is enough here because no later Intent is delivered.
     */
    private HomeActivity home;

    private ListView showUsers() throws Exception {
        signIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_users).performClick();
        settle();
        return home.findViewById(android.R.id.list);
    }

    /**
     * Items of any other type are skipped. A Map row that lacks a key prints "null" for it.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof User) rows.add(((User) row).getLogin());
            if (row instanceof Map) rows.add(((Map<?, ?>) row).get("title") + ": " + ((Map<?, ?>) row).get("caption"));
            if (row instanceof Order) rows.add("#" + ((Order) row).getOrderId());
        }
        return rows;
    }

    /**
     * The position is taken from the users list as shown: 0 is anna and 2 is mette. settle runs
     * after the click and again after building, so the details have loaded before the activity is
     * returned.
     */
    private UserDetailsActivity openUser(int position) throws Exception {
        ListView users = showUsers();
        users.performItemClick(null, position, 0);
        settle();
        Intent details = shadowOf(home).getNextStartedActivity();
        UserDetailsActivity activity = Robolectric.buildActivity(UserDetailsActivity.class, details).setup().get();
        settle();
        return activity;
    }

    /**
     * Settling first gives the dialog time to attach. The result is null if no fragment has the
     * tag.
     */
    private DialogFragment dialog(android.support.v4.app.FragmentActivity activity, String tag) throws Exception {
        settle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void type(DialogFragment dialog, int field, String text) {
        ((EditText) dialog.getView().findViewById(field)).setText(text);
    }

    @Test
    public void theListShowsTheUsersAndTheSearchNarrowsIt() throws Exception {
        ListView users = showUsers();
        assertEquals(List.of("anna", "jonas", "mette"), rows(users));
        ((EditText) home.findViewById(R.id.user_search_field)).setText("HOL");
        // "HOL" leaves only jonas even though his login lacks those letters, so the search matches
        // more than the login.
        assertEquals(List.of("jonas"), rows(home.findViewById(android.R.id.list)));

        // Remembering the size makes get(requests) the first request sent after the refresh.
        int requests = server.requests.size();
        shadowOf(home).clickMenuItem(R.id.action_refresh);
        settle();
        assertEquals("GET /api/end_users", server.requests.get(requests));
        // The refresh shows all three users again, even though the search text is still set.
        assertEquals(3, rows(home.findViewById(android.R.id.list)).size());
    }

    @Test
    public void aUsersDetailsShowItsRowsAndOrdersWhichOpenUnderTheLimit() throws Exception {
        UserDetailsActivity activity = openUser(0);
        ListView details = activity.findViewById(R.id.user_details_listview);
        List<String> rows = rows(details);
        assertEquals("Login: anna", rows.get(0));
        // After the detail rows, the user's orders come last, subscription order 201 included.
        assertEquals(List.of("Allergies: Nuts", "#101", "#103", "#106", "#201"), rows.subList(rows.size() - 5, rows.size()));

        String token = Prefs.getStringProperty(app, R.string.key_user_token);
        // Count 4 with four stored ids means one new distinct order can still open.
        Prefs.setIntProperty(app, app.getString(R.string.key_shows_count) + token, 4);
        // The stored entries only begin with 101 and 103. Since 101 still counts as new, ids are
        // compared as whole entries.
        Prefs.setStringProperty(app, app.getString(R.string.key_shown_order_ids) + token, "1010; 1030; 12; 13; ");
        // The four order rows are last, so first is #101. Opening it raises the count to 5, #103
        // would make 6 and stays closed, and #101 opens again because it is now stored.
        int first = details.getCount() - 4;
        details.performItemClick(null, first, 0);
        assertEquals(101, ((Order) shadowOf(activity).getNextStartedActivity().getParcelableExtra("order")).getOrderId());
        details.performItemClick(null, first + 1, 0);
        assertNull("a sixth distinct order stays closed", shadowOf(activity).getNextStartedActivity());
        details.performItemClick(null, first, 0);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void editingSavesOnTheServerAndChangesTheDetails() throws Exception {
        UserDetailsActivity activity = openUser(2);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        DialogFragment edit = dialog(activity, "fragment_edit_user");
        // A login of one space is refused locally with a toast, and no PUT is sent.
        type(edit, R.id.txt_login_field, " ");
        edit.getView().findViewById(R.id.btn_save).performClick();
        settle();
        assertEquals(app.getString(R.string.login_cant_be_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.stream().anyMatch(request -> request.startsWith("PUT")));

        type(edit, R.id.txt_login_field, "mette.s");
        type(edit, R.id.txt_first_name_field, "Mette");
        type(edit, R.id.txt_last_name_field, "Skov");
        edit.getView().findViewById(R.id.btn_save).performClick();
        settle();
        // mette is end user 3 on the server. Her saved names are shown as the first three detail
        // rows.
        assertEquals("Skov", server.find("end_users", 3).get("last_name").getAsString());
        List<String> rows = rows(activity.findViewById(R.id.user_details_listview));
        assertEquals(List.of("Login: mette.s", "First name: Mette", "Last name: Skov"), rows.subList(0, 3));
    }

    @Test
    public void changingThePasswordNeedsTheCurrentOne() throws Exception {
        signIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The cases are: a mismatched confirmation caught in the app, a wrong current password
        // rejected by the server with its own message, and a valid change.
        String[][] cases = {
                {"pizza123", "new-secret", "other", app.getString(R.string.passwords_are_not_the_same)},
                {"wrong", "new-secret", "new-secret", "The current password is wrong"},
                {"pizza123", "new-secret", "new-secret", app.getString(R.string.password_changed_successfully)}};
        for (String[] passwords : cases) {
            home.findViewById(R.id.btn_change_password).performClick();
            DialogFragment change = dialog(home, "fragment_change_password");
            type(change, R.id.txt_old_password_field, passwords[0]);
            type(change, R.id.txt_new_password_field, passwords[1]);
            type(change, R.id.txt_confirm_password_field, passwords[2]);
            change.getView().findViewById(R.id.btn_save).performClick();
            settle();
            assertEquals(passwords[3], ShadowToast.getTextOfLatestToast());
            // Dismissing the dialog lets the next click open a fresh one under the same tag.
            change.dismiss();
        }
        // Only the last two cases reach the server. The account's password ends up as new-secret.
        assertEquals(2, server.requests.stream().filter(r -> r.equals("PUT /api/password")).count());
        assertEquals("new-secret", server.account("corner").get("password").getAsString());
    }
}

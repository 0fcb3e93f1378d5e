/*
 * Builds HomeActivity under Robolectric after a sign-in against the test base's server and checks
 * which fragments fill the layout. The default configuration puts MenuFragment in the frame
 * container. The sw600dp qualifier gives a separate menu pane beside AllOrdersFragment.
 */
package com.lannoren.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lannoren.manager.ui.activities.HomeActivity;
import com.lannoren.manager.ui.fragments.AllOrdersFragment;
import com.lannoren.manager.ui.fragments.MenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class HomeActivityTest extends ServerTestBase {

    @Test
    public void phoneStartsOnTheMainMenu() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MenuFragment);
        assertNotNull(home.findViewById(R.id.btn_scan_qr_code));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheMenuBesideTheOrders() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_fragment) instanceof MenuFragment);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AllOrdersFragment);
        // waitUntil polls until the server's request log holds an orders query, showing that the
        // orders pane starts its load without any tap.
        waitUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /api/orders?")));
    }
}

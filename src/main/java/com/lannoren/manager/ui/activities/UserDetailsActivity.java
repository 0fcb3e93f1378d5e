/*
 * Puts a UserDetailsFragment for the extra's user into the frame container and forwards both edit
 * paths to it. The edit menu item asks the fragment to show its edit dialog. The dialog's saved
 * login and names come back through onUserInfoSaved and go to updateWithUserFields.
 */
package com.lannoren.manager.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lannoren.manager.R;
import com.lannoren.manager.models.User;
import com.lannoren.manager.ui.fragments.EditUserDialogFragment;
import com.lannoren.manager.ui.fragments.UserDetailsFragment;

/**
 * The details of one user on a phone; the user comes in the extra "user_details".
 */
public class UserDetailsActivity extends AppCompatActivity implements EditUserDialogFragment.EditUserDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // Adding only when there is no saved state avoids stacking a second fragment on top of the
        // one the manager restores.
        if (savedInstanceState == null) {
            User user = getIntent().getParcelableExtra("user_details");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_container, UserDetailsFragment.newInstance(user))
                    .commit();
        }
    }

    private UserDetailsFragment getDetailsFragment() {
        // The cast relies on onCreate having put a UserDetailsFragment in this container.
        return (UserDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            getDetailsFragment().showEditUserDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserInfoSaved(String login, String firstName, String lastName) {
        getDetailsFragment().updateWithUserFields(login, firstName, lastName);
    }
}

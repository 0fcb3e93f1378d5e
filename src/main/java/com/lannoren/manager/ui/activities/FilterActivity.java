package com.lannoren.manager.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lannoren.manager.ManagerApplication;
import com.lannoren.manager.R;
import com.lannoren.manager.models.RetrofitError;
import com.lannoren.manager.models.UserApplication;
import com.lannoren.manager.network.BaseCallback;
import com.lannoren.manager.ui.fragments.FilterListSectionFragment;

import java.util.ArrayList;

/**
 * The order filter: loads the business's apps, then pages the four sections (date, status, type,
 * application). Each choice is saved as it is made; Save goes back up to HomeActivity.
 */
public class FilterActivity extends AppCompatActivity {

    private static final int[] SECTION_TITLES = {R.string.filter_date, R.string.filter_status,
            R.string.filter_type, R.string.filter_application};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ManagerApplication.get(this).getNetworkManager().getApi().getApplications().enqueue(
                new BaseCallback<UserApplication.UserApplicationList>(this) {
                    @Override
                    public void onFinish(boolean success, UserApplication.UserApplicationList result, RetrofitError error) {
                        showSections(success && result.getApps() != null ? result.getApps() : new ArrayList<UserApplication>());
                    }
                });
    }

    private void showSections(final ArrayList<UserApplication> applications) {
        findViewById(R.id.filter_progress).setVisibility(View.GONE);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return FilterListSectionFragment.newInstance(applications, position);
            }

            @Override
            public int getCount() {
                return SECTION_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(SECTION_TITLES[position]);
            }
        });
    }
}

/*
 * Shows one filter section of the order-filter screen as a single-choice list and saves each tap
 * straight into Prefs. newInstance packs the section number (0 date, 1 status, 2 type, 3
 * application) and the application list into the arguments. onCreateView builds that section's row
 * labels, reads the stored value back to pick the checked row, and wires the click handler that
 * writes the new value. In every section row 0 is "all"; it is stored as an empty string, which is
 * also what the reader treats as no filter. The footer Save button only navigates up, because each
 * choice is already persisted when its row is tapped.
 */
package com.lannoren.manager.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lannoren.manager.R;
import com.lannoren.manager.helpers.Prefs;
import com.lannoren.manager.models.FilterDateType;
import com.lannoren.manager.models.GadgetType;
import com.lannoren.manager.models.OrderStatus;
import com.lannoren.manager.models.UserApplication;
import com.lannoren.manager.ui.activities.DateSelectionActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class FilterListSectionFragment extends Fragment {
    /**
     * Argument key for the section number; the switch in onCreateView and the click handler both
     * read it back.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    public static final String ARG_APPLICATION_LIST = "arg_application_list";

    /**
     * Row labels in display order; a label's index is the position that the click handler
     * receives.
     */
    private ArrayList<String> mItemsList;
    private ListView mListView;
    /**
     * In the application section, row n (n ≥ 1) is element n - 1 of this list, because row 0 is
     * "all".
     */
    private ArrayList<UserApplication> mApplicationsList;

    /**
     * The list travels as a parcelable array list, so UserApplication must be Parcelable; onCreate
     * reads it back before any view is built.
     */
    public static FilterListSectionFragment newInstance(ArrayList<UserApplication> applicationsList,
                                                        int sectionNumber) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_APPLICATION_LIST, applicationsList);
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        FilterListSectionFragment fragment = new FilterListSectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplicationsList = getArguments().getParcelableArrayList(ARG_APPLICATION_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_simple_list, container, false);

        mListView = (ListView) rootview.findViewById(android.R.id.list);
        int filterSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mItemsList = new ArrayList<String>();
        // Row 0 ("all") stays checked when nothing is stored.
        int checkedItemPosition = 0;
        switch (filterSectionNumber) {
            // These rows must follow FilterDateType's declaration order, because the checked row
            // is taken from the stored constant's ordinal and saving uses values()[position]; a
            // stored constant with ordinal 3, for example, checks the this-month row.
            case 0: { //Date
                mItemsList.add(getString(R.string.all));
                mItemsList.add(getString(R.string.today));
                mItemsList.add(getString(R.string.this_week));
                mItemsList.add(getString(R.string.this_month));
                mItemsList.add(getString(R.string.this_year));
                mItemsList.add(getString(R.string.from_to));
                String filterDateType = Prefs.getStringProperty(getActivity(), R.string.key_filter_date_type);
                // An empty stored value means no date filter, so "all" stays checked.
                if (filterDateType.length() > 0) {
                    checkedItemPosition = FilterDateType.valueOf(filterDateType).ordinal();
                }
                break;
            }
            case 1: { //Status
                mItemsList.add(getString(R.string.all));
                mItemsList.add(getString(R.string.new_order));
                mItemsList.add(getString(R.string.approved));
                mItemsList.add(getString(R.string.denied));
                mItemsList.add(getString(R.string.delivered));
                mItemsList.add(getString(R.string.on_delivery));

                String orderStatus = Prefs.getStringProperty(getActivity(), R.string.key_filter_status);
                if (orderStatus.length() > 0) {
                    // The stored status is mapped back to its STATUSES index, the one used when
                    // saving.
                    checkedItemPosition = Arrays.asList(OrderStatus.STATUSES).indexOf(orderStatus);
                }
                break;
            }
            // As with dates, these rows must follow GadgetType's declaration order, since both
            // reading and saving go through ordinals.
            case 2: { //Type
                mItemsList.add(getString(R.string.all));
                mItemsList.add(getString(R.string.take_away));
                mItemsList.add(getString(R.string.mobile_shopping));

                String gadgetTypeString = Prefs.getStringProperty(getActivity(), R.string.key_filter_gadget_type);
                if (gadgetTypeString.length() > 0) {
                    GadgetType gadgetType = GadgetType.valueOf(gadgetTypeString);
                    checkedItemPosition = gadgetType.ordinal();
                }
                break;
            }
            case 3: { //Application
                mItemsList.add(getString(R.string.all));

                String applicationId = Prefs.getStringProperty(getActivity(), R.string.key_filter_app_id);
                // Each application is added right after "all", so its row is the list size minus
                // one at that moment; the second application, for example, lands on row 2. If
                // several applications share the stored id, the last one stays checked.
                for (Iterator<UserApplication> i = mApplicationsList.iterator(); i.hasNext(); ) {
                    UserApplication app = i.next();
                    mItemsList.add(app.applicationName);
                    if (applicationId != null && app.applicationId.equals(applicationId)) {
                        checkedItemPosition = mItemsList.size() - 1;
                    }
                }
                break;
            }
            default:
                break;
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, mItemsList);

        // Save is built in code and added as the list's footer row.
        Button btnSave = new Button(getActivity());
        btnSave.setText(getString(R.string.save));
        btnSave.setGravity(Gravity.CENTER);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpFromSameTask(getActivity());
            }
        });

        // The footer is added before setAdapter, which older platform versions require.
        mListView.addFooterView(btnSave);
        mListView.setAdapter(arrayAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checking a row needs the single-choice mode set just above.
        mListView.setItemChecked(checkedItemPosition, true);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int filterSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

                // The from-to row (position 5) opens the date picker screen, and the switch below
                // still stores that date type.
                if (filterSectionNumber == 0 && position == 5) { //from to selected
                    Intent intent = new Intent(getActivity(), DateSelectionActivity.class);
                    startActivity(intent);
                }

                switch (filterSectionNumber) {
                    case 0: {
                        selectDateTypeWithPosition(position);
                        break;
                    }
                    case 1: {
                        selectStatusWithPosition(position);
                        break;
                    }
                    case 2: {
                        selectGadgetTypeWithPosition(position);
                        break;
                    }
                    case 3: {
                        selectAppWithPosition(position);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        return rootview;
    }

    /**
     * Position 0 clears the filter; any other position skips the "all" row, so position 2 stores
     * the id of mApplicationsList.get(1).
     */
    private void selectAppWithPosition(int position) {
        String applicationId;
        if (position != 0) {
            applicationId = mApplicationsList.get(position - 1).applicationId;
            Prefs.setStringProperty(getActivity(), R.string.key_filter_app_id, applicationId);
        } else {
            Prefs.setStringProperty(getActivity(), R.string.key_filter_app_id, "");
        }
    }

    private void selectGadgetTypeWithPosition(int position) {
        GadgetType gadgetType;
        if (position != 0) {
            // The list position is used directly as the ordinal; values()[0] is never stored from
            // here, because row 0 writes an empty string instead.
            gadgetType = GadgetType.values()[position];
            Prefs.setStringProperty(getActivity(), R.string.key_filter_gadget_type, gadgetType.toString());
        } else {
            Prefs.setStringProperty(getActivity(), R.string.key_filter_gadget_type, "");
        }
    }

    private void selectStatusWithPosition(int position) {
        String orderStatus;
        if (position != 0) {
            // Row positions index STATUSES directly, so the approved row (position 2) stores
            // STATUSES[2], and the load path in onCreateView finds it again with indexOf.
            orderStatus = OrderStatus.STATUSES[position];
            Prefs.setStringProperty(getActivity(), R.string.key_filter_status, orderStatus);
        } else {
            Prefs.setStringProperty(getActivity(), R.string.key_filter_status, "");
        }
    }

    private void selectDateTypeWithPosition(int position) {
        FilterDateType dateType;
        if (position != 0) {
            dateType = FilterDateType.values()[position];
            Prefs.setStringProperty(getActivity(), R.string.key_filter_date_type, dateType.toString());
        } else {
            Prefs.setStringProperty(getActivity(), R.string.key_filter_date_type, "");
        }
    }
}

/*
 * Finds the details screen currently in the frame container and reads its order's status to check
 * the matching row. On a tap it passes the chosen raw status back through updateOrderStatus, then
 * closes the dialog.
 */
package com.lannoren.manager.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lannoren.manager.R;
import com.lannoren.manager.helpers.UiUtils;
import com.lannoren.manager.models.OrderStatus;
import com.lannoren.manager.ui.subscriptions.OrderDetailsFragmentInterfacce;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offers the order statuses (all of OrderStatus.STATUSES but "all") with the current one checked,
 * and hands the choice to the details screen in the frame container.
 */
public class OrderStatusSelectionDialogFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        getDialog().setTitle(R.string.order_status);

        // Whatever fragment fills the container must implement OrderDetailsFragmentInterfacce, or
        // this cast throws.
        final OrderDetailsFragmentInterfacce details = (OrderDetailsFragmentInterfacce) getActivity()
                .getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // statuses and labels share indexes, so a tapped row at position 3 sends statuses.get(3),
        // the raw value, never the label text.
        final List<String> statuses = Arrays.asList(OrderStatus.STATUSES).subList(1, OrderStatus.STATUSES.length);
        List<String> labels = new ArrayList<String>();
        for (String status : statuses) {
            labels.add(UiUtils.capitalize(status.replace('_', ' ')));
        }

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, labels));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The raw status is looked up, not its label, so the order's status has to equal one of
        // the list's entries exactly for a row to be checked.
        listView.setItemChecked(statuses.indexOf(details.getOrder().getStatus()), true);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            details.updateOrderStatus(statuses.get(position));
            dismiss();
        });
        return view;
    }
}

/*
 * Fills each order row of an ArrayAdapter built over the caller's list of orders, reusing a
 * recycled row view when the list offers one.
 */
package com.lannoren.manager.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannoren.manager.R;
import com.lannoren.manager.helpers.DateUtils;
import com.lannoren.manager.helpers.UiUtils;
import com.lannoren.manager.models.Order;

import java.util.List;

/**
 * One row per order: number and gadget, then date, total and status.
 */
public class OrdersAdapter extends ArrayAdapter<Order> {

    private final LayoutInflater mInflater;

    public OrdersAdapter(Context context, List<Order> orders) {
        super(context, R.layout.row_order, orders);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.row_order, parent, false);
        Order order = getItem(position);
        // A missing currency symbol becomes an empty string, so the total never reads "null". For
        // example, symbol "€", price 24.5 and status "out_for_x" give the date, then "€24.50",
        // then "out for x" passed through UiUtils.capitalize. The %.2f format uses the default
        // locale's decimal mark.
        String symbol = order.getCurrencySymbol() != null ? order.getCurrencySymbol() : "";
        ((TextView) view.findViewById(R.id.text_order_title)).setText(
                getContext().getString(R.string.order_number) + order.getOrderId() + "  " + order.getGadgetName());
        ((TextView) view.findViewById(R.id.text_order_details)).setText(
                DateUtils.getDateStringFromTimeStamp(order.getUpdatedAtMillis()) + "  " + symbol
                        + String.format("%.2f", order.getPrice()) + "  " + UiUtils.capitalize(order.getStatus().replace('_', ' ')));
        return view;
    }
}

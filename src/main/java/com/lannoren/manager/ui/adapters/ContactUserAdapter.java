package com.lannoren.manager.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannoren.manager.R;

/**
 * The one row of SMS, e-mail and call buttons under a user's contact info. The row itself is not
 * tappable; its buttons go to the listener.
 */
public class ContactUserAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final int mResource;
    private final Object mItem;
    private final OnContactUserButtonClick mListener;

    /**
     * @param item what getItem gives for the row; callers pass null
     */
    public ContactUserAdapter(Context context, int resource, Object item, OnContactUserButtonClick listener) {
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mItem = item;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // There is always exactly one row, whatever mItem holds.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return mItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The row is disabled so a tap on it fires no item click; only the buttons act.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
        // Listeners are set on every call, recycled views included, so a view always reports to
        // this adapter's listener.
        view.findViewById(R.id.btn_sms).setOnClickListener(v -> mListener.onSMSButtonClick());
        view.findViewById(R.id.btn_email).setOnClickListener(v -> mListener.onEmailButtonClick());
        view.findViewById(R.id.btn_call).setOnClickListener(v -> mListener.onCallButtonClick());
        return view;
    }

    /**
     * The callbacks get no position or item, so the listener must already know whom to contact.
     */
    public interface OnContactUserButtonClick {
        void onSMSButtonClick();

        void onEmailButtonClick();

        void onCallButtonClick();
    }
}

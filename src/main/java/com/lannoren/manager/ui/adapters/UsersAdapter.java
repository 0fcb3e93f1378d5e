/*
 * Binds a list of User objects to rows inflated from row_user, one display name per row. getView
 * reuses recycled rows through a ViewHolder kept in the view tag, and fillRow picks the name from
 * the first and last name, then the login, then the id.
 */
package com.lannoren.manager.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannoren.manager.R;
import com.lannoren.manager.models.User;

import java.util.List;

public class UsersAdapter extends ArrayAdapter<User> {

    private LayoutInflater mInflater;

    private static class ViewHolder {

        public TextView name;

        ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.text_user_name);
        }
    }

    public UsersAdapter(Context context, int resource) {
        super(context, resource);
    }

    public UsersAdapter(Context context, int resource, List<User> items) {
        super(context, resource, items);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.row_user, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        fillRow(position, holder);
        return view;
    }

    private void fillRow(int position, ViewHolder holder) {
        User user = getItem(position);

        // TextUtils.isEmpty treats null and "" alike. First "Ann" and last "Lee" give "Ann Lee";
        // first "Ann" with no last name gives "Ann " with a trailing space.
        String name = TextUtils.isEmpty(user.getFirstName()) ? "" : user.getFirstName() + " ";

        name += TextUtils.isEmpty(user.getLastName()) ? "" : user.getLastName();

        // Uses the login only when both name parts are empty, and "User #" plus the id when the
        // login is empty too.
        if (TextUtils.isEmpty(name)) name = user.getLogin();

        name = TextUtils.isEmpty(name) ? "User #" + user.getUserId() : name;

        holder.name.setText(name);
    }
}

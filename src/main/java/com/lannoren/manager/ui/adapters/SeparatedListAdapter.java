/*
 * Maps every flat list position onto a section through locate, which walks the sections in
 * insertion order. At each step it subtracts that section's size plus one for its header. View
 * types are numbered so the two header kinds take 0 and 1, and each section's own types follow,
 * shifted past those of the sections before it. getViewTypeCount sums the same numbers, so every
 * type stays below the count. Items, types, enabled state and views are asked of the section's
 * adapter at the inner index, while header positions are answered here.
 */
package com.lannoren.manager.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoren.manager.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins adapters into one list, each section led by a header row with its title. Sections are kept
 * by title, in the order they are added; an empty title or one that starts with HIDE_THIS_TITLE
 * gets an empty header row, which still counts as a position.
 */
public class SeparatedListAdapter extends BaseAdapter {

    private static final String HIDDEN_TITLE_PREFIX = "HIDE_THIS_TITLE";
    private static final int TYPE_SECTION_HEADER = 0;
    private static final int TYPE_HIDDEN_HEADER = 1;
    private static final int HEADER_TYPES = 2;

    /**
     * Adding a title that is already present replaces its adapter but keeps the section in its
     * first place, since a LinkedHashMap keeps the original insertion order.
     */
    private final Map<String, Adapter> mSections = new LinkedHashMap<String, Adapter>();
    private final LayoutInflater mInflater;

    public SeparatedListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addSection(String title, Adapter adapter) {
        mSections.put(title, adapter);
        notifyDataSetChanged();
    }

    /**
     * The section that holds a position: { section index, index inside it (-1 for its header),
     * view type of its first row }, or null past the end.
     */
    private int[] locate(int position) {
        // Example with sections of 2 and 3 rows, each with one view type: position 0 gives {0, -1,
        // 2}, 2 gives {0, 1, 2}, 3 gives {1, -1, 3} and 4 gives {1, 0, 3}. The count is 7, so
        // position 7 gives null.
        int section = 0;
        int type = HEADER_TYPES;
        for (Adapter adapter : mSections.values()) {
            int size = adapter.getCount() + 1;
            if (position < size) return new int[]{section, position - 1, type};
            position -= size;
            type += adapter.getViewTypeCount();
            section++;
        }
        return null;
    }

    private Map.Entry<String, Adapter> section(int[] at) {
        // Copies the entries into a list on every call, so each lookup takes time linear in the
        // number of sections.
        return new ArrayList<Map.Entry<String, Adapter>>(mSections.entrySet()).get(at[0]);
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        if (at == null) return null;
        Map.Entry<String, Adapter> section = section(at);
        return at[1] < 0 ? section.getKey() : section.getValue().getItem(at[1]);
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : mSections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        int total = HEADER_TYPES;
        for (Adapter adapter : mSections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at == null) return IGNORE_ITEM_VIEW_TYPE;
        // A row's type is its section's offset plus the type its own adapter reports, which keeps
        // the types of different sections apart for view recycling.
        if (at[1] >= 0) return at[2] + section(at).getValue().getItemViewType(at[1]);
        return isHidden(section(at).getKey()) ? TYPE_HIDDEN_HEADER : TYPE_SECTION_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] at = locate(position);
        if (at == null || at[1] < 0) return false;
        Adapter adapter = section(at).getValue();
        // Only a BaseAdapter can mark a row disabled, as ContactUserAdapter does for its row. A
        // section backed by any other Adapter kind is treated as enabled.
        return !(adapter instanceof BaseAdapter) || ((BaseAdapter) adapter).isEnabled(at[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        Map.Entry<String, Adapter> section = section(at);
        if (at[1] >= 0) return section.getValue().getView(at[1], convertView, parent);
        // Hidden headers have a type of their own, so any recycled view offered here is a blank
        // View and never reaches the TextView cast below.
        if (isHidden(section.getKey())) return convertView != null ? convertView : new View(parent.getContext());
        TextView header = (TextView) (convertView != null ? convertView : mInflater.inflate(R.layout.row_section_header, parent, false));
        header.setText(section.getKey());
        return header;
    }

    private static boolean isHidden(String title) {
        return title.isEmpty() || title.startsWith(HIDDEN_TITLE_PREFIX);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

/*
 * Flattens titled groups into one ListView of plain text rows. mRows records the group and child
 * index of every row in the same order, so the wrapped click listener can turn a flat position
 * back into a group position and child position.
 */
package com.telvovel.qutigerlink.country;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups: each group's title row followed by its item rows. A click reports the group
 * and the item position in it, -1 for a title row.
 */
public class GroupListView extends ListView {
    /** {group, child} of each row shown */
    private final List<int[]> mRows = new ArrayList<>();

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With titles [A, B] and items [[x, y], [z]], the rows are A, x, y, B, z and mRows holds
     * {0,-1}, {0,0}, {0,1}, {1,-1}, {1,0}. items needs at least titles.size() lists.
     */
    protected void setGroups(List<String> titles, List<List<String>> items) {
        List<String> texts = new ArrayList<>();
        mRows.clear();
        for (int group = 0; group < titles.size(); group++) {
            texts.add(titles.get(group));
            mRows.add(new int[]{group, -1});
            for (int child = 0; child < items.get(group).size(); child++) {
                texts.add(items.get(group).get(child));
                mRows.add(new int[]{group, child});
            }
        }
        // A new adapter is built on every call, so the shown rows and mRows are always replaced
        // together.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, texts));
    }

    /**
     * This overloads the ListView method rather than overriding it, because the parameter type
     * differs. A listener of the AdapterView type still reaches the superclass directly and
     * receives flat positions.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because mRows and the adapter's rows were built together in setGroups, one
                // entry per row.
                int[] row = mRows.get(position);
                listener.onItemClick(GroupListView.this, view, row[0], row[1]);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(GroupListView parent, View view, int groupPosition, int childPosition);
    }
}

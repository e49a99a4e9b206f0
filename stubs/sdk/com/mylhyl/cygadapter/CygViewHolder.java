// Stand-in for CygAdapter's CygViewHolder (one list item's views, found once and kept).
package com.mylhyl.cygadapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class CygViewHolder {
    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public CygViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    /** Sets the text of the TextView with this id. */
    public void setText(int id, CharSequence text) {
        TextView textView = findViewById(id);
        textView.setText(text);
    }
}

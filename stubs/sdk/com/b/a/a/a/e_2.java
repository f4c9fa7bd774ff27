// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder (served by no registry) under the
// minified name that the app imports: a(viewId, text) sets the text of a view in the row (setText).
package com.b.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class e_2 extends RecyclerView.ViewHolder {

    public e_2(View view) {
        super(view);
    }

    public e_2 a(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }
}

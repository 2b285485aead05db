/*
 * Shows history entries in two-line rows: the step and the person on the first line, then the end
 * time and any opinion. The static bind fills a row and is shared with CUHistoryListAdapter. A
 * null list counts as empty.
 */
package cn.brilelix.goa.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.goa.model.DocumentHistory;

import java.util.List;

/**
 * The process history of a document: per handled step, the step and its handler, then the time
 * and the opinion.
 */
public class HistoryListAdapter extends BaseAdapter {

    private final Context context;
    private final List<DocumentHistory.DataEntity> data;

    public HistoryListAdapter(Context context, List<DocumentHistory.DataEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public DocumentHistory.DataEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(context, getItem(position), convertView, parent);
    }

    /** Fills a two-line row with one history entry; CUHistoryListAdapter uses it for its rows. */
    static View bind(Context context, DocumentHistory.DataEntity item, View convertView, ViewGroup parent) {
        // A given convertView is reused as is, so it must be a two-line row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getActivityName() + "  " + item.getPersonName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getEndTime()
                + (item.getOpinion() == null || item.getOpinion().isEmpty() ? "" : "  " + item.getOpinion()));
        return convertView;
    }
}

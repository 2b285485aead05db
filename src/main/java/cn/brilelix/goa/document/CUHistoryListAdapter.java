/*
 * Adapts a list of units, each with its own log entries, to an expandable list. A group row shows
 * the unit's name, and each child row is filled by HistoryListAdapter.bind, so the child rows look
 * like those of the flat history list. A null list or null logs count as empty. Ids are plain
 * positions, and no child row can be selected.
 */
package cn.brilelix.goa.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.brilelix.goa.model.DocumentDealHistory;
import cn.brilelix.goa.model.DocumentHistory;

import java.util.List;

/** The cross-unit history: one group per unit, its handled steps as children. */
public class CUHistoryListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Used as given, with no copy; a null list yields no groups.
     */
    private final List<DocumentDealHistory.DataEntity> data;

    public CUHistoryListAdapter(Context context, List<DocumentDealHistory.DataEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null logs count as zero children, so such a unit expands to nothing instead of failing.
        List<DocumentHistory.DataEntity> logs = data.get(groupPosition).getLogs();
        return logs == null ? 0 : logs.size();
    }

    @Override
    public DocumentDealHistory.DataEntity getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public DocumentHistory.DataEntity getChild(int groupPosition, int childPosition) {
        // There is no null check here; the list asks only for children that getChildrenCount
        // reported.
        return data.get(groupPosition).getLogs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which fits hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused row keeps its layout, and only text1 is rewritten below.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getUnitName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The row is built by the same static method HistoryListAdapter uses, so a reused
        // convertView must come from that two-line layout.
        return HistoryListAdapter.bind(context, getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows take no selection; they only display entries.
        return false;
    }
}

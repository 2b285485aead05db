package cn.brilelix.goa.securitysupervision;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.goa.R;
import cn.brilelix.goa.common.ListCallback;
import cn.brilelix.goa.model.AnQuanItem;

import java.util.List;

/**
 * Rows of safety supervision tasks: title and reply deadline. A tap on a row goes to the callback
 * with the row's position in data. tabTitleRes names the task set the rows come from.
 */
public class InboxListAdapter extends BaseAdapter {

    private final ListCallback callback;
    private final List<AnQuanItem.DataBeanX.DataBean> data;

    public InboxListAdapter(ListCallback callback, int tabTitleRes, List<AnQuanItem.DataBeanX.DataBean> data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_security_task, parent, false);
        }
        AnQuanItem.DataBeanX.DataBean item = data.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTaskTitle());
        ((TextView) convertView.findViewById(R.id.date)).setText("限时回复：" + item.getEndDate());
        // Set on every bind so a recycled row reports its current position.
        convertView.setOnClickListener(v -> callback.onItemSelected(position));
        return convertView;
    }
}

/*
 * Adapts file entries to list_item_filedp rows showing the title, a person line and the send date.
 * Tapping a row opens InboxDetailActivity for that entry. typeId decides which person is shown and
 * is passed on to the detail screen.
 */
package cn.brilelix.goa.filedp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.goa.R;
import cn.brilelix.goa.model.FileInboxListItem;

import java.util.List;

/**
 * Received (typeId 0) or sent (typeId 1) files. A tap opens the file's detail with id1 recFileId,
 * id2 sendId and id3 typeId.
 */
public class InboxListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * 1 shows the recipients; any other value shows the sender.
     */
    private final int typeId;
    private final List<FileInboxListItem.DataEntity> data;

    public InboxListAdapter(Context context, int typeId, List<FileInboxListItem.DataEntity> data) {
        this.context = context;
        this.typeId = typeId;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // sendId serves as the row id.
        return data.get(position).getSendId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileInboxListItem.DataEntity bean = data.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_filedp, parent, false);
        }
        // The listener is reset on every bind because a reused view may now show another entry.
        // bean is the entry for this position.
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(context, InboxDetailActivity.class);
            // The keys come from InboxDetailFragment_'s constants, so the argument names match.
            intent.putExtra(InboxDetailFragment_.ID1_ARG, bean.getRecFileId());
            intent.putExtra(InboxDetailFragment_.ID2_ARG, bean.getSendId());
            intent.putExtra(InboxDetailFragment_.ID3_ARG, typeId);
            context.startActivity(intent);
        });
        ((TextView) convertView.findViewById(R.id.title)).setText(bean.getFileTitle());
        ((TextView) convertView.findViewById(R.id.person)).setText(typeId == 1
                ? "接收人：" + bean.getRecPersonNames() : "发件人：" + bean.getCreatePersonName());
        ((TextView) convertView.findViewById(R.id.datetime)).setText(bean.getSendDate());
        return convertView;
    }
}

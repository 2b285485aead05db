package cn.brilelix.goa.securitysupervision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.goa.R;
import cn.brilelix.goa.model.ReplyDetail;

import java.util.List;

/** Rows of a task's replies: the replying unit and person, the reply and its time. */
public class ReplyDetailAdapter extends BaseAdapter {

    private final Context context;
    private final List<ReplyDetail.DataBeanX.PageBean.DataBean> data;

    public ReplyDetailAdapter(Context context, List<ReplyDetail.DataBeanX.PageBean.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_security_reply, parent, false);
        }
        ReplyDetail.DataBeanX.PageBean.DataBean item = data.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(item.getOrganName() + " " + item.getPersonName());
        ((TextView) convertView.findViewById(R.id.content)).setText(item.getContent());
        ((TextView) convertView.findViewById(R.id.date)).setText(item.getReplyDate());
        return convertView;
    }
}

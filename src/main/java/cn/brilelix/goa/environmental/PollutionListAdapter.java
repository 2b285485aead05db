/*
 * Backs the pollution list, building one row per PollutionItem entry. Tapping a row opens
 * PollutionInvestigationActivity_ with that row's id and the adapter's typeId, so the list's mode
 * carries into the detail screen. The result line appears only in mode 1.
 */
package cn.brilelix.goa.environmental;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.goa.R;
import cn.brilelix.goa.model.PollutionItem;
import cn.brilelix.goa.utils.CloudOALog;

import java.util.List;

public class PollutionListAdapter extends BaseAdapter {
    /**
     * Held as given and may be null; getCount then reports an empty list.
     */
    private List<PollutionItem.DataBeanX.DataBean> data;
    private Context context;
    private int typeId = 0;

    public PollutionListAdapter(Context context, int typeId, List<PollutionItem.DataBeanX.DataBean> data) {
        this.data = data;
        this.context = context;
        this.typeId = typeId;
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
        // Returns 0 when no list is set.
        return data == null ? 0 : data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PollutionItem.DataBeanX.DataBean bean = data.get(position);
        // A reused row keeps its views, but its click listener and holder are set again on every
        // call so they match the bean at this position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_pollution, parent, false);
        }
        convertView.setOnClickListener(v -> {
            CloudOALog.d("v -> " + v + "\nsendId = " + bean.getId());
            Intent intent = new Intent(context, PollutionInvestigationActivity_.class);
            intent.putExtra("id", bean.getId());
            intent.putExtra("typeId", typeId);
            context.startActivity(intent);
        });
        // The holder is built anew here rather than read from an existing tag, so the four lookups
        // run for every row shown.
        convertView.setTag(new RecvViewHolder(convertView));
        final RecvViewHolder holder = (RecvViewHolder) convertView.getTag();
        holder.mTextView.setText(String.valueOf(bean.getOrganName()));
        holder.mUnit.setText("企业地址：" + bean.getAddress());
        holder.mCreator.setText(String.valueOf("责任人：" + bean.getDirector()));
        holder.mDatetime.setText("排查结果：" + bean.getStatusValue());
        // Both branches set visibility because a recycled row may still carry the other state.
        if(typeId == 1)
            holder.mDatetime.setVisibility(View.VISIBLE);
        else
            holder.mDatetime.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Holds the four text views of one row.
     */
    public static class RecvViewHolder {
        public final TextView mTextView;
        public final TextView mCreator;
        public final TextView mUnit;
        public final TextView mDatetime;
        public View mView;

        public RecvViewHolder(final View view) {
            mView = view;
            mTextView = (TextView) view.findViewById(R.id.title);
            mCreator = (TextView) view.findViewById(R.id.createPersonName);
            mUnit = (TextView) view.findViewById(R.id.createUnitName);
            mDatetime = (TextView) view.findViewById(R.id.datetime);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText();
        }
    }

}

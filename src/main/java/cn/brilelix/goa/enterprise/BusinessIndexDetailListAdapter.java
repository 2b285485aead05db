/*
 * Binds a list of BusinessIndexDetail.DataListBean rows to list-item views, showing each row's
 * name, up value and down value in three text fields. getView inflates a row layout only when the
 * list passes no recycled view, and stores a ViewHolder in that view's tag so later calls reuse
 * its text views. Counts and items are read straight from the list given to the constructor.
 */
package cn.brilelix.goa.enterprise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.goa.R;

import java.util.List;

public class BusinessIndexDetailListAdapter extends BaseAdapter {

    private Context context;

    private List<BusinessIndexDetail.DataListBean> data;

    public BusinessIndexDetailListAdapter(Context context, List<BusinessIndexDetail.DataListBean> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public BusinessIndexDetail.DataListBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the row's name, so two rows with the same name report the same id.
        return data == null ? 0 : data.get(position).getName().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its ViewHolder in its tag, so only new views are
        // inflated and searched with findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_business_index_detail_list_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        final BusinessIndexDetail.DataListBean item = getItem(position);
        // The tag was set when this view was first inflated, so the cast always finds a ViewHolder
        // here.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.name.setText(item.getName());
        holder.first_half_year.setText(item.getUp());
        holder.second_half_year.setText(item.getDown());
        return convertView;
    }

    /**
     * Holds the three text views of one row so they are looked up once per inflated view, not once
     * per bind.
     */
    public static class ViewHolder {
        public View mView;
        public final TextView name;
        public final TextView first_half_year;
        public final TextView second_half_year;

        public ViewHolder(View view) {
            mView = view;
            name = (TextView) view.findViewById(R.id.name);
            first_half_year = (TextView) view.findViewById(R.id.first_half_year);
            second_half_year = (TextView) view.findViewById(R.id.second_half_year);
        }

    }

}

/*
 * List adapter that shows merchant contact records as rows with name and form of address, phone,
 * company and, for type 1 only, information source. It keeps the caller's list object, so
 * MerchantsListFragment can append to that list and call notifyDataSetChanged to show new rows.
 */
package cn.brilelix.goa.investment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.goa.R;

import java.util.List;

public class MerchantListAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor, not a copy; changes the caller makes show after
     * notifyDataSetChanged.
     */
    private List<Merchants.DataBeanX.DataBean> data;
    private Context context;
    /**
     * Type 1 shows the information source line; any other value hides it.
     */
    private int typeId = 1;

    public MerchantListAdapter(Context context,int typeId,List<Merchants.DataBeanX.DataBean> data) {
        this.data = data;
        this.context = context;
        this.typeId = typeId;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return (data != null)?data.size():0;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the record's contactId, or 0 when there is no list.
        return (data == null)?0:data.get(i).getContactId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View convertView = view;
        Merchants.DataBeanX.DataBean item  = data.get(position);

        if(convertView == null) {
            // A row view is inflated only when the list supplies no recycled one.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_merchants, viewGroup, false);
        }
        // A new holder is built and tagged on every call, recycled view or not.
        convertView.setTag(new RecvViewHolder(convertView));
        RecvViewHolder holder = (RecvViewHolder) convertView.getTag();
        // contactCall equal to "1", in any letter case, picks the first suffix; every other value
        // picks the second.
        holder.mTextView.setText(item.getContactName() + (item.getContactCall().equalsIgnoreCase("1")?" 先生":" 女士"));
        holder.mMobile.setText("联系电话：" + item.getContactPhone());
        holder.mCompanyName.setText("公司名称：" + item.getOrganName());
        holder.mOrigin.setText("信息来源：" + item.getInfoSourceName());
        // Visibility is set in both branches because a recycled row may carry the other state.
        if(typeId == 1){
            holder.mOrigin.setVisibility(View.VISIBLE);
        }else{
            holder.mOrigin.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the four text views of a row, looked up by id once per holder.
     */
    public static class RecvViewHolder{

        public View mView;
        public final TextView mTextView;
        public final TextView mMobile;
        public final TextView mCompanyName;
        public final TextView mOrigin;
        public RecvViewHolder(View view){
            mView = view;
            mTextView = (TextView) view.findViewById(R.id.title);
            mMobile = (TextView) view.findViewById(R.id.mobile);
            mCompanyName = (TextView) view.findViewById(R.id.companyName);
            mOrigin = (TextView) view.findViewById(R.id.origin);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextView.getText();
        }

    }
}

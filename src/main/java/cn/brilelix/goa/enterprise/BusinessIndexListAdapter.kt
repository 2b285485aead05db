package cn.brilelix.goa.enterprise

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import cn.brilelix.goa.R
import cn.brilelix.goa.common.network.BaseListFragment

class BusinessIndexListAdapter(private val fragment: BaseListFragment, private val data: List<BusinessIndexListItems.DataBean>?
) : BaseAdapter() {

    override fun getCount(): Int {
        return data?.size?:0
    }

    override fun getItem(position: Int): Any {
        // Only reached for positions below getCount, which is 0 when data is null.
        return data!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.context).inflate(R.layout.list_item_company_info, parent, false)
        }
        // A new holder is built on every bind instead of being stored on the view, so findViewById
        // runs each time.
        val holder = ViewHolder(convertView!!)
        val bean = data!![position]

        holder.mName.text = bean.organName
        // The listener is replaced on each bind so a recycled row reports its current position,
        // not an earlier one.
        holder.mName.setOnClickListener {
            fragment.onItemSelected(position)
        }
        return convertView
    }

    /**
     * With one view type, any recycled row can be reused for any position.
     */
    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun isEmpty(): Boolean {
        return data?.isEmpty() ?: true
    }

    /**
     * ViewHolder class
     */
    class ViewHolder(var mView: View) {
        val mName: TextView = mView.findViewById(R.id.name)

        override fun toString(): String {
            return super.toString() + " '" + mName.text
        }

    }
}

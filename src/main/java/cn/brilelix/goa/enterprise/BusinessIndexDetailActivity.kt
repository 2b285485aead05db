/*
 * Shows the detail page for one business index entry, identified by an integer id read from the
 * launching intent. onCreate inflates the layout, attaches a header view to the list, reads the id
 * and then calls loadData, which posts that id to the getEO endpoint. parseJson, overriding the
 * base hook, checks the status field: on 1 it maps data to a BusinessIndexDetail, writes the year
 * into the header and fills the list, otherwise it toasts desc.
 */
package cn.brilelix.goa.enterprise

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import cn.brilelix.goa.Global
import cn.brilelix.goa.R
import cn.brilelix.goa.common.BaseActivity
import cn.brilelix.goa.utils.ToastUtils

import com.loopj.android.http.RequestParams

import org.json.JSONObject

/**
 * 生意指数详情页
 */

class BusinessIndexDetailActivity : BaseActivity() {
    var id: Int = 0;
    lateinit var listView: ListView
    lateinit var header: LinearLayout
    lateinit var name: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_index_detail)
        listView = findViewById(R.id.listView)

        // The header is inflated with no parent and added before any adapter exists, since the
        // adapter is only set once the response is parsed.
        header = LayoutInflater.from(this).inflate(R.layout.activity_business_index_detail_header, null) as LinearLayout
        listView.addHeaderView(header)

        // The launching intent must carry extras holding an Int under "id", or this cast fails.
        id = intent.extras!!.get("id") as Int
        loadData()
    }

    fun loadData() {
        val params = RequestParams()
        params.put("id", id)

        // The same URL string serves as both request address and request tag.
        HOST_DATA = Global.HOST + "/businessIndex/getEO"

        networkImpl.loadData(HOST_DATA, params, HOST_DATA)
    }

    override fun parseJson(code: Int, response: JSONObject?, tag: String?) {
        val desc: String? = response?.optString("desc")
        val status: Int? = response?.optInt("status")
        val json = response?.optString("data")
        // A null response leaves status null and takes this branch, e.g. status 0 toasts the desc
        // text.
        if (status == null || status != 1) {
            ToastUtils.showShort(desc)
        } else {
            val detail = gson.fromJson(json, BusinessIndexDetail::class.java)

            val yearView = header.findViewById<TextView>(R.id.year)
            yearView.text = String.format("年份：%s", detail.year)

            listView.adapter = BusinessIndexDetailListAdapter(this, detail.dataList)
        }
    }
}

/*
 * Displays one basic-info record fetched by id, with its fields in a list header and its attached
 * files as list rows. onCreate reads the id from the launching intent, inflates the header, binds
 * every text view and then calls loadData. loadData sends the id to the detail endpoint through
 * the inherited networkImpl. parseJson reads the JSON response, fills the header views and sets an
 * attachment adapter. The views must be bound before parseJson runs, since they are lateinit and
 * would throw if read unassigned.
 */
package cn.brilelix.goa.environmental

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import cn.brilelix.goa.Global
import cn.brilelix.goa.R
import cn.brilelix.goa.common.BaseActivity
import cn.brilelix.goa.common.adpters.GeneralAttachesAdapter
import cn.brilelix.goa.model.DocumentAttachItem
import cn.brilelix.goa.utils.ToastUtils

import com.google.gson.reflect.TypeToken
import com.loopj.android.http.RequestParams

import org.json.JSONObject

class CompanyInfoDetailActivity : BaseActivity() {

    /**
     * Record id sent as the request's "id" parameter; it stays 0 until onCreate replaces it with
     * the intent value.
     */
    var id: Int = 0
    /**
     * Holds the inflated header above the attachment rows supplied by the adapter.
     */
    lateinit var listView: ListView
    /**
     * This and the following text views live inside the header view, not the activity layout, so
     * they are bound through headView in onCreate.
     */
    lateinit var name: TextView
    lateinit var creditCode: TextView
    lateinit var orgCode: TextView
    lateinit var legalRepresentative: TextView
    lateinit var mobile: TextView
    lateinit var contactName: TextView
    lateinit var contactPhone: TextView
    lateinit var contactMobile: TextView
    lateinit var areaCode: TextView
    lateinit var address: TextView
    lateinit var parkCode: TextView
    lateinit var parkName: TextView
    lateinit var createDate: TextView
    lateinit var employeeCount: TextView
    lateinit var isNew: TextView
    lateinit var organizationLevel: TextView
    lateinit var contrllingSituation: TextView
    lateinit var regesiterType: TextView
    lateinit var mainBusiness: TextView
    lateinit var mainProduct: TextView
    lateinit var industryType: TextView
    lateinit var industryNature: TextView
    lateinit var industryCode: TextView
    lateinit var enterpriseLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_info_detail)
        // The `!!` throws if the intent carries no extras, and the cast throws if "infoId" is
        // missing or is not an Int.
        id = (intent.extras!!.get("infoId")) as Int

        listView = findViewById(R.id.listView)
        // Inflated with no parent, so the header gets no layout params from a container before the
        // ListView takes it.
        val headView = LayoutInflater.from(this).inflate(R.layout.activity_company_info_detail_header, null) as LinearLayout
        // The header is added before any adapter is set; older Android versions reject
        // addHeaderView once an adapter is attached.
        listView.addHeaderView(headView)
        name = headView.findViewById(R.id.name)
        creditCode = headView.findViewById(R.id.creditCode)
        orgCode = headView.findViewById(R.id.orgCode)
        legalRepresentative = headView.findViewById(R.id.legalRepresentative)
        mobile = headView.findViewById(R.id.mobile)
        contactName = headView.findViewById(R.id.contactName)
        contactPhone = headView.findViewById(R.id.contactPhone)
        contactMobile = headView.findViewById(R.id.contactMobile)
        areaCode = headView.findViewById(R.id.areaCode)
        address = headView.findViewById(R.id.address)
        parkCode = headView.findViewById(R.id.parkCode)
        parkName = headView.findViewById(R.id.parkName)
        createDate = headView.findViewById(R.id.createDate)
        employeeCount = headView.findViewById(R.id.employeeCount)
        isNew = headView.findViewById(R.id.isNew)
        organizationLevel = headView.findViewById(R.id.organizationLevel)
        contrllingSituation = headView.findViewById(R.id.contrllingSituation)
        regesiterType = headView.findViewById(R.id.regesiterType)
        mainBusiness = headView.findViewById(R.id.mainBusiness)
        mainProduct = headView.findViewById(R.id.mainProduct)
        industryType = headView.findViewById(R.id.industryType)
        industryNature = headView.findViewById(R.id.industryNature)
        industryCode = headView.findViewById(R.id.industryCode)
        enterpriseLabel = headView.findViewById(R.id.enterpriseLabel)


        loadData()
    }

    /**
     * Builds the request from the current id, so onCreate must assign id before calling this.
     */
    fun loadData() {
        val params = RequestParams()
        params.put("id", id)

        // HOST_DATA is an inherited field; the same URL is also passed as the request tag, which
        // comes back to parseJson as tag.
        HOST_DATA = Global.HOST + "/ledger/getBasicInfoDetial"
        networkImpl.loadData(HOST_DATA, params, HOST_DATA)
    }

    /**
     * Expects a top-level "status", an optional "desc" and a "data" object holding "BasicInfoEO";
     * the tag is not checked.
     */
    override fun parseJson(code: Int, response: JSONObject?, tag: String?) {
        val status = response?.optInt("status")
        val data = response?.optJSONObject("data")
        val basicInfoEO = data?.optJSONObject("BasicInfoEO")
        val desc = response?.optString("desc")
        // A null response gives a null status, so it falls into the toast branch together with any
        // status other than 1; desc may then be null as well.
        if (status == null || status != 1) {
            ToastUtils.showShort(desc)
        } else {
            // Android's optString turns a JSON null into the text "null", so the replace makes it
            // show as empty: null → "null" → "".
            name.text = basicInfoEO?.optString("organName")?.replace("null", "")
            creditCode.text = basicInfoEO?.optString("creditCode")?.replace("null", "")
            orgCode.text = basicInfoEO?.optString("orgCode")?.replace("null", "")
            legalRepresentative.text = basicInfoEO?.optString("legalPersonName")?.replace("null", "")
            mobile.text = basicInfoEO?.optString("legalPersonPhone")?.replace("null", "")
            contactName.text = basicInfoEO?.optString("liaisonManName")?.replace("null", "")
            contactPhone.text = basicInfoEO?.optString("phone")?.replace("null", "")
            contactMobile.text = basicInfoEO?.optString("mobilePhone")?.replace("null", "")
            areaCode.text = basicInfoEO?.optString("areaCode")?.replace("null", "")
            address.text = basicInfoEO?.optString("enterpriseAddress", "")?.replace("null", "")
            parkCode.text = basicInfoEO?.optString("parkCode", "")?.replace("null", "")
            parkName.text = basicInfoEO?.optString("parkName", "")?.replace("null", "")
            createDate.text = basicInfoEO?.optString("startBusinessTime")?.replace("null", "")
            employeeCount.text = basicInfoEO?.optString("employeeCount", "")?.replace("null", "")
            // optInt falls back to 0 when "isNew" is absent, so a missing flag shows "是" (yes).
            // For example, 0 gives "是", while 1 or a null basicInfoEO gives "否" (no).
            isNew.text = if (basicInfoEO != null && basicInfoEO.optInt("isNew", 0) == 0) {
                "是"
            } else {
                "否"
            }
            organizationLevel.text = basicInfoEO?.optString("organizationLevel", "")?.replace("null", "")
            contrllingSituation.text = basicInfoEO?.optString("contrllingSituation", "")?.replace("null", "")
            regesiterType.text = basicInfoEO?.optString("regesiterType", "")?.replace("null", "")
            mainBusiness.text = basicInfoEO?.optString("mainBusiness", "")?.replace("null", "")
            mainProduct.text = basicInfoEO?.optString("mainProduct", "")?.replace("null", "")
            industryType.text = basicInfoEO?.optString("industryType", "")?.replace("null", "")
            industryNature.text = basicInfoEO?.optString("industryNature", "")?.replace("null", "")
            industryCode.text = basicInfoEO?.optString("industryCode", "")?.replace("null", "")
            enterpriseLabel.text = basicInfoEO?.optString("enterpriseLabel", "")?.replace("null", "")

            // An anonymous TypeToken subclass keeps the List element type, which Gson needs in
            // order to build DataEntity objects rather than generic maps.
            val listType = object : TypeToken<List<DocumentAttachItem.DataEntity>>(){}.getType()
            // fileList is read as a JSON string and parsed by Gson, not taken from the JSONObject
            // tree. A missing or null fileList gives null, which the adapter shows as no rows.
            val files = gson.fromJson<Any>(basicInfoEO?.optString("fileList"), listType) as List<DocumentAttachItem.DataEntity>?

            val adapter = GeneralAttachesAdapter(this,this,files)
            // Setting the adapter shows the header; before this line the ListView has no adapter
            // and displays nothing.
            listView.adapter = adapter
        }
    }


}

/*
 * Builds one list row per form field of a document detail, and turns each field's access rule into
 * a read-only rich text view, a set of input controls, or both. The constructor inflates and binds
 * a ViewHolder for every position up front, and getView hands back those cached rows, so each
 * field keeps its own view and typed input for the adapter's lifetime. Read-only content goes
 * through parseContent into the element text, which getView later renders once as HTML with
 * images. Editable content goes through parseEdit and parseEditItem into controls inside the row's
 * multiedit layout, each tagged with its field name. Picking certain select options reads the
 * sibling controls back by tag and posts a max document number request through the attached
 * fragment, which must be set with setupFragment before that or any signature button click.
 */
package cn.brilelix.goa.document;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.TextViewWithImages;
import cn.brilelix.goa.common.network.UILImageGetter;
import cn.brilelix.goa.model.Comment;
import cn.brilelix.goa.model.DocumentInquiryReceivedDetailItem;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentDetailAdapter extends BaseAdapter {
    private List<DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity> data;
    private Context context;
    /**
     * Cache of row holders keyed by adapter position. It is filled for every position in the
     * constructor and consulted first in getView, so row views are never recycled between
     * positions.
     */
    SparseArray<ViewHolder> viewHolders;
    /**
     * Set only through setupFragment. The signature button and both max number requests
     * dereference it, so it must be set before either can run.
     */
    DocumentBaseDetailFragment fragment;
    /**
     * One Gson instance is shared for turning editElement into a tree and for binding edit items
     * to EditElementEntity.
     */
    Gson gson = new Gson();

    /**
     * The same map is handed to every UILImageGetter this adapter creates, so all rows share it.
     */
    HashMap<String, Integer> urlHash = new HashMap<>();

    /**
     * Rows are built eagerly here: a list of n fields inflates and binds n layouts before the
     * adapter is attached to any list. The list is kept by reference.
     */
    public DocumentDetailAdapter(Context context, List<DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity> data) {
        this.data = data;
        viewHolders = new SparseArray<>(getCount());
        // The context must be in place before setupViewHolders, which inflates with it. It must be
        // an Activity for getView and an AppCompatActivity for the date picker.
        this.context = context;

        setupViewHolders();
    }

    public void setupFragment(DocumentBaseDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Fills only positions that have no holder yet. Calling it again after the list grows builds
     * the new rows and leaves existing ones, with their input, intact.
     */
    public void setupViewHolders() {
        for (int i = 0; i < getCount(); i++) {
            CloudOALog.v("position = "+i);
            CloudOALog.v("viewHolders.get(position) = "+viewHolders.get(i));

            if(viewHolders.get(i)==null){
                // Inflating with a null parent means the layout root's layout_ attributes are not
                // applied to the row.
                View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_document, null, false);

                // createViewHolder binds the label, content and controls for position i right
                // away.
                ViewHolder viewHolder = createViewHolder(itemView,i);
                viewHolders.put(i, viewHolder);
            }
        }
    }

    /**
     * Returns the live cache, through which callers can reach every row's controls.
     */
    public SparseArray<ViewHolder> getViewHolders() {
        return viewHolders;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the constructor builds nothing and getItem is never
        // reached.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // No bounds or null handling here, so callers keep i within getCount.
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Whatever view in the activity has focus loses it each time a row is requested. The cast
        // requires the adapter's context to be an Activity.
        View currentFocus = ((Activity) context).getCurrentFocus();
        if (currentFocus != null)
            currentFocus.clearFocus();

        ViewHolder viewHolder=null;

        // A position missing from the cache, such as one added after setupViewHolders ran, is
        // built now and reuses the offered convertView if there is one. It gets its image pass on
        // a later call.
        if(viewHolders.get(position)==null){
            viewHolder = createViewHolder(view, position);
        }else{
            viewHolder=viewHolders.get(position);

            // A getter is created on every request for a cached row, but it is used only when the
            // one-time pass below runs.
            UILImageGetter htmlImageGetter = new UILImageGetter(viewHolder.element, context,urlHash);

            // Render the embedded images of a visible element only once
            if(viewHolder.element.getVisibility()==View.VISIBLE){
                // The tag makes this a one-time pass. getText().toString() drops spans, so running
                // it again would lose images already rendered. This pass turns the markup left by
                // parseContent into text and images; its line breaks are kept as <br>.
                if(viewHolder.element.getTag(R.id.IS_SIGN_IMG_LOADED)==null){
                    viewHolder.element.setTag(R.id.IS_SIGN_IMG_LOADED,true);
                    CharSequence charSequence = Html.fromHtml(viewHolder.element.getText().toString().replace("\n", "<br>"), htmlImageGetter, null);
                    viewHolder.element.setText(charSequence);
                    // Redraws the revisions already loaded, whose images went with the spans.
                    viewHolder.element.updateImages();
                }
            }
        }

        // For cached positions this returns the row's own view and ignores the convertView the
        // list offers.
        return viewHolder.mView;
    }

    /**
     * Binds one row: the label first, then content or controls chosen by the field's right type.
     * The holder is stored under its position before any binding.
     */
    private ViewHolder createViewHolder(View view, int position) {
        View itemView = view;
        if (view == null)
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_document, null, false);
        ViewHolder viewHolder = new ViewHolder(itemView);

        viewHolders.put(position, viewHolder);

        DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity item = (DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity) getItem(position);

        // Concatenating with "" turns a null label into the text "null".
        viewHolder.label.setText(item.getLabel()+"");

        SpannableStringBuilder appendContent = new SpannableStringBuilder("");

        // fieldRightType must not be null. The contains checks run in order, and the first match
        // decides. "readSingleWrite" does not match "singleWrite", because contains is case
        // sensitive.
        String fieldRightType = item.getFieldRightType();
        if (fieldRightType.contains("onlyRead")) {
            CloudOALog.d(" getDataType = " + item.getReadElement().getDataType());
            parseContent(item, appendContent, viewHolder.element);
        } else if (fieldRightType.contains("singleWrite")) {
            // Write-only fields hide the rich text view. swelement shows editElement's toString,
            // and parseEdit adds the real input controls.
            viewHolder.element.setVisibility(View.GONE);
            viewHolder.swelement.setText(item.getEditElement().toString());
            parseEdit(item, viewHolder);
        } else if (fieldRightType.contains("multiWrite")) {
            viewHolder.element.setVisibility(View.GONE);
            viewHolder.swelement.setText(item.getEditElement().toString());
            parseEdit(item, viewHolder);
        } else if (fieldRightType.contains("readSingleWrite")) {
            CloudOALog.d("getHiddenElements1" + item.getHiddenElements());
            parseContent(item, appendContent, viewHolder.element);
            if (TextUtils.isEmpty(appendContent)) {
                viewHolder.element.setVisibility(View.GONE);
            } else {
                viewHolder.element.setVisibility(View.VISIBLE);
            }
            viewHolder.swelement.setVisibility(View.GONE);
            parseEdit(item, viewHolder);

            CloudOALog.d("getHiddenElements2" + item.getHiddenElements());
            if (item.getHiddenElements() != null && item.getHiddenElements().size() > 0) {

                for (DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.HiddenElementEntity hiddenElementEntity : item.getHiddenElements()) {
                    CloudOALog.d("hiddenElementEntity.getName()" + hiddenElementEntity.getName());

                    // A handwriting signature field gets a button that opens the revision dialog
                    if ("webSignFieldId".equalsIgnoreCase(hiddenElementEntity.getName())) {
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // The button is added to multiedit without a tag, so the max number
                        // requests that scan multiedit skip it.
                        Button button = new Button(context);
                        button.setText("手写签批");

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Needs fragment to have been set through setupFragment. The value
                                // 1 is passed on as it stands.
                                fragment.showRevisionDialog(1);
                            }
                        });
                        viewHolder.multiedit.addView(button, lp);

                        // A signature field forces the content view visible even when its text is
                        // empty. It is tagged "webSign" with the unkeyed tag, separate from the
                        // keyed R.id.IS_SIGN_IMG_LOADED tag used in getView.
                        viewHolder.element.setVisibility(View.VISIBLE);
                        viewHolder.element.setTag("webSign");
                    }
                }
            }
        }

        if (TextUtils.isEmpty(appendContent)) {
            appendContent.append("");
        }

        // The text set here is the raw markup from parseContent; getView does the HTML rendering
        // later.
        viewHolder.element.setText(appendContent);
        return viewHolder;
    }

    /**
     * editElement may be a single object or an array of objects. Gson turns it into a tree, which
     * is reparsed with org.json for parseEditItem. Any failure is logged and swallowed, and
     * controls already added stay in place.
     */
    private void parseEdit(DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity item, ViewHolder viewHolder) {
        Object editElement = item.getEditElement();
        try {
            // Gson re-serialises whatever object editElement holds. The branches below need an
            // array of objects or a single object, and any other shape adds no controls.
            JsonElement je = gson.toJsonTree(editElement);
            CloudOALog.v("je ->" + je.toString());
            if (je.isJsonArray()) {
                CloudOALog.v("editElement is JsonArray");
                // getJSONObject throws on an entry that is not an object, which ends the loop;
                // controls from earlier entries stay.
                JSONArray eja = new JSONArray(je.toString());

                for (int i = 0; i < eja.length(); i++) {
                    CloudOALog.v("eja.i -> " + eja.getJSONObject(i));
                    parseEditItem(eja.getJSONObject(i), viewHolder);
                }
            } else if (je.isJsonObject()) {
                // Only the single-object form makes multiedit visible. The array form leaves its
                // visibility as the layout or earlier code set it.
                viewHolder.multiedit.setVisibility(View.VISIBLE);
                parseEditItem(new JSONObject(je.toString()), viewHolder);
            }
        } catch (Exception e) {
            CloudOALog.e("parseEdit Exception ->");
            e.printStackTrace();
        }
    }

    /**
     * Adds one control to multiedit for one edit item and tags it with attribute.name, the key
     * getMaxSendDocNum and getMaxRecvDocNum later read. A missing attribute object throws, is
     * logged and adds nothing. An unknown type also adds nothing.
     */
    void parseEditItem( JSONObject object, final ViewHolder viewHolder) {
        try {
            JSONObject attribute = object.getJSONObject("attribute");
            CloudOALog.v("type = " + attribute.optString("type"));

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            String name = attribute.optString("name");

            switch (attribute.optString("type")) {
                case "textarea":
                    EditText et = new EditText(context);
                    et.setTag(name);

                    // Both text kinds bind the item to EditElementEntity only to read its data as
                    // the initial text, which is empty when null.
                    DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.EditElementEntity editElementEntity = gson.fromJson(object.toString(), DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.EditElementEntity.class);
                    CloudOALog.v("textarea editElementEntity.getData() - " + editElementEntity.getData());
                    et.setText(editElementEntity.getData() != null ? editElementEntity.getData() : "");

                    viewHolder.multiedit.addView(et, lp);
                    break;

                case "text":
                    DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.EditElementEntity textEntity = gson.fromJson(object.toString(), DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.EditElementEntity.class);
                    CloudOALog.v("text editElementEntity.getData() - " + textEntity.getData());

                    EditText editText = new EditText(context);
                    editText.setTag(name);
                    viewHolder.multiedit.addView(editText, lp);

                    editText.setText(textEntity.getData() != null ? textEntity.getData() : "");

                    break;

                case "radio":
                    CloudOALog.v("radio editElementEntity.getData() - " );

                    // radio and select need a "data" array of option objects. If it is missing,
                    // getJSONArray throws and no control is added.
                    viewHolder.multiedit.addView(parseRadio(object.getJSONArray("data"),name), lp);
                    break;

                case "select":
                    Spinner spinner = parseSelect(object.getJSONArray("data"),name,viewHolder);
                    viewHolder.multiedit.addView(spinner, lp);
                    break;

                case "date":
                    DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.EditElementEntity dateEntity = gson.fromJson(object.toString(), DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.EditElementEntity.class);
                    CloudOALog.v("editElementEntity getData = "+dateEntity.getData());
                    CloudOALog.v("date editElementEntity.getData() - " + dateEntity.getData());

                    final EditText date = new EditText(context);
                    // Not focusable by touch, so a tap runs the click listener and opens the
                    // picker instead of a keyboard.
                    date.setTag(name);
                    date.setFocusableInTouchMode(false);
                    date.setText(dateEntity.getData() != null ? dateEntity.getData() : "");
                    date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePickerDialog(date);
                        }
                    });

                    viewHolder.multiedit.addView(date, lp);
                    break;
            }
        } catch (Exception e) {
            CloudOALog.v("Exception = "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds a spinner from option objects that carry text, value and isChecked, held in three
     * parallel structures. Every ".0" is removed from a value, so "5.0" maps to "5". Duplicate
     * texts are shown twice, but the later value wins in the map.
     */
    private Spinner parseSelect(JSONArray data, final String name, final ViewHolder viewHolder){
        CloudOALog.v("data = " + data);
        List<String> spinnerData = new ArrayList<>();
        Map<String, String> valueMap = new HashMap<>();
        List<Boolean> checkMap = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                spinnerData.add(data.getJSONObject(i).optString("text"));
                valueMap.put(data.getJSONObject(i).optString("text"), data.getJSONObject(i).optString("value").replace(".0", ""));
                checkMap.add(data.getJSONObject(i).optBoolean("isChecked"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Spinner spinner = new Spinner(context);
        spinner.setTag(name);
        // The map travels on the view under R.id.VALUEMAP, so the request builders can turn the
        // selected text back into a value.
        spinner.setTag(R.id.VALUEMAP, valueMap);
        ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.spinner_item, spinnerData);

        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(adapter);

        // Selects the first option whose isChecked is true; indexOf(true) finds that same index.
        // With none checked, the spinner keeps its first option.
        for (Boolean check : checkMap) {
            CloudOALog.v("check = " + check + ", index = " + checkMap.indexOf(check));
            if (check) {
                spinner.setSelection(checkMap.indexOf(check));
                break;
            }
        }

        // Android spinners also report the selection they start with, so a request can go out as
        // soon as the row is laid out, not only after a user choice.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The field name captured from the item picks the endpoint: the first two names
                // start the sending-document request, the next two the receiving one, and other
                // names do nothing.
                if ("organGenerationWordId".equals(name) || "docYear".equals(name)) {
                    getMaxSendDocNum(viewHolder);
                } else if ("docTypeId".equals(name) || "recYear".equals(name)) {
                    getMaxRecvDocNum(viewHolder);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return spinner;
    }

    /**
     * Builds text-to-value and text-to-checked maps, then adds one radio button per option in
     * array order.
     */
    private RadioGroup parseRadio(JSONArray data,  String name){
        CloudOALog.v("data = " + data + ", name = " + name);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        RadioGroup radios = new RadioGroup(context);

        radios.setTag(name);
        Map<String, String> valueMap = new HashMap<>();
        Map<String, Boolean> checkedMap = new HashMap<>();

        for (int i = 0; i < data.length(); i++) {
            try {
                valueMap.put(data.getJSONObject(i).optString("text"), data.getJSONObject(i).optString("value").replace(".0", ""));
                checkedMap.put(data.getJSONObject(i).optString("text"), data.getJSONObject(i).optBoolean("isChecked"));
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        radios.setTag(R.id.VALUEMAP, valueMap);

        for (int i = 0; i < data.length(); i++) {
            try {
                RadioButton rb = new RadioButton(context);
                rb.setText(data.getJSONObject(i).optString("text"));
                // RadioGroup gives an id to each added button that lacks one, and the check below
                // relies on those ids.
                radios.addView(rb, lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int selectedRadioId = -1;
        // When several options are marked checked, the last one wins. If none is, selectedRadioId
        // stays -1 and the group shows no choice.
        for (int i = 0; i < radios.getChildCount(); i++) {
            if (radios.getChildAt(i) instanceof RadioButton) {
                CharSequence text = ((RadioButton) radios.getChildAt(i)).getText();

                if (checkedMap.get(text))
                    selectedRadioId = radios.getChildAt(i).getId();
            }
        }
        if (selectedRadioId != -1)
            radios.check(selectedRadioId);

        return radios;
    }


    /**
     * Collects the values of the row's controls for organGenerationWordId and docYear, adds
     * fragment.id1 as sendDocId, and posts to the send endpoint. Controls with no tag, or with
     * other tags, are read but not sent.
     */
    private void getMaxSendDocNum(ViewHolder holder) {
        // Each call overwrites this public field, so it holds the holder of the most recent send
        // request.
        sendDocNumHolder = holder;

        CloudOALog.v("holder = " + holder + ", multiedit = " + holder.multiedit);

        RequestParams params = new RequestParams();

        for (int i = 0; i < holder.multiedit.getChildCount(); i++) {
            View child = holder.multiedit.getChildAt(i);

            Object key = child.getTag();
            CloudOALog.v("tag = " + child.getTag());
            String value = "";

            // EditText is a TextView, so typed fields take this branch. The signature Button does
            // too, but it has no tag and is skipped below. A radio group with nothing checked
            // gives "".
            if (child instanceof TextView) {
                value = value + ((TextView) child).getText();
            } else if (child instanceof RadioGroup && ((RadioGroup) child).getCheckedRadioButtonId() != -1) {
                // The checked button's text is mapped through VALUEMAP; a text absent from the map
                // gives null.
                value = value + ((RadioButton) child.findViewById(((RadioGroup) child).getCheckedRadioButtonId())).getText();

                HashMap<String, String> valueMap = (HashMap<String, String>) child.getTag(R.id.VALUEMAP);
                CloudOALog.v("valueMap = " + valueMap);
                if (valueMap != null)
                    value = valueMap.get(value);
            } else if (child instanceof Spinner) {
                // The selected text is mapped the same way: an option with text "A" and value
                // "5.0" is sent as "5".
                value = ((Spinner) child).getSelectedItem().toString();

                HashMap<String, String> valueMap = (HashMap<String, String>) child.getTag(R.id.VALUEMAP);
                CloudOALog.v("valueMap = " + valueMap);
                if (valueMap != null)
                    value = valueMap.get(value);
            }

            CloudOALog.v("key = " + key + ", value = " + value);
            if (key != null) {
                switch (key.toString()) {
                    case "organGenerationWordId":
                        // A null or empty agency value, or one equal to the fixed literal, ends
                        // the method before any request is posted. docYear has no such guard.
                        if (value == null || value.isEmpty() || value.equals("机关代字")) {
                            return;
                        }else{
                            params.put(key.toString(), value);
                        }
                        break;
                    case "docYear":
                        params.put(key.toString(), value);
                        break;
                }
            }
        }
        // id1 is read from the fragment when the request is made.
        params.put("sendDocId", fragment.id1);

        // Rebuilt so each request carries a fresh Util.getTimestamp() value in etc. The same
        // string is passed as the URL and as the third argument of postRequest.
        HOST_SEND_MAXDOCNUM = Global.HOST_DESKTOP + API_DOCUMENT_SEND_MAXDOCNUM + "?etc=" + Util.getTimestamp();
        fragment.postRequest(HOST_SEND_MAXDOCNUM, params, HOST_SEND_MAXDOCNUM);
    }


    String API_DOCUMENT_SEND_MAXDOCNUM = "/document/sendDocument/getMaxDocNum";
    /**
     * The initial value is fixed when the adapter is created and replaced before every send
     * request.
     */
    public String HOST_SEND_MAXDOCNUM = Global.HOST_DESKTOP + API_DOCUMENT_SEND_MAXDOCNUM + "?etc=" + Util.getTimestamp();
    /**
     * 接收公文：获取最大文号
     * 参数 recYear 整理年份 docTypeId 公文类型id  receiveDocumentId 接收公文id
     * 返回 最大文号
     */
    String API_DOCUMENT_RECV_MAXDOCNO = "/document/receiveDocument/getMaxDocNo";
    public String HOST_RECV_MAXDOCNUM = Global.HOST_DESKTOP + API_DOCUMENT_RECV_MAXDOCNO + "?etc=" + Util.getTimestamp();


    /**
     * Both are public and overwritten by each request of their kind.
     */
    public ViewHolder sendDocNumHolder;
    public ViewHolder recvDocNumHolder;

    /**
     * Uses the same control scan as getMaxSendDocNum but keeps recYear and docTypeId and adds
     * receiveDocumentId. It has no early return, so empty or null values are still posted.
     */
    private void getMaxRecvDocNum(ViewHolder holder) {
        recvDocNumHolder = holder;
        CloudOALog.v("holder = " + holder);
        CloudOALog.v("holder = " + holder + ", multiedit = " + holder.multiedit);

        RequestParams params = new RequestParams();
        for (int i = 0; i < holder.multiedit.getChildCount(); i++) {
            View child = holder.multiedit.getChildAt(i);

            Object key = child.getTag();
            CloudOALog.v("tag = " + child.getTag());
            String value = "";

            if (child instanceof TextView) {
                value = value + ((TextView) child).getText();
            } else if (child instanceof RadioGroup && ((RadioGroup) child).getCheckedRadioButtonId() != -1) {
                value = value + ((RadioButton) child.findViewById(((RadioGroup) child).getCheckedRadioButtonId())).getText();

                HashMap<String, String> valueMap = (HashMap<String, String>) child.getTag(R.id.VALUEMAP);
                CloudOALog.v("valueMap = " + valueMap);
                if (valueMap != null)
                    value = valueMap.get(value);
            } else if (child instanceof Spinner) {
                value = ((Spinner) child).getSelectedItem().toString();

                HashMap<String, String> valueMap = (HashMap<String, String>) child.getTag(R.id.VALUEMAP);
                CloudOALog.v("valueMap = " + valueMap);
                if (valueMap != null)
                    value = valueMap.get(value);
            }

            CloudOALog.v("key = " + key + ", value = " + value);
            if (key != null) {
                switch (key.toString()) {
                    case "recYear":
                        params.put(key.toString(), value);
                        break;
                    case "docTypeId":
                        params.put(key.toString(), value);
                        break;
                }
            }
        }
        params.put("receiveDocumentId", fragment.id1);

        // The URL gets a fresh Util.getTimestamp() value before each post, as in the send request.
        HOST_RECV_MAXDOCNUM = Global.HOST_DESKTOP + API_DOCUMENT_RECV_MAXDOCNO + "?etc=" + Util.getTimestamp();
        fragment.postRequest(HOST_RECV_MAXDOCNUM, params, HOST_RECV_MAXDOCNUM);
    }



    /**
     * Dialog fragment that writes the picked date into the TextView it was given through
     * setDateView.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        public TextView date;

        public void setDateView(TextView date) {
            this.date = date;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The picker opens at today's date, whatever the field already shows.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePicker months count from zero, hence month + 1. Parts are not zero padded, so month
         * index 2 and day 5 give year-3-5. Without a target view, the pick is only logged.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            CloudOALog.v(year + "-" + (month + 1) + "-" + day);
            if (date != null) {
                CloudOALog.v("date instance = " + date);
                date.setText(year + "-" + (month + 1) + "-" + day);
            }
        }
    }

    /**
     * Requires the context to be an AppCompatActivity. Every call creates a new fragment under the
     * tag "datePicker".
     */
    public void showDatePickerDialog(TextView textView) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setDateView(textView);
        newFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "datePicker");
    }


    /**
     * Appends a field's read-only data to appendContent as plain text or markup, chosen by the
     * read element's dataType. Null data appends nothing.
     */
    void parseContent(DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity item, SpannableStringBuilder appendContent, TextView element) {
        if (item.getReadElement().getData() != null) {
            // The list branch below expects this string in the "[a, b]" shape.
            String str = "" + item.getReadElement().getData();
            CloudOALog.v("content -> " + str);

            CloudOALog.d("isNum = "+Util.isFloatPointNumber(str));
            // A numeric string loses only a zero fraction, so "12.0" becomes "12" while "3.7" and
            // long digit strings such as phone numbers stay as they are.
            if (Util.isFloatPointNumber(str))
            {
                try {
                    // Only a trailing run of zeros after the point is removed, so "12.00" becomes
                    // "12" while "12.50" stays.
                    str = str.replaceAll("\\.0+$", "");
                }catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }

            CloudOALog.v("item.getReadElement().getDataType() -> "+item.getReadElement().getDataType());
            String dataType = item.getReadElement().getDataType();

            // dataType must not be null. "list" is tested before "comment", so a type containing
            // both takes the list branch.
            if (dataType.contains("list")) {
                // Removes every bracket, then splits on ", ". For example, "[a, b</br>c]" becomes
                // "a" and "b</br>c", which are appended as "a\nb\nc". Items that contain ", "
                // themselves are split too.
                str = str.replace("[", "").replace("]", "");
                int size = str.split(", ").length;

                String[] strs = str.split(", ");
                int count = 0;
                for (String string:strs)
                {
                    count++;
                    CloudOALog.v("str = "+string+", count = "+count+" , size = "+size);

                    appendContent.append(string.replace("</br>", "\n"));
                    // No newline follows the last item, so n items get n-1 separators.
                    if (count < size)
                        appendContent.append("\n");

                    CloudOALog.v("appendContent = "+appendContent);
                }
            } else if (dataType.contains("comment")) {
                try {
                    // fastjson parses the string as a JSON array of Comment. A parse failure lands
                    // in the outer catch and keeps whatever was already appended.
                    List<Comment> comments = JSON.parseObject(str, new TypeReference<List<Comment>>() {
                    });

                    for (Comment comment : comments) {

                        // Puts a blank line between comments but none before the first.
                        if (comments.indexOf(comment) != 0) {
                            appendContent.append("\n");
                            appendContent.append("\n");
                        }

                        // A comment with a handwriting signature id shows a "[img src=id/]" marker
                        // on its own line instead of its text content.
                        if (comment.getWebSignFieldId() != null && !TextUtils.isEmpty(comment.getWebSignFieldId())) {
                            appendContent.append("\n");
                            appendContent.append("[img src="+comment.getWebSignFieldId()+"/]");

                        } else {
                            appendContent.append(comment.getContent());
                        }


                        try {
                            // Because of the inner catch, a failure here skips only this comment's
                            // signature image and the loop goes on.
                            if (comment.getUseSignatureImg()) {
                                appendContent.append("\n");
                                appendContent.append("\n");
                                // Appended as HTML, so the one-time pass in getView can load the
                                // image through UILImageGetter.
                                appendContent.append("<br style=text-align:right> <img src=" + comment.getSignatureImgUri() + "><br/>");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Other types are HTML, left as markup for the pass in getView to render once.
                appendContent.append(str);
            }
        }
    }

    /**
     * Holds the views of one list_item_document row; mView is the view getView returns for that
     * position.
     */
    public static class ViewHolder {
        View mView;
        TextView label;
        TextViewWithImages element;
        EditText swelement;
        RadioGroup radios;
        Spinner spinner;
        LinearLayout multiedit;

        public ViewHolder(View mView) {
            this.mView = mView;

            label = (TextView) mView.findViewById(R.id.label);
            element = (TextViewWithImages) mView.findViewById(R.id.element);
            swelement = (EditText) mView.findViewById(R.id.swelement);
            radios = (RadioGroup) mView.findViewById(R.id.radios);
            spinner = (Spinner) mView.findViewById(R.id.spinner);
            multiedit = (LinearLayout) mView.findViewById(R.id.multiedit);
        }

        @Override
        public String toString() {
            // Shows up in log output, such as the holder logged by the max number requests.
            return super.toString() + " '" + label.getText();
        }
    }
}

/*
 * Shows one document's detail form in a refreshable list and drives the actions offered for it:
 * viewing or editing its body, showing its processing history and attachments, and handwritten
 * signing on its fields. loadData posts the first request, and parseJson receives every reply,
 * choosing a branch by comparing the reply's url with the HOST_* field of the latest request of
 * each kind. A data reply builds the list adapter and menu buttons, then sends read-message,
 * task-sign and revision-load requests that depend on its hidden fields. Signatures are drawn in
 * library dialogs, and saving or loading them runs on background threads that report to MyHandler,
 * which updates the list's elements on the main thread. The revision engine and the loaded field
 * map are static, so every instance of this fragment shares them.
 */
package cn.brilelix.goa.document;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.adpters.GeneralAttachesAdapter;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;
import cn.brilelix.goa.model.DocumentAttachItem;
import cn.brilelix.goa.model.DocumentDealHistory;
import cn.brilelix.goa.model.DocumentHistory;
import cn.brilelix.goa.model.DocumentInquiryReceivedDetailItem;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.ToastUtils;
import cn.brilelix.goa.utils.Util;

import com.alibaba.fastjson.JSON;
import com.almetix.iappoffice.IAppOfficeUtil;
import com.almetix.iapprevision.iAppRevisionUtil;
import com.almetix.iapprevision.iAppRevisionView;
import com.almetix.iapprevision_iwebrevision.FieldEntity;
import com.almetix.iapprevision_iwebrevision.iAppRevision;
import com.almetix.iapprevision_iwebrevision.iAppRevision_iWebRevision;
import com.almetix.iapprevision_iwebrevision.iAppRevision_iWebRevisionEx;
import com.almetix.iapprevisionw.OnFinishListener;
import com.almetix.iapprevisionw.view.RevisionGridDialog;
import com.almetix.iapprevisionw.view.RevisionMultipleDialog;
import com.almetix.iapprevisionw.view.RevisionNormalDialog;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.json.JSONObject;

@EFragment
public class DocumentBaseDetailFragment extends RefreshBaseListFragment {
    /**
     * loadData sends id1 as recordId and id2 as typeId, and id2 also chooses the history kind,
     * with 0 giving the cross-unit log; id3 is only logged.
     */
    @FragmentArg
    int id1;
    @FragmentArg
    int id2;
    @FragmentArg
    int id3;
    @FragmentArg
    String title;

    private static final String TAG = "WebRevisionExActivity";
    private MyHandler handler;
    private boolean cancelRequest;//是否取消请求
    private ProgressDialog progressDialog;//弹出对话框
    /**
     * Static and set only when null, so initRevisionInstance creates one revision engine that all
     * instances of this fragment share.
     */
    public static iAppRevision_iWebRevision webRevision;// 盖章核心
    public static iAppRevision_iWebRevisionEx webRevisionEx;// 盖章核心

    /**
     * MyHandler replaces this map each time a revision load returns fields.
     */
    public static Map<String, FieldEntity> sFieldEntityMap;// 存储该文档下所有的图片，刚显示时为null

    private String recordId;
    private String user_name;

    /**
     * fieldName is the revision field being signed. showRevisionDialog moves it into oldFieldName
     * and picks a new name, so the save handler can swap the old marker in the form text for the
     * new one.
     */
    protected String fieldName;
    protected String oldFieldName;

    /**
     * Parsed body of the latest successful data reply; while it is null, every hidden-field lookup
     * below returns an empty string.
     */
    DocumentInquiryReceivedDetailItem.DataEntity data;
    /**
     * Null until onCreateOptionsMenu runs, and parseJson adds buttons only once it is set.
     */
    Menu mActionMenu;

    private DisplayMetrics dm = new DisplayMetrics();
    /**
     * Set to 480 by 320 in initIAppRevision and overwritten by each open message; scaleBitmap fits
     * saved signatures into this box, and showRevisionDialog passes its height-to-width ratio.
     */
    private int fieldWidth;
    private int fieldHeight;
    private String url;
    private Context context;

    /***********************************上面是公文盖章相关参数*********************************/
    private WebView webView;
    private Button refresh_btn, back_btn, submit_btn;

    /**
     * Set by the menu choice before getContent; the content reply reads it to either open the body
     * for editing or download it for viewing.
     */
    private boolean isEditDoc = false;

    /**
     * Compared with menu item ids, which addButtons sets to the hash code of each button's code,
     * so an item runs an action only when its code hashes to one of these values; other ids go to
     * the superclass.
     */
    private static final int VIEW_DOC = 1196168350;
    private static final int EDIT_DOC = 1602358659;
    private static final int COMMENT_DOC = 2103860056;
    private static final int VIEW_ATTACHMENT = -2009740547;
    private static final int VIEW_PROCESSHISTLOG = -1530035155;


    /**
     * Each address carries a timestamp parameter and is rebuilt just before its request is sent.
     * parseJson compares the reply's url with these fields, so each must hold the address of the
     * latest request of its kind.
     */
    String API_DOCUMENT_READ_MESSAGE = "/messageCall/readMessage";
    String HOST_DOCUMENT_READ_MESSAGE = Global.HOST_DESKTOP + API_DOCUMENT_READ_MESSAGE + "?" + "etc=" + Util.getTimestamp();

    String API_DOCUMENT_TASK_SIGN = "/document/process/taskSign";
    String HOST_DOCUMENT_TASK_SIGN = Global.HOST + API_DOCUMENT_TASK_SIGN + "?" + "etc=" + Util.getTimestamp();

    //正文、流程意见、附件
    String CONTENT_API = "/getGovFilePath";
    String HOST_CONTENT = Global.HOST + CONTENT_API + "?" + "etc=" + Util.getTimestamp();
    String HOST_HISTORY = Global.HOST + "?" + "etc=" + Util.getTimestamp();
    String GET_ALL_HISTORY_API = "/document/cascadeReceive/getCasecadeReceiveLog";
    String HOST_CROSS_UNIT_HISTORY = Global.HOST_DESKTOP + GET_ALL_HISTORY_API + "?" + "etc=" + Util.getTimestamp();

    String HOST_ATTACH = Global.HOST + "?" + "etc=" + Util.getTimestamp();

    /**
     * Created in onCreate and released in onDestroy; it opens the body for editing, with revise
     * mode set by the menu choice.
     */
    IAppOfficeUtil iAppOfficeUtil;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isNeedRefreshAfterPause = false;
        // The revision setup also creates MyHandler here on the main thread, so results from
        // background threads are handled on it.
        initIAppRevision();
        initIAppOffice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The office helper exists from onCreate onward, so this release pairs with that creation.
        iAppOfficeUtil.unInitIAppOffice();
    }


    @AfterViews
    void init() {
        // Enabling the options menu is what lets onCreateOptionsMenu receive the menu that
        // addButtons fills.
        setHasOptionsMenu(true);
        getView().setPadding(0, 0, 0, 0);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        loadData();
    }

    @Override
    public void onRefresh() {
        // Marks the refresh so parseJson can clear it; loadData ignores the call while a load is
        // still running.
        isRefreshing = true;
        loadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mActionMenu = menu;
        // The document may arrive before the menu is made; its buttons are added now then.
        if (data != null) {
            addButtons();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The menu is rebuilt from scratch on each load so buttons from an earlier load do not remain.
     */
    private void addButtons() {
        mActionMenu.clear();
        // The hash code of each button's code becomes the menu item id, the same value
        // onOptionsItemSelected switches on.
        for (DocumentInquiryReceivedDetailItem.DataEntity.ButtonListEntity item : data.getButtonList()) {
            CloudOALog.v("id = " + item.getCode() + ", id->code = " + item
                    .getCode().hashCode() + ", name = " + item.getName());
            mActionMenu.add(0, item.getCode().hashCode(), 0, item.getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // View downloads the body read-only, edit opens it in the office helper without revise
        // mode, and comment opens it with revise mode. All three first ask for the body path
        // through getContent, and the choice takes effect when that reply arrives.
        switch (item.getItemId()) {
            case VIEW_DOC:
                isEditDoc = false;
                iAppOfficeUtil.setReviseMode(false);
                getContent();
                return true;
            case EDIT_DOC:
                isEditDoc = true;
                iAppOfficeUtil.setReviseMode(false);
                getContent();
                return true;
            case COMMENT_DOC:
                isEditDoc = true;
                iAppOfficeUtil.setReviseMode(true);
                getContent();
                return true;
            case VIEW_PROCESSHISTLOG:
                // An id2 of 0 asks for the cross-unit log, shown as groups; any other value asks
                // for this document's own log by record and process instance.
                if (id2 == 0) {
                    getAllHistory();
                } else {
                    getHistory();
                }

                return true;
            case VIEW_ATTACHMENT:
                getAttach();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showHistory(DocumentHistory history) {
        // Full-screen dialog listing the history entries; a tap on the layout's root view or
        // outside the dialog closes it.
        final Dialog detailDialog = new Dialog(getActivity(), R.style.DialogFullScreenTheme);
        detailDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list, null);
        ListView listView = (ListView) view.findViewById(R.id.list);
        HistoryListAdapter adapter = new HistoryListAdapter(getActivity(), history.getData());
        listView.setAdapter(adapter);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
        detailDialog.setContentView(view);
        detailDialog.show();
    }

    private void showAllHistory(DocumentDealHistory history) {
        final Dialog detailDialog = new Dialog(getActivity(), R.style.DialogFullScreenTheme);
        detailDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_expandable_list, null);
        ExpandableListAdapter adapter = new CUHistoryListAdapter(getActivity(), history.getData());
        ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.list);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                CloudOALog.v("clicked group -> " + groupPosition);
                // Returning true consumes the click, so groups stay expanded as set below and
                // cannot be collapsed.
                return true;
            }
        });
        listView.setAdapter(adapter);
        // Every group is expanded up front, because the click handler above blocks toggling.
        for (int i = 0, count = adapter.getGroupCount(); i < count; i++) {
            listView.expandGroup(i);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
        detailDialog.setContentView(view);
        detailDialog.show();
    }

    private void showAttach(DocumentAttachItem item) {
        // parseJson calls this only with a non-empty list; an empty one shows a toast instead.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle("附件");
        alertDialog.setCancelable(true);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list, null);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(new GeneralAttachesAdapter(getActivity(), this, item.getData()));

        alertDialog.setView(view);
        alertDialog.show();
    }

    void loadData() {
        CloudOALog.v("recordId " + id1 + ", typeId = " + id2 + ", taskId = " + id3);
        // The isLoading flag stops a second call from sending another request until parseJson
        // clears it on the data reply.
        if (!isLoading) {
            isLoading = true;
            setRefreshing(false);
            showProgressContainer();
            RequestParams params = new RequestParams();
            params.put("pageSize", "10");
            params.put("action", "get_document_show");
            params.put("typeId", id2);
            params.put("pageIndex", 0);
            params.put("recordId", id1);
            params.put("viewForm", 1);


            // HOST_DATA is rebuilt with a fresh timestamp and also passed as the url that
            // parseJson later compares against.
            HOST_DATA = Global.HOST + "?" + "etc=" + Util.getTimestamp();
            postRequest(HOST_DATA, params, HOST_DATA);
        }
    }

    private void postReadMessage() {
        String taskId = "";
        int needSign = 0;
        // Reads taskId and needSign from the hidden fields. The read-message call goes out only
        // when needSign is exactly 1 and a taskId is present; with neither field present, taskId
        // stays empty, needSign stays 0 and nothing is sent.
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity item : data.getHiddenList()) {
            if (item.getId().equals("taskId")) {
                taskId = item.getData();
            } else if (item.getId().equals("needSign")) {
                needSign = Integer.parseInt(item.getData());
            }
        }

        if (needSign == 1) {
            if (taskId != null && !taskId.isEmpty()) {
                RequestParams params = new RequestParams();
                params.put("resourceId", taskId);
                params.put("module", "document");
                HOST_DOCUMENT_READ_MESSAGE = Global.HOST_DESKTOP + API_DOCUMENT_READ_MESSAGE + "?" + "etc=" + Util.getTimestamp();
                // parseJson has no branch for this address, so the reply changes nothing beyond
                // the progress reset at its top.
                postRequest(HOST_DOCUMENT_READ_MESSAGE, params, HOST_DOCUMENT_READ_MESSAGE);
            }
        }
    }

    private void postTaskSign() {
        String taskId = "";
        int needSign = 0;
        // Same hidden-field scan as postReadMessage. The sign request goes to the main host and
        // carries only the task id, and its reply also matches no parseJson branch.
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity item : data.getHiddenList()) {
            if (item.getId().equals("taskId")) {
                taskId = item.getData();
            } else if (item.getId().equals("needSign")) {
                needSign = Integer.parseInt(item.getData());
            }
        }

        if (needSign == 1) {
            if (taskId != null && !taskId.isEmpty()) {
                RequestParams params = new RequestParams();
                params.put("taskId", taskId);
                HOST_DOCUMENT_TASK_SIGN = Global.HOST + API_DOCUMENT_TASK_SIGN + "?" + "etc=" + Util.getTimestamp();
                postRequest(HOST_DOCUMENT_TASK_SIGN, params, HOST_DOCUMENT_TASK_SIGN);
            }
        }
    }

    /**
     * Rebuilt on every data reply; MyHandler walks its view holders by position after revision
     * saves and loads.
     */
    public DocumentDetailAdapter documentDetailAdapter;

    @Override
    public void parseJson(int code, JSONObject json, String url) {
        // These resets run for every reply, whichever request it answers.
        isRefreshing = false;
        setRefreshing(false);
        dismissProgressContainer();
        try {
            // The whole reply as text, used by the branches that parse with gson.
            String dataString = "" + json;
            if (url.equals(HOST_DATA)) {
                isLoading = false;

                // Only the data member is parsed here, with fastjson, while the other branches
                // parse the whole reply with gson.
                data = JSON.parseObject(json.optString("data"), DocumentInquiryReceivedDetailItem.DataEntity.class);
                // A reply without data, such as a failed one, shows its desc and no form.
                if (data == null) {
                    ToastUtils.showShort(json.optString("desc"));
                    return;
                }
                // Without a menu yet, onCreateOptionsMenu adds the buttons once it is made.
                if (data != null && mActionMenu != null) {
                    addButtons();
                }
                documentDetailAdapter = new DocumentDetailAdapter(getActivity(), data.getFieldList());
                documentDetailAdapter.setupFragment(this);

                setListAdapter(documentDetailAdapter);
                // Both follow-up calls read the hidden fields of the new data, so they must come
                // after it is assigned.
                postReadMessage();
                postTaskSign();
                // 网络获取签批数据
                try {
                    getRevisionInfoFromNet(getRecordId(),
                            Global.sPerson.getData().getUid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.equals(HOST_HISTORY)) {
                CloudOALog.v("HOST_HISTORY");
                // Status 1 means success; any other status shows the reply's desc instead.
                if (json.getInt("status") == 1) {
                    DocumentHistory history = gson.fromJson(dataString, DocumentHistory.class);
                    showHistory(history);
                } else {
                    ToastUtils.showShort(json.getString("desc"));
                }

            } else if (url.equals(HOST_CROSS_UNIT_HISTORY)) {
                CloudOALog.v("HOST_CROSS_UNIT_HISTORY");
                if (json.getInt("status") == 1) {
                    DocumentDealHistory history = gson.fromJson(dataString, DocumentDealHistory.class);
                    showAllHistory(history);
                } else {
                    ToastUtils.showShort(json.getString("desc"));
                }
            } else if (url.equals(HOST_CONTENT)) {
                CloudOALog.v("HOST_CONTENT = " + json.optString("data"));

                String filePath = json.optString("data");
                // An empty path means the document has no body. Editing opens the body on the
                // office server by its main body id as a .doc, while viewing downloads the file
                // from the file server path.
                if (filePath != null && !TextUtils.isEmpty(filePath)) {
                    if (isEditDoc) {
                        String officeUrl = Global.HOST_DESKTOP + "officeserverservlet?moduleCode=govFile";
                        String id = getMainBodyId();
                        iAppOfficeUtil.openWebFile(officeUrl, id, ".doc");
                    } else {
                        downloadFile(Global.FILE_SERVER + "/" + filePath);
                    }
                } else {
                    ToastUtils.showShort("无正文");
                }

            } else if (url.equals(HOST_ATTACH)) {
                DocumentAttachItem item = gson.fromJson(dataString, DocumentAttachItem.class);
                // A null or empty attachment list shows a toast instead of an empty dialog.
                if (item.getData() != null && item.getData().size() > 0) {
                    for (DocumentAttachItem.DataEntity dataEntity : item.getData()) {
                        CloudOALog.v("title = " + dataEntity.getFileName());
                    }
                    showAttach(item);
                } else {
                    ToastUtils.showShort("无附件");
                }
            }
        } catch (Exception e) {
            // Any parse or lookup failure is printed and dropped, so the user sees no message for
            // it.
            e.printStackTrace();
        }
    }

    private void getContent() {
        // Without a main body id there is nothing to fetch, so no request is sent.
        if (TextUtils.isEmpty(getMainBodyId())) {
            ToastUtils.showShort("无正文");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("pageSize", 10);
        params.put("recordId", getMainBodyId());

        HOST_CONTENT = Global.HOST + CONTENT_API + "?" + "etc=" + Util.getTimestamp();
        postRequest(HOST_CONTENT, params, HOST_CONTENT);
    }

    /**
     * Returns the data of the first hidden field named mainBodyId, or an empty string when nothing
     * is loaded or no field matches. The record, process, case id and case type lookups below work
     * the same way, each by its own name.
     */
    private String getMainBodyId() {
        if (data != null) {
            for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity item : data
                    .getHiddenList()) {
                if (item.getName().equals("mainBodyId")) {
                    return item.getData();
                }
            }
        }
        return "";
    }

    /**
     * The reply matches the HOST_HISTORY branch of parseJson, which shows the log in a list
     * dialog.
     */
    private void getHistory() {
        RequestParams params = new RequestParams();
        params.put("pageSize", 10);
        params.put("action", "get_document_histLog");
        params.put("recordId", getRecordId());
        params.put("procInstId", getProcInsId());

        HOST_HISTORY = Global.HOST + "?" + "etc=" + Util.getTimestamp();
        CloudOALog.d("HOST_DATA = " + HOST_DATA);
        postRequest(HOST_HISTORY, params, HOST_HISTORY);
    }

    /**
     * Sent to the desktop host with the receive document id; showAllHistory shows the reply
     * grouped.
     */
    private void getAllHistory() {
        RequestParams params = new RequestParams();
        params.put("receiveDocumentId", getRecordId());

        HOST_CROSS_UNIT_HISTORY = Global.HOST_DESKTOP + GET_ALL_HISTORY_API + "?" + "etc=" +
                Util.getTimestamp();
        postRequest(HOST_CROSS_UNIT_HISTORY, params, HOST_CROSS_UNIT_HISTORY);
    }

    private String getRecordId() {
        if (data != null) {
            for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity item : data
                    .getHiddenList()) {
                if (item.getName().equals("recordId")) {
                    return item.getData();
                }
            }
        }
        return "";
    }

    private String getProcInsId() {
        if (data != null) {
            for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity item : data
                    .getHiddenList()) {
                if (item.getName().equals("procInstId")) {
                    return item.getData();
                }
            }
        }
        return "";
    }

    /**
     * Asks for attachments by case id and type; a missing value is sent as an empty string.
     */
    private void getAttach() {
        RequestParams params = new RequestParams();
        params.put("pageSize", 10);
        params.put("action", "get_document_attach");
        params.put("caseId", getCaseId());
        params.put("caseType", getCaseType());

        HOST_ATTACH = Global.HOST + "?" + "etc=" + Util.getTimestamp();
        postRequest(HOST_ATTACH, params, HOST_ATTACH);
    }

    private String getCaseId() {
        if (data != null) {
            for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity item : data
                    .getHiddenList()) {
                if (item.getName().equals("caseId")) {
                    return item.getData();
                }
            }
        }
        return "";
    }

    private String getCaseType() {
        if (data != null) {
            for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity item : data
                    .getHiddenList()) {
                if (item.getName().equals("caseType")) {
                    return item.getData();
                }
            }
        }
        return "";
    }


    /**
     * 盖章工具初始化
     */
    protected iAppRevision initRevisionInstance(String url, String ruaName) {
        // The engine is created once and kept in the static field; later calls only return it, and
        // their ruaName is not applied.
        if (webRevision == null) {
            webRevision = new iAppRevision_iWebRevision();
            webRevision.setCopyRight(
                    getActivity(),
                    "YOUR_IAPPREVISION_COPYRIGHT_KEY", ruaName);
        }
        return webRevision;
    }

    /**
     * Returns a spinner that the back key cannot cancel; callers that want back handled, as
     * getRevisionInfoFromNet does, add a key listener themselves.
     */
    public ProgressDialog createProgressDialog(Context context, String title,
                                       String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * 日期生成随机数
     */
    public static String getRandom() {
        // Builds a field name from the local time as zero-padded year, month, day, hour, minute
        // and second plus three millisecond digits, followed by the last eight characters of
        // Math.random() as text. Month 3 appends 03, so for a four-digit year the time part has
        // seventeen digits.
        Calendar calendar = new GregorianCalendar();
        StringBuilder s = new StringBuilder();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        s.append(year);
        if (month < 10) {
            s.append("0");
        }
        s.append(month);
        if (dayOfMonth < 10) {
            s.append("0");
        }
        s.append(dayOfMonth);
        if (hourOfDay < 10) {
            s.append("0");
        }
        s.append(hourOfDay);
        if (minute < 10) {
            s.append("0");
        }
        s.append(minute);
        if (second < 10) {
            s.append("0");
        }
        s.append(second);
        // The nested checks pad milliseconds to three digits: 7 gets two zeros and becomes 007,
        // and 45 gets one and becomes 045.
        if (millisecond < 100) {
            if (millisecond < 10) {
                s.append("0");
            }
            s.append("0");
        }
        s.append(millisecond);
        String randoms = String.valueOf(Math.random());
        s.append(randoms.substring(randoms.length() - 8, randoms.length()));
        return s.toString();
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    //--------------------------------IAppOffice--------------------------------//
    //////////////////////////////////////////////////////////////////////////////////////////
    void initIAppOffice() {
        // Needs the activity, which is why onCreate calls it.
        iAppOfficeUtil = new IAppOfficeUtil(getActivity());
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    //--------------------------------IAppRevision--------------------------------//
    //////////////////////////////////////////////////////////////////////////////////////////
    void initIAppRevision() {
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //信纸上文字框显示大小，可根据需要更改
        fieldWidth = 160 * 3;
        // 480 by 320 is the default box, used until an open message supplies its own size.
        fieldHeight = 480 * 2 / 3;

        // Revision loads and saves both go to this servlet on the desktop host.
        url = Global.HOST_DESKTOP + "webRevisionServlet";

        try {
            // If reading the current user fails, the exception is caught and user_name stays null
            // for the revision engine and dialogs.
            user_name = Global.sPerson.getData().getPersonName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs from onCreate, normally before any reply, when data is still null and
        // getRecordId returns an empty string. The revision dialogs read getRecordId() again at
        // save time rather than this field.
        recordId = getRecordId();

        initRevisionInstance(url, user_name);// 在这里初始化盖章工具
        // Created on the calling thread, so its messages are handled there; called from onCreate,
        // that is the main thread.
        handler = new MyHandler();
        context = getActivity();

    }

    /**
     * 图片缩放比例
     */
    private Bitmap scaleBitmap(Bitmap srcBitmap) {
        int bmpWidth = srcBitmap.getWidth();
        int bmpHeight = srcBitmap.getHeight();
        float wScale = (float) fieldWidth / (float) bmpWidth;
        float hScale = (float) fieldHeight / (float) bmpHeight;

        // With the default 480 by 320 box, a 960 by 480 bitmap gives wScale 0.5 and hScale about
        // 0.67. The smaller value, 0.5, is used, so the result is 480 by 240 and fits in both
        // directions.
        float scale = wScale >= hScale ? hScale : wScale;
        return iAppRevisionUtil.scaleBitmap(srcBitmap, scale);
    }


    // 保存到网络数据库
    private void saveRevisionToNet(final String url, final String recordId,
                                   final String userName, final String fieldName, final Bitmap bitmap) {
        // A null bitmap does nothing: no dialog appears and nothing is saved. A save dialog that
        // is already up is dismissed and replaced.
        if (bitmap != null) {
            if (save_revision_dialog != null) {
                save_revision_dialog.dismiss();
            }
            save_revision_dialog = createProgressDialog(getActivity(), "提示", "正在保存签批数据");
            save_revision_dialog.show();
            // The network work runs off the main thread, and its result reaches the UI only
            // through handler messages.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CloudOALog.d("iAppRevision", "url = " + url + "\n recrodid = " +
                            recordId + "\n userName = " + userName + "\n fieldName = " + fieldName +
                            "\n bitmap = " + String.valueOf(bitmap));
                    if (webRevision.saveRevision(url, bitmap, fieldName, userName, null, false)) {
                        // The document is updated only after the revision image is saved; a failed
                        // save skips the update and reports an error.
                        webRevision.updateDoc(url, userName, recordId);
                        handler.sendEmptyMessage(MSG_WHAT_SAVEREVISIONSUCCESS);// 成功
                    } else {
                        handler.sendEmptyMessage(MSG_WHAT_SAVEREVISIONERROR);// 失败
                    }
                }
            }).start();
        }
    }

    private ProgressDialog save_revision_dialog;

    /**
     * Message codes passed between the background threads, the revision dialogs and MyHandler.
     */
    private final int MSG_WHAT_OPEN_DOC = 0x01;
    private final int MSG_WHAT_OPEN_REVISION = 0x02;
    private final int MSG_WHAT_OPEN_WORD_REVISION = 0x03;
    private final int MSG_WHAT_OPEN_INTERSECT_REVISION = 0x04;

    private final int MSG_WHAT_SAVEREVISIONSUCCESS = 0x05;
    private final int MSG_WHAT_SAVEREVISIONERROR = 0x06;
    public final int MSG_WHAT_GETREVISIONSUCCESS = 0x07;

    public final int MSG_WHAT_TOASTMESSAGE = 0x08;
    public final int MSG_WHAT_EXCEPTIONOCCURRED = 0x0A;
    private final int MSG_WHAT_OPEN_ALL_REVISION = 0x09;


    /**
     * 消息处理
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {
        /**
         * Each case runs on the main thread. The open cases take the field name from obj and the
         * field width and height from arg1 and arg2 before showing a dialog.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_OPEN_DOC: {

                }
                break;
                case MSG_WHAT_OPEN_REVISION: {// 浮动签批
                    fieldName = (String) msg.obj;
                    fieldWidth = msg.arg1;
                    fieldHeight = msg.arg2;
                    showRevisionDialog(1);
                }
                break;
                case MSG_WHAT_OPEN_WORD_REVISION: {// 文字替换
                    fieldName = (String) msg.obj;
                    fieldWidth = msg.arg1;
                    fieldHeight = msg.arg2;
                    showRevisionDialog(2);
                }
                break;
                case MSG_WHAT_OPEN_INTERSECT_REVISION: {// 骑缝章
                    fieldName = (String) msg.obj;
                    fieldWidth = msg.arg1;
                    fieldHeight = msg.arg2;
                    // In this grid dialog path the image is saved under the received field name,
                    // without scaling.
                    final RevisionGridDialog dialog = new RevisionGridDialog(
                            getActivity(),
                            "YOUR_IAPPREVISION_COPYRIGHT_KEY", user_name, fieldName);
                    dialog.showRevisionWindow();
                    dialog.setOnFinishListener(new OnFinishListener() {
                        @Override
                        public void setOnFinish(final iAppRevisionView revisionView,
                                                final Bitmap bitmap, String url) {
                            if (bitmap != null) {
                                // The callback's url parameter shadows the field, hence the
                                // qualified name. This path reads the record id from the loaded
                                // data and leaves oldFieldName unchanged.
                                saveRevisionToNet(DocumentBaseDetailFragment.this.url, getRecordId(), user_name, fieldName, bitmap);
                            }
                        }
                    });
                }
                break;
                case MSG_WHAT_OPEN_ALL_REVISION: {
                    fieldName = (String) msg.obj;
                    fieldWidth = msg.arg1;
                    fieldHeight = msg.arg2;
                    showAllSignDialog();
                }
                break;

                case MSG_WHAT_SAVEREVISIONSUCCESS: {// 保存成功
                    if (save_revision_dialog != null && save_revision_dialog.isShowing()) {
                        save_revision_dialog.dismiss();
                    }
                    // Walks every row. Each element tagged webSign gets the new marker and is
                    // hidden until the reload below makes the rows visible again.
                    for (int i = 0; i < documentDetailAdapter.getCount(); i++) {
                        DocumentDetailAdapter.ViewHolder viewHolder = documentDetailAdapter.getViewHolders().get(i);
                        // Concatenation turns a missing tag into the text null, which does not
                        // contain webSign, so untagged rows are skipped.
                        String tag = "" + viewHolder.element.getTag();
                        if (tag != null && tag.contains("webSign")) {
                            CharSequence sequence = viewHolder.element.getText();
                            // With oldFieldName A and fieldName B, text x[img src=A/] becomes
                            // x[img src=B/]. With no old name, the marker is appended on a new
                            // line; if the old name is not found or the text is null, the element
                            // holds only the new marker.
                            if (sequence != null && oldFieldName != null && sequence.toString().contains(oldFieldName)) {
                                String text = sequence.toString().replace(oldFieldName, fieldName);
                                viewHolder.element.setText(text);
                            } else if (sequence != null && oldFieldName == null) {
                                String text = sequence.toString() + "\n" + "[img src=" + fieldName + "/]";
                                viewHolder.element.setText(text);
                            } else {
                                viewHolder.element.setText("[img src=" + fieldName + "/]");
                            }
                            viewHolder.element.setVisibility(View.INVISIBLE);
                        }
                    }
                    try {
                        // When this reload returns fields, the success case below refreshes the
                        // images and shows the hidden elements again.
                        getRevisionInfoFromNet(getRecordId(),
                                Global.sPerson.getData().getUid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case MSG_WHAT_SAVEREVISIONERROR: {// 失败
                    if (save_revision_dialog != null && save_revision_dialog.isShowing()) {
                        save_revision_dialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "保存签批失败，可能网络异常", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

                case MSG_WHAT_GETREVISIONSUCCESS: {// 获取签批数据成功
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // getRevisionInfoFromNet sends this case only with a non-empty map.
                    Map<String, FieldEntity> fieldEntityMap = (Map<String, FieldEntity>) msg.obj;
                    for (String key : fieldEntityMap.keySet()) {
                        Log.e("wmm", "fieldname= " + key + " and fieldEntity= " + fieldEntityMap
                                .get(key));
                        Bitmap bitmap = fieldEntityMap.get(key).getFieldBitmap();
                        if (bitmap != null) {
                            Log.d("WebRevisionExActivity", "bimtap size = " + bitmap.getWidth() +
                                    ", " + bitmap.getHeight());
                        } else {
                            Log.e("WebRevisionExActivity",
                                    "解析签批图片异常或者没有签批！");
                        }
                    }

                    // 保存所有图片
                    sFieldEntityMap = fieldEntityMap;

                    // The static map is set before this loop, so each element's updateImages runs
                    // with the new revision data in place; every row is shown again, including
                    // those hidden after a save.
                    for (int i = 0; i < documentDetailAdapter.getCount(); i++) {
                        DocumentDetailAdapter.ViewHolder viewHolder = documentDetailAdapter.getViewHolders().get(i);
                        viewHolder.element.updateImages();
                        viewHolder.element.setVisibility(View.VISIBLE);
                    }


                }
                break;
                case MSG_WHAT_TOASTMESSAGE: {// Toast信息
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
                break;

                case MSG_WHAT_EXCEPTIONOCCURRED: {// 网络访问异常
                    // Only the dialog is closed; the user is shown no message here.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }
                break;

            }
        }
    }


    /**
     * Multiple-signature dialog. Like the grid path, it saves under the received field name
     * without scaling, and a null bitmap saves nothing.
     */
    private void showAllSignDialog() {
        RevisionMultipleDialog dialog = new RevisionMultipleDialog(getActivity(),
                "YOUR_IAPPREVISION_COPYRIGHT_KEY",
                user_name, fieldName);
        dialog.showRevisionWindow();
        dialog.setOnFinishListener(new OnFinishListener() {
            @Override
            public void setOnFinish(final iAppRevisionView revisionView, final Bitmap bitmap, String url) {
                if (bitmap != null) {
                    if (bitmap != null) {
                        // Same shadowing and record id as above; this path also keeps fieldName as
                        // received and oldFieldName unchanged.
                        saveRevisionToNet(DocumentBaseDetailFragment.this.url, getRecordId(), user_name, fieldName, bitmap);
                    }
                }
            }
        });
    }

    /**
     * 弹出签批窗口
     *
     * @param type 签批模式 0 覆盖 1 浮动 2 替换
     */
    protected void showRevisionDialog(int type) {
        CloudOALog.d("fieldHeight = " + fieldHeight + "\t fieldWidth = " + fieldWidth);
        // The ratio passed is height over width, 320/480 or about 0.67 for the default box.
        RevisionNormalDialog dialog = new RevisionNormalDialog(getActivity(),
                "YOUR_IAPPREVISION_COPYRIGHT_KEY",
                user_name, fieldName, (float) fieldHeight
                / (float) fieldWidth);
        dialog.showRevisionWindow(type);
        dialog.setOnFinishListener(new OnFinishListener() {
            @Override
            public void setOnFinish(final iAppRevisionView revisionView,
                                    final Bitmap bitmap, String url) {

                // For a finished signature the current name becomes oldFieldName and a fresh
                // getRandom name is used, so the save handler can swap the marker in the form
                // text. The bitmap is scaled into the field box before saving.
                if (bitmap != null) {
                    oldFieldName = fieldName;   //更新
                    fieldName = getRandom();  //new field name
                    Bitmap scaleBitmap = scaleBitmap(bitmap);
                    saveRevisionToNet(DocumentBaseDetailFragment.this.url, getRecordId(), user_name, fieldName, scaleBitmap);
                }
            }
        });
    }


    /**
     * 获取签批数据接口
     *
     * @param recordId
     * @param ruaName
     */
    public void getRevisionInfoFromNet(final String recordId,
                                       final String ruaName) {
        // Closes any earlier progress dialog and clears cancelRequest before the new load starts.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        cancelRequest = false;
        progressDialog = createProgressDialog(getActivity(), "提示", "正在获取签批数据");
        progressDialog.show();

        // The dialog cannot be cancelled by back on its own, so back is handled here: it sets
        // cancelRequest and closes the dialog, and returning false leaves the key to other
        // handlers.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelRequest = true;
                    progressDialog.dismiss();
                    Toast.makeText(
                            context,
                            "您已取消网络数据的数据，可以选择【刷新】按钮再次获取",
                            Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CloudOALog.d("iAppRevision", "geturl = " + url + "\n recrodid = "
                            + DocumentBaseDetailFragment.this.recordId + "\n userName = " + ruaName);
                    // Blocking load on the worker thread using the recordId parameter; if the user
                    // pressed back meanwhile, the result is dropped and no message is sent.
                    Map<String, FieldEntity> fields = webRevision
                            .loadRevision(url, recordId, ruaName);
                    if (!cancelRequest) {
                        Message msg = new Message();
                        // A null or empty map becomes a toast message rather than a success.
                        if (fields != null && fields.size() > 0) {
                            msg.obj = fields;
                            msg.what = MSG_WHAT_GETREVISIONSUCCESS;
                        } else {
                            msg.what = MSG_WHAT_TOASTMESSAGE;
                            msg.obj = "该文档没有签批数据";
                        }
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // An exception is logged and reported, so the progress dialog is dismissed.
                    Log.e("WebRevisionExActivity", "异常" + e.toString());
                    handler.sendEmptyMessage(MSG_WHAT_EXCEPTIONOCCURRED);
                }
            }
        }).start();
    }


}

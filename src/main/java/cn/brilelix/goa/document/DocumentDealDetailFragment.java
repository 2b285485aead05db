/*
 * Runs the handling actions on a document detail screen. Menu items post read, claim, complete,
 * finish, next-step or fall-back requests, and parseJson picks the branch for each reply by
 * comparing its url with the HOST_ field rebuilt with a fresh timestamp just before posting.
 * Request bodies come from the hidden list and field list in the base class's data, plus the
 * current values of the adapter's form views. Next-step is a chain of requests: validate, ask
 * whether the task goes on automatically or which default handler applies, and only if neither
 * settles it fetch the next activities and show a dialog whose choices postRun sends. Chosen
 * handlers live in the static SelectorPersonListFragment.sChoosedUserMap, which the selector
 * screens share and onDestroy clears.
 */
package cn.brilelix.goa.document;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.contacts.SelectorFragment;
import cn.brilelix.goa.contacts.SelectorPersonListFragment;
import cn.brilelix.goa.model.DocumentDealNextActivities;
import cn.brilelix.goa.model.DocumentInquiryReceivedDetailItem;
import cn.brilelix.goa.model.DocumentUser;
import cn.brilelix.goa.model.SelectorPersonItem;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.ToastUtils;
import cn.brilelix.goa.utils.Util;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公文办理详情：
 * 领取、阅件、下一步、办结、办毕、退回
 */
@EFragment
public class DocumentDealDetailFragment extends DocumentBaseDetailFragment {

    /**
     * Menu item ids that the switch in onOptionsItemSelected matches; any other id is passed to
     * the base class there.
     */
    private final int FINISH = -1274442605;// 办毕
    private final int COMPLETE = -599445191; //办结
    private final int HAS_READ = 140775451; //阅件
    private final int CLAIM = 94742588;  //领取
    private static final int STEP_NEXT = 1344838790;// 下一步
    private final int FALL_BACK = 2120964907; //退回上一环节

    /**
     * Options from the latest next-activities reply; postRun's dialog branch searches it for the
     * entry whose element id equals elementId.
     */
    private List<DocumentDealNextActivities.DataEntity> nextActivities;
    /**
     * Entry of the radio button currently checked in the next-step dialog; prepareNext reads it to
     * choose between postRun and postComplete. Every check in the dialog's list sets it, including
     * the default check made before the dialog is shown.
     */
    DocumentDealNextActivities.DataEntity nextActivity;
    /**
     * Last reply from getDefaultHandler4NextActivity. It is kept afterwards, and whether it has a
     * receiver and a nextActivity decides postRun's branch.
     */
    private JSONObject defaultNextActivity;

    /**
     * This view and the ones below belong to the next-step dialog. Every setupNextStepDialog call
     * looks them up again, so they point at the newest dialog and stay null until the first
     * next-activities reply.
     */
    RadioGroup nextSteps;

    RadioGroup usersGroup;

    EditText usersSelected;

    CheckBox smsRemind;

    CheckBox canAgent;
    // 办理期限
    EditText dateLimit;

    LinearLayout group1ApproveOptions;

    LinearLayout group2HandlePersons;

    LinearLayout group3LimitDate;

    RadioButton singleApprove;

    RadioButton serialApprove;

    RadioButton parallelApprove;

    /**
     * Next-step dialog, rebuilt on each next-activities reply; showNextStepDialog builds one only
     * if none exists yet.
     */
    AlertDialog dialog;
    /**
     * Options array from the latest fall-back reply that allowed a fall-back; showHistorySteps
     * turns each entry into a radio button.
     */
    JSONArray fallbackOptions;

    // url参数
    String API_DOCUMENT_READ = "/document/process/updateReadTask";
    /**
     * Every HOST_ field follows this pattern: the request method rebuilds it with a fresh
     * timestamp and passes it as both url and tag, and parseJson compares the reply's url with the
     * field's current value to choose its branch. A newer request of the same kind replaces the
     * field, so a reply whose url no longer equals it matches no branch here.
     */
    String HOST_DOCUMENT_READ = Global.HOST + API_DOCUMENT_READ + "?etc=" + Util.getTimestamp();

    /**
     * Task id shared by the next-step chain. prepareNextStep and postRead set it from the hidden
     * list, and getDefaultHandler4NextActivity and getNextActivities send it; postClaim,
     * getFallbackOptions and postFallback read their own local copy instead.
     */
    String taskId = "";

    public DocumentDealDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the base class's isLoading flag is set, every menu tap is consumed and nothing
        // happens; loadData sets that flag before it posts.
        if (isLoading) {
            return true;
        }

        // Each listed id starts one action whose reply is handled in parseJson. Those ids return
        // true; any other id returns the base class result.
        switch (item.getItemId()) {
            case COMPLETE:
                postComplete();
                break;

            case CLAIM:
                postClaim();
                break;

            case HAS_READ:
                postRead();
                break;

            case FINISH:
                postFinish();
                break;

            case STEP_NEXT:
                prepareNextStep();
                break;

            case FALL_BACK:
                getFallbackOptions();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    //---------------------------------------------------------------------------
    //阅件
    private void postRead() {

        // Ids missing from the hidden list stay empty strings and are sent that way; if an id
        // appears twice, the last entry wins.
        String moduleCode = "";
        String recordId = "";

        // 静态数据
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("taskId")) {
                taskId = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("moduleCode")) {
                moduleCode = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("recordId")) {
                recordId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        params.put("moduleCode", moduleCode);
        params.put("recordId", recordId);

        HOST_DOCUMENT_READ = Global.HOST + API_DOCUMENT_READ + "?etc=" + Util.getTimestamp();

        postRequest(HOST_DOCUMENT_READ, params, HOST_DOCUMENT_READ);
    }

    //----------------------------------------------
    // 领取
    String API_DOCUMENT_CLAIM = "/document/process/claimTask";
    String HOST_DOCUMENT_CLAIM = Global.HOST + API_DOCUMENT_CLAIM + "?etc=" + Util.getTimestamp();

    private void postClaim() {

        CloudOALog.v("");

        // This local taskId shadows the field, so claiming leaves the value used by the next-step
        // chain untouched.
        String taskId = "";
        // 静态数据
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("taskId")) {
                taskId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("taskId", taskId);

        HOST_DOCUMENT_CLAIM = Global.HOST + API_DOCUMENT_CLAIM + "?etc=" + Util.getTimestamp();

        postRequest(HOST_DOCUMENT_CLAIM, params, HOST_DOCUMENT_CLAIM);

    }

    //---------------------------------------------------------------------------------
    // 办结
    String API_DOCUMENT_COMPLETE = "/document/process/processComplete";
    String HOST_DOCUMENT_COMPLETE = Global.HOST + API_DOCUMENT_COMPLETE + "?etc=" + Util.getTimestamp();

    /**
     * Fills params for complete and finish. Fields are handled in order, and each field's hidden
     * elements go in first; any name containing webSignFieldId takes the base class's fieldName
     * instead of its own data. When the adapter holds view holders and the field has both an edit
     * element and a holder at its index, each tagged child of the holder's multiedit row then
     * sends its tag as the name and its text as the value. A tagged child that is not a TextView
     * sends an empty string, and untagged children are skipped.
     */
    private void prepareSimpleData(RequestParams params) {
        for (int i = 0; i < data.getFieldList().size(); i++) {
            DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity fieldListEntity = data.getFieldList().get(i);

            if (fieldListEntity.getHiddenElements() != null) {
                for (DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.HiddenElementEntity hiddenElementEntity : fieldListEntity.getHiddenElements()) {
                    if (hiddenElementEntity.getName().contains("webSignFieldId")) {
                        params.put(hiddenElementEntity.getName(), fieldName);
                    } else {
                        params.put(hiddenElementEntity.getName(), hiddenElementEntity.getData());
                    }
                }
            }

            // The field index i is also the key into the adapter's SparseArray of holders, so a
            // field whose row has no holder is left out.
            if (documentDetailAdapter != null && documentDetailAdapter.getViewHolders() != null && documentDetailAdapter.getViewHolders().size() > 0) {
                // 动态表单数据
                SparseArray<DocumentDetailAdapter.ViewHolder> viewHolders = documentDetailAdapter.getViewHolders();
                if (fieldListEntity.getEditElement() != null && viewHolders.indexOfKey(i) >= 0) {
                    LinearLayout multiEdit = viewHolders.get(i).multiedit;
                    for (int j = 0; j < multiEdit.getChildCount(); j++) {
                        View view = multiEdit.getChildAt(j);

                        Object key = view.getTag();
                        CloudOALog.v("tag = " + view.getTag());

                        String valueKey = "";

                        if (view instanceof TextView) {
                            valueKey = valueKey + ((TextView) view).getText();
                        }

                        // key.toString() becomes the parameter name. A child tagged with the same
                        // name as a hidden element overrides it, because a later put of a name
                        // replaces the earlier value in RequestParams.
                        if (key != null) {
                            params.put(key.toString(), valueKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * Completes the process with the form data, then every hidden-list entry under its own id,
     * then elementId. prepareNext calls it when the chosen next activity is an end activity, and
     * elementId then holds that activity's id. Called from the menu, it sends whatever the last
     * next-step action left there, or an empty string if none ran.
     */
    private void postComplete() {

        CloudOALog.v("");

        RequestParams params = new RequestParams();
        prepareSimpleData(params);

        // 静态数据
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            // Hidden-list entries go in after the form data, so where a name is shared they are
            // the values sent.
            params.put(hiddenListEntity.getId(), hiddenListEntity.getData());
        }
        params.put("elementId", elementId);

        HOST_DOCUMENT_COMPLETE = Global.HOST + API_DOCUMENT_COMPLETE + "?etc=" + Util.getTimestamp();

        postRequest(HOST_DOCUMENT_COMPLETE, params, HOST_DOCUMENT_COMPLETE);
    }

    //---------------------------------------------------------------------------------
    // 办毕
    String API_DOCUMENT_FINISH = "/document/process/taskFinish";
    String HOST_DOCUMENT_FINISH = Global.HOST + API_DOCUMENT_FINISH + "?etc=" + Util.getTimestamp();

    /**
     * Sends the same body as postComplete, except elementId, to the finish endpoint.
     */
    private void postFinish() {

        CloudOALog.v("");

        RequestParams params = new RequestParams();
        prepareSimpleData(params);

        // 静态数据
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            params.put(hiddenListEntity.getId(), hiddenListEntity.getData());
        }

        HOST_DOCUMENT_FINISH = Global.HOST + API_DOCUMENT_FINISH + "?etc=" + Util.getTimestamp();

        postRequest(HOST_DOCUMENT_FINISH, params, HOST_DOCUMENT_FINISH);

    }

    //---------------------------------------------------------------------------------
    // 下一步
    String API_DOCUMENT_NEXT = "/document/process/processRun";
    String HOST_DOCUMENT_NEXT = Global.HOST + API_DOCUMENT_NEXT + "?etc=" + Util.getTimestamp();

    /**
     * Fills params for postRun and processAutoToOwner. Every path here starts in prepareNextStep
     * after validateFormData passed. Text views send their text; radio groups and spinners send
     * the value their VALUEMAP tag maps the shown label to, not the label. A field's hidden
     * elements are added only when the adapter has view holders, unlike in prepareSimpleData,
     * while the hidden list is always added last.
     */
    private void prepareData(RequestParams params) {

        if (documentDetailAdapter != null && documentDetailAdapter.getViewHolders() != null && documentDetailAdapter.getViewHolders().size() > 0) {
            // 动态表单数据
            SparseArray<DocumentDetailAdapter.ViewHolder> viewHolders = documentDetailAdapter.getViewHolders();

            // Document numbers are built as text from the shown labels of their parts and
            // accumulate across all fields. Example: organGenerationWordId label W, docYear label
            // Y and docNum text 7 give W〔Y〕7号. docTypeId, recYear and docNo build recvDocNum the
            // same way.
            String recvDocNum = "";
            String sendDocNum = "";
            for (int i = 0; i < data.getFieldList().size(); i++) {
                DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity fieldListEntity = data.getFieldList().get(i);
                if (fieldListEntity.getEditElement() != null && viewHolders.indexOfKey(i) >= 0) {
                    LinearLayout multiEdit = viewHolders.get(i).multiedit;
                    for (int j = 0; j < multiEdit.getChildCount(); j++) {
                        View view = multiEdit.getChildAt(j);

                        Object key = view.getTag();
                        CloudOALog.v("tag = " + view.getTag());

                        String valueKey = "";

                        String value = "";
                        if (view instanceof TextView) {
                            value = "" + ((TextView) view).getText();
                            valueKey = valueKey + ((TextView) view).getText();
                        } else if (view instanceof RadioGroup) {
                            value = "";
                            int selectedId = ((RadioGroup) view).getCheckedRadioButtonId();
                            // valueKey is the label shown and value is what the VALUEMAP tag maps
                            // it to. Example: label A mapped to 2 sends 2 under the group's tag,
                            // while the document number text would use A.
                            valueKey = valueKey + ((RadioButton) view.findViewById(selectedId)).getText();

                            HashMap<String, String> valueMap = (HashMap<String, String>) view.getTag(R.id.VALUEMAP);
                            CloudOALog.v("valueMap = " + valueMap);

                            if (valueMap != null) {
                                value = valueMap.get(valueKey);
                            }
                        } else if (view instanceof Spinner) {
                            value = "";

                            valueKey = valueKey + ((Spinner) view).getSelectedItem().toString();

                            HashMap<String, String> valueMap = (HashMap<String, String>) view.getTag(R.id.VALUEMAP);
                            CloudOALog.v("valueMap = " + valueMap);

                            if (valueMap != null) {
                                value = valueMap.get(valueKey);
                            }
                        }

                        CloudOALog.v("key = " + key + ", valueKey = " + valueKey + ", value = " + value);

                        if (key != null) {
                            params.put(key.toString(), value);

                            // The tag is compared with equals, so only String tags with exactly
                            // these texts feed the document numbers. The order of the children
                            // decides the order of the parts.
                            if ("organGenerationWordId".equals(key)) {
                                sendDocNum = sendDocNum + valueKey;
                            } else if ("docYear".equals(key)) {
                                sendDocNum = sendDocNum + "〔" + valueKey + "〕";
                            } else if ("docNum".equals(key)) {
                                sendDocNum = sendDocNum + valueKey + "号";
                            } else if ("docTypeId".equals(key)) {
                                recvDocNum = recvDocNum + valueKey;
                            } else if ("recYear".equals(key)) {
                                recvDocNum = recvDocNum + "〔" + valueKey + "〕";
                            } else if ("docNo".equals(key)) {
                                recvDocNum = recvDocNum + valueKey + "号";
                            }
                        }

                    }
                }

                CloudOALog.v("recvDocNum = " + recvDocNum);
                CloudOALog.v("sendDocNum = " + sendDocNum);

                // sendDocNum is sent only while no receive-number part has been seen. This check
                // runs after every field, so each later field that adds send parts puts the longer
                // text again and replaces the earlier value.
                if (recvDocNum.isEmpty() && !sendDocNum.isEmpty()) {
                    params.put("sendDocNum", sendDocNum);
                }

                if (fieldListEntity.getHiddenElements() != null) {
                    for (DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity.HiddenElementEntity hiddenElementEntity : fieldListEntity.getHiddenElements()) {
                        if (hiddenElementEntity.getName().contains("webSignFieldId")) {
                            params.put(hiddenElementEntity.getName(), fieldName);
                        } else {
                            params.put(hiddenElementEntity.getName(), hiddenElementEntity.getData());
                        }
                    }
                }
            }
        }

        // 静态数据
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            params.put(hiddenListEntity.getId(), hiddenListEntity.getData());
        }
    }

    /**
     * Hidden-list autoToOwner value read by prepareNextStep; 1 sends the chain straight to the
     * default-handler request.
     */
    String autoToOwnerTask = "";

    /**
     * Holds the current activity id after prepareNextStep, then the id of whichever next activity
     * is checked in the dialog. The activity lookup, the default-handler request and the
     * next-activities request send it, and postRun's dialog branch uses it to find the chosen
     * entry.
     */
    String elementId = "";

    private void postRun() {

        CloudOALog.v("");

        RequestParams params = new RequestParams();

        prepareData(params);

        String participation = "";

        // The first branch below is taken exactly when postRun comes from the default-handler
        // reply, since that reply reaches postRun only with both a receiver and a nextActivity;
        // otherwise the dialog was shown and its choices are sent. The else branch is thus
        // reached only from the next-step dialog's OK, so the dialog views it reads (smsRemind,
        // canAgent, dateLimit) exist by then.
        CloudOALog.d("defualtNextActivity = " + defaultNextActivity);
        // 返回了当前活动默认的转出对象即：receiver
        if (defaultNextActivity != null && !defaultNextActivity.isNull("receiver") && !defaultNextActivity.isNull("nextActivity")) {

            // The toast only reports the target. If receiver or nextActivity is not a JSON array or
            // object, or receiver has no first entry, an opt call returns null and throws; that is
            // caught here so the request is still posted.
            try {
                ToastUtils.showLong("提交给 " + defaultNextActivity.optJSONArray("receiver").optJSONObject(0).optString("personName") + " 进行 " + defaultNextActivity.optJSONObject("nextActivity").optString("name"));
            } catch (Exception e) {

            }

            // In this branch receivers is the JSON text of the receiver array exactly as received,
            // and transactType is always single.
            params.put("elementId", defaultNextActivity.optString("elementId"));
            params.put("participation", defaultNextActivity.optString("participation"));
            params.put("nextActivityName", defaultNextActivity.optString("nextActivityName"));
            params.put("canPeriodicAgent", defaultNextActivity.optString("canPeriodicAgent"));
            params.put("receivers", defaultNextActivity.optString("receiver"));

            params.put("transactType", "single");

        } else {

            // Only the entry whose element id equals elementId adds values. If none matches, no
            // elementId is put and participation stays empty, so the handlers are sent as
            // receivers.
            for (DocumentDealNextActivities.DataEntity dataEntity : nextActivities) {

                if (dataEntity.getElementId().equals(elementId)) {

                    params.put("elementId", dataEntity.getElementId());
                    params.put("participation", dataEntity.getParticipation());
                    participation = dataEntity.getParticipation();
                    // 选中的下一步骤需传递该字段
                    params.put("nextActivityName", dataEntity.getName());

                    //“default”（默认）, “single”（单转）, “serial”（串行）, “parallel”（并行）
                    // 选中的下一步骤需传递该字段
                    params.put("transactType", dataEntity.getDefaultTransact());
                    //是否周期性代理
                    params.put("canPeriodicAgent", dataEntity.isCanPeriodicAgent());

                    // date is sent only for activities with a time limit and is taken from the
                    // field the date picker fills; isAgency is sent only when agency is allowed.
                    if (dataEntity.isIsLimit()) {
                        params.put("date", dateLimit.getText());
                    }
                    if (dataEntity.isCanAgent()) {
                        // 是否代理
                        params.put("isAgency", canAgent.isChecked());
                    }
                }
            }

            // 短信提醒
            params.put("smsRemind", smsRemind.isChecked() ? 1 : 0);

            // Handlers come from the shared selection map, whether picked with the check boxes or
            // radio buttons of the dialog's list or in the selector screens. Each becomes a
            // DocumentUser's text, and the texts are joined by commas inside brackets: two
            // selections give [u1,u2]. An empty map leaves the text empty.
            StringBuilder sb = new StringBuilder("");

            //处理人
            CloudOALog.v(", sChoosedUserMap = " + SelectorPersonListFragment.sChoosedUserMap);
            CloudOALog.v(", sChoosedUserMap isEmpty = " + SelectorPersonListFragment.sChoosedUserMap.isEmpty());

            if (SelectorPersonListFragment.sChoosedUserMap != null && !SelectorPersonListFragment.sChoosedUserMap.isEmpty()) {

                sb.append("[");

                int i = 0;
                for (String key : SelectorPersonListFragment.sChoosedUserMap.keySet()) {

                    SelectorPersonItem.DataEntity item = SelectorPersonListFragment.sChoosedUserMap.get(key);
                    CloudOALog.v("instance  : " + item);
                    CloudOALog.v(key + " : " + gson.toJson(item));

                    DocumentUser documentUser = item.toDocumentUser();
                    CloudOALog.v("instance  : " + documentUser);
                    CloudOALog.v(key + " : " + documentUser.toString());

                    sb.append(documentUser.toString());
                    i++;
                    // Counting the entries keeps the comma off the last one.
                    if (i < SelectorPersonListFragment.sChoosedUserMap.keySet().size()) {
                        sb.append(",");
                    }
                }

                sb.append("]");

            }
            CloudOALog.v("builder = " + sb.toString());
            CloudOALog.v("participation = " + participation);

            // The same handler text goes under one of three names, chosen by the selected
            // activity's participation: role, dept, or any other value.
            if (participation.equals("role")) {
                // 角色
                params.put("recRoles", sb.toString());
            } else if (participation.equals("dept")) {
                // 部门
                params.put("recOrgans", sb.toString());
            } else {
                // 指定人员
                params.put("receivers", sb.toString());
            }

        }

        HOST_DOCUMENT_NEXT = Global.HOST + API_DOCUMENT_NEXT + "?etc=" + Util.getTimestamp();

        postRequest(HOST_DOCUMENT_NEXT, params, HOST_DOCUMENT_NEXT);

    }

    /**
     * Starts the next-step chain. If the form data is invalid, it stops after the toast from
     * validateFormData. Otherwise activityId, taskId and autoToOwner are read from the hidden list
     * into the fields the later requests use. autoToOwner 1 asks for the default handler at once;
     * any other value first posts the activity lookup, whose reply chooses between
     * processAutoToOwner and the default-handler request.
     */
    private void prepareNextStep() {
        if (!validateFormData()) {
            return;
        }

        // 静态数据
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("activityId")) {
                elementId = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("taskId")) {
                taskId = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("autoToOwner")) {
                autoToOwnerTask = hiddenListEntity.getData();
            }
        }

        CloudOALog.d("autoToOwnerTask = " + autoToOwnerTask);
        if (autoToOwnerTask != null && "1".equals(autoToOwnerTask)) {
            getDefaultHandler4NextActivity();
        } else {
            canAutoToOwner();
        }
    }

    String API_PROCESS_AUTOTOOWNER = "/document/process/processAutoToOwner";
    String HOST_PROCESSAUTOTOOWNER = Global.HOST + API_PROCESS_AUTOTOOWNER + "?etc=" + Util.getTimestamp();

    /**
     * Posts the form data with the current activity id. A status 1 reply shows success and closes
     * the screen, and the next-step dialog never appears.
     */
    private void processAutoToOwner() {

        RequestParams params = new RequestParams();

        prepareData(params);

        params.put("elementId", elementId);

        HOST_PROCESSAUTOTOOWNER = Global.HOST + API_PROCESS_AUTOTOOWNER + "?etc=" + Util.getTimestamp();

        postRequest(HOST_PROCESSAUTOTOOWNER, params, HOST_PROCESSAUTOTOOWNER);

    }

    String API_GET_ACTIVITY = "/document/process/getActivity";
    String HOST_GET_ACTIVITY = Global.HOST + API_GET_ACTIVITY + "?etc=" + Util.getTimestamp();

    /**
     * Sends the current activity id as activityId. A reply whose data.canAutoToOwner is 1 leads to
     * processAutoToOwner; anything else leads to getDefaultHandler4NextActivity.
     */
    private void canAutoToOwner() {

        RequestParams params = new RequestParams();
        params.put("activityId", elementId);

        HOST_GET_ACTIVITY = Global.HOST + API_GET_ACTIVITY + "?etc=" + Util.getTimestamp();

        postRequest(HOST_GET_ACTIVITY, params, HOST_GET_ACTIVITY);

    }

    String API_GET_DEFAULTHANDLER = "/document/process/getDefaultHandler4NextActivity";
    String HOST_GET_DEFAULTHANDLER = Global.HOST + API_GET_DEFAULTHANDLER + "?etc=" + Util.getTimestamp();

    /**
     * Asks for the default handler with activityId, procInstId and the taskId field. If the reply
     * names both a receiver and a nextActivity, postRun sends the document at once with no dialog;
     * otherwise getNextActivities follows.
     */
    private void getDefaultHandler4NextActivity() {

        String procInstId = "";

        // 静态数据
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("procInstId")) {
                procInstId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("activityId", elementId);
        params.put("procInstId", procInstId);
        params.put("taskId", taskId);

        HOST_GET_DEFAULTHANDLER = Global.HOST + API_GET_DEFAULTHANDLER + "?etc=" + Util.getTimestamp();

        postRequest(HOST_GET_DEFAULTHANDLER, params, HOST_GET_DEFAULTHANDLER);

    }

    String API_NEXT_STEPS = "/document/process/getNextActivities";
    String HOST_NEXT_STEPS = Global.HOST + API_NEXT_STEPS + "?etc=" + Util.getTimestamp();

    /**
     * Looks up procInstId the same way, but sends the activity id as elementId. Its reply builds
     * and shows the next-step dialog.
     */
    private void getNextActivities() {

        String procInstId = "";

        // 静态数据
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("procInstId")) {
                procInstId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("elementId", elementId);
        params.put("procInstId", procInstId);
        params.put("taskId", taskId);

        HOST_NEXT_STEPS = Global.HOST + API_NEXT_STEPS + "?etc=" + Util.getTimestamp();

        postRequest(HOST_NEXT_STEPS, params, HOST_NEXT_STEPS);

    }


    //----------------------------------------
    // 退回上一环节
    String API_GETFALLBACKOPTIONS = "/document/process/getFallbackOptions";
    String HOST_DOCUMENT_GETFALLBACKOPTIONS = Global.HOST + API_GETFALLBACKOPTIONS + "?etc=" + Util.getTimestamp();

    /**
     * fallbackSet keeps the type from the last fall-back reply. activityInstId keeps the step last
     * checked in the history dialog, and postFallback sends it.
     */
    String fallbackSet = "";
    String activityInstId = "";

    private void getFallbackOptions() {

        // This local taskId shadows the field; the reply decides whether the history dialog opens.
        String taskId = "";
        String procInstId = "";

        // 静态数据
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("taskId")) {
                taskId = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("procInstId")) {
                procInstId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        params.put("procInstId", procInstId);

        HOST_DOCUMENT_GETFALLBACKOPTIONS = Global.HOST + API_GETFALLBACKOPTIONS + "?etc=" + Util.getTimestamp();

        postRequest(HOST_DOCUMENT_GETFALLBACKOPTIONS, params, HOST_DOCUMENT_GETFALLBACKOPTIONS);

    }

    /**
     * Loads one page of the deal view of the record: id1, id2 and id3 are sent as recordId, typeId
     * and taskId. isLoading is set before posting, so while it stays set, further calls do
     * nothing.
     */
    @Override
    void loadData() {

        CloudOALog.v("recordId " + id1 + ", typeId = " + id2 + ", taskId = " + id3);
        if (!isLoading) {
            isLoading = true;
            setRefreshing(false);
            showProgressContainer();
            RequestParams params = new RequestParams();

            params.put("pageSize", "10");
            params.put("action", "get_document_show");
            params.put("typeId", id2);
            params.put("pageIndex", nextPage);
            params.put("recordId", id1);
            params.put("showType", "deal");
            params.put("taskId", id3);

            HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
            postRequest(HOST_DATA, params, HOST_DATA);

        }
    }

    /**
     * The base class handles the reply first. Then at most one branch below runs, chosen by
     * comparing url with the current HOST_ fields and the adapter's two max-number urls. Any
     * exception inside, such as a missing data object, is logged and swallowed, so a bad reply
     * leaves the screen as it was.
     */
    @Override
    public void parseJson(int code, JSONObject jobj, String url) {
        super.parseJson(code, jobj, url);

        try {
            if (HOST_GET_ACTIVITY.equals(url)) {
                CloudOALog.v("HOST_GET_ACTIVITY");
                // Only status 1 continues the chain; any other status shows the server's desc.
                if (jobj.optInt("status") == 1) {
                    JSONObject autoToOwner = jobj.optJSONObject("data");

                    CloudOALog.d("canAutoToOwner = " + autoToOwner.optInt("canAutoToOwner"));

                    if (autoToOwner.optInt("canAutoToOwner") == 1) {
                        // 自动办理
                        processAutoToOwner();
                    } else {
                        //手动办理
                        getDefaultHandler4NextActivity();
                    }
                } else {
                    ToastUtils.showLong(jobj.optString("desc"));
                }
            } else if (HOST_PROCESSAUTOTOOWNER.equals(url)) {
                CloudOALog.v("HOST_PROCESSAUTOTOOWNER");
                if (jobj.optInt("status") == 1) {

                    ToastUtils.showLong("办理成功");
                    getActivity().finish();
                } else {
                    ToastUtils.showLong(jobj.optString("desc"));
                }
            } else if (HOST_GET_DEFAULTHANDLER.equals(url)) {
                CloudOALog.v("HOST_GET_DEFAULTHANDLER");
                if (jobj.optInt("status") == 1) {

                    defaultNextActivity = jobj.optJSONObject("data");
                    if (defaultNextActivity.isNull("receiver") || defaultNextActivity.isNull("nextActivity")) {
                        getNextActivities();
                    } else {
                        postRun();
                    }
                } else {
                    ToastUtils.showLong(jobj.optString("desc"));
                }
            } else if (HOST_DOCUMENT_CLAIM.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_CLAIM");
                // A successful claim reloads the detail through onRefresh instead of closing the
                // screen; other statuses do nothing in this branch.
                if (jobj.optInt("status") == 1) {
                    ToastUtils.showLong("办理成功");
                    onRefresh();
                }
            } else if (HOST_DOCUMENT_NEXT.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_NEXT");
                // Success closes the hosting activity; other statuses do nothing in this branch.
                if (jobj.optInt("status") == 1) {
                    ToastUtils.showLong("办理成功");
                    getActivity().finish();
                }
            } else if (HOST_DOCUMENT_GETFALLBACKOPTIONS.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_GETFALLBACKOPTIONS");
                if (jobj.optInt("status") == 1) {
                    JSONObject data = jobj.optJSONObject("data");
                    // notAllow is compared ignoring case; beforeStep and allHistoryStep are
                    // compared exactly.
                    if (data.has("fallbackSet") && data.optString("fallbackSet") != null) {
                        fallbackSet = data.optString("fallbackSet");

                        // “notAllow”（不允许退回）, “beforeStep”（退回到上一步骤）, “allHistoryStep”（退回到任意历史步骤）
                        if (fallbackSet.equalsIgnoreCase("notAllow")) {
                            ToastUtils.showLong("当前活动不允许退回");
                        } else if (fallbackSet.equals("beforeStep")) {
                            // Both cases take the options of this reply. Values other than the
                            // three listed do nothing.
                            fallbackOptions = data.optJSONArray("fallbackOptions");
                            showHistorySteps();
                        } else if (fallbackSet.equals("allHistoryStep")) {
                            fallbackOptions = data.optJSONArray("fallbackOptions");
                            showHistorySteps();
                        }
                    } else {
                        ToastUtils.showLong("当前活动未设置回退类型");
                    }
                }
            } else if (HOST_DOCUMENT_PROCESSFALLBACK.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_PROCESSFALLBACK");
                if (jobj.optInt("status") == 1) {
                    ToastUtils.showLong("办理成功");
                    getActivity().finish();
                } else {
                    ToastUtils.showLong(jobj.optString("desc"));
                }
            } else if (HOST_DOCUMENT_FINISH.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_FINISH");
                if (jobj.optInt("status") == 1) {
                    ToastUtils.showLong("办理完毕");
                    getActivity().finish();
                }
            } else if (HOST_DOCUMENT_COMPLETE.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_COMPLETE");
                if (jobj.optInt("status") == 1) {
                    ToastUtils.showLong("办结成功");
                    getActivity().finish();
                }
            } else if (HOST_DOCUMENT_READ.equals(url)) {
                CloudOALog.v("HOST_DOCUMENT_READ");
                if (jobj.optInt("status") == 1) {
                    ToastUtils.showLong("阅件成功");
                    getActivity().finish();
                }
            } else if (HOST_NEXT_STEPS.equals(url)) {
                CloudOALog.v("HOST_NEXT_STEP");
                // A fresh dialog is set up on every reply before parsing, so radio buttons from an
                // earlier round are not carried over. If the reply has no activities, the method
                // returns and the dialog is never shown.
                setupNextStepDialog();

                DocumentDealNextActivities reply = gson.fromJson("" + jobj, DocumentDealNextActivities.class);

                if (reply == null || reply.getData() == null || reply.getData().isEmpty()) {
                    return;
                }
                nextActivities = reply.getData();

                boolean isDefaultSet = false;

                // Each activity gets a radio button whose listener reconfigures the rest of the
                // dialog when it is checked. The listener is attached before any default check, so
                // that check runs it too.
                for (final DocumentDealNextActivities.DataEntity dataEntity : nextActivities) {

                    RadioButton radioButton = new RadioButton(getActivity());
                    radioButton.setText(dataEntity.getName());
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    nextSteps.addView(radioButton, lp);
                    CloudOALog.v(" default elementId = " + elementId + ", current elementId = " + dataEntity.getElementId());
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            CloudOALog.v("buttonView =  " + buttonView + ", isChecked = " + isChecked);
                            // A non-end activity becomes the selection: nextActivity and elementId
                            // switch to it, and the approve, handler, agency, SMS and date
                            // sections are shown or hidden to match its flags.
                            if (isChecked && !dataEntity.isIsEndActivity()) {

                                nextActivity = dataEntity;

                                elementId = nextActivity.getElementId();

                                // 清空数据
                                SelectorFragment.clearAllStatic();

                                // The approve section shows only the modes listed in
                                // transactScope. Each visible mode's listener writes its name into
                                // this entity's defaultTransact, which postRun later sends as
                                // transactType.
                                if (dataEntity.isHasTransact() && !dataEntity.isIsEndActivity()) {
                                    group1ApproveOptions.setVisibility(View.VISIBLE);
                                    //可用被选组件包含 “single”, “serial”, “parallel”

                                    if (!dataEntity.getTransactScope().contains("single")) {
                                        singleApprove.setVisibility(View.GONE);
                                    } else {
                                        singleApprove.setVisibility(View.VISIBLE);
                                        singleApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    //“default”（默认）, “single”（单转）, “serial”（串行）, “parallel”（并行）
                                                    dataEntity.setDefaultTransact("single");
                                                }
                                            }
                                        });
                                    }

                                    if (!dataEntity.getTransactScope().contains("serial")) {
                                        serialApprove.setVisibility(View.GONE);
                                    } else {
                                        serialApprove.setVisibility(View.VISIBLE);
                                        serialApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    //“default”（默认）, “single”（单转）, “serial”（串行）, “parallel”（并行）
                                                    dataEntity.setDefaultTransact("serial");
                                                }
                                            }
                                        });
                                    }

                                    if (!dataEntity.getTransactScope().contains("parallel")) {
                                        parallelApprove.setVisibility(View.GONE);
                                    } else {
                                        parallelApprove.setVisibility(View.VISIBLE);
                                        parallelApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    //“default”（默认）, “single”（单转）, “serial”（串行）, “parallel”（并行）
                                                    dataEntity.setDefaultTransact("parallel");
                                                }
                                            }
                                        });
                                    }

                                    //“default”（默认）, “single”（单转）, “serial”（串行）, “parallel”（并行）
                                    switch (dataEntity.getDefaultTransact()) {

                                        // The entity's current defaultTransact preselects the
                                        // matching mode, and default leaves all of them unchecked.
                                        // Checking one here runs the listener above, which writes
                                        // the same value back.
                                        case "default":

                                            break;
                                        case "single":
                                            singleApprove.setChecked(true);
                                            break;
                                        case "serial":
                                            serialApprove.setChecked(true);
                                            break;
                                        case "parallel":
                                            parallelApprove.setChecked(true);
                                            break;
                                    }
                                } else {
                                    group1ApproveOptions.setVisibility(View.GONE);
                                }

                                // The widget type for the listed handlers is chosen once, from
                                // defaultTransact at the moment the activity is checked; changing
                                // the approve mode afterwards does not rebuild the list.
                                // usersGroup is emptied first so that switching activities does
                                // not stack lists.
                                if (dataEntity.getHandlePersons() != null && !dataEntity.getHandlePersons().isEmpty()) {
                                    usersGroup.removeAllViews();
                                    if (!dataEntity.getDefaultTransact().equals("single")) {
                                        // Check boxes are not RadioButtons, so the RadioGroup does
                                        // not make them exclusive and several handlers can be
                                        // picked. Each toggle adds or removes its entry in the
                                        // shared map under organId followed by unitId; for example
                                        // organ 12 and unit 3 give key 123.
                                        for (final DocumentDealNextActivities.DataEntity.PersonsEntity personsEntity : dataEntity.getHandlePersons()) {
                                            CheckBox checkBox = new CheckBox(getActivity());
                                            checkBox.setText(personsEntity.getPersonName());
                                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                    CloudOALog.v("isChecked = " + isChecked);
                                                    personsEntity.setIsChecked(isChecked);
                                                    if (isChecked) {
                                                        SelectorPersonListFragment.sChoosedUserMap.put(personsEntity.getOrganId() + personsEntity.getUnitId(), personsEntity.toSelectorPerson());
                                                    } else {
                                                        SelectorPersonListFragment.sChoosedUserMap.remove(personsEntity.getOrganId() + personsEntity.getUnitId());
                                                    }
                                                }
                                            });

                                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            usersGroup.addView(checkBox, lp);
                                        }
                                    } else {
                                        //single
                                        for (final DocumentDealNextActivities.DataEntity.PersonsEntity personsEntity : dataEntity.getHandlePersons()) {
                                            RadioButton radioButton = new RadioButton(getActivity());
                                            radioButton.setText(personsEntity.getPersonName());
                                            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                    // Checking a radio button clears the shared map
                                                    // first, so after the check the map holds only this
                                                    // handler.
                                                    if (isChecked) {

                                                        //清空储存的数据
                                                        SelectorPersonListFragment.sChoosedUserMap.clear();
                                                        SelectorPersonListFragment.sChoosedUserMap.put(personsEntity.getOrganId() + personsEntity.getUnitId(), personsEntity.toSelectorPerson());
                                                    } else {
                                                        SelectorPersonListFragment.sChoosedUserMap.remove(personsEntity.getUserId());
                                                    }
                                                }
                                            });

                                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            usersGroup.addView(radioButton, lp);
                                        }
                                    }

                                    group2HandlePersons.setVisibility(View.VISIBLE);

                                    usersSelected.setVisibility(View.GONE);
                                    usersGroup.setVisibility(View.VISIBLE);

                                } else {
                                    // With no listed handlers, a non-end activity shows the free
                                    // selection field instead, which opens the selector screens.
                                    if (dataEntity.isIsEndActivity()) {
                                        group2HandlePersons.setVisibility(View.GONE);
                                    } else {
                                        group2HandlePersons.setVisibility(View.VISIBLE);

                                        usersGroup.setVisibility(View.GONE);
                                        usersSelected.setVisibility(View.VISIBLE);
                                    }
                                }

                                // The agency box is reset on every selection, so a tick made for
                                // one activity never carries over to another.
                                canAgent.setChecked(false);
                                if (dataEntity.isIsEndActivity() || !dataEntity.isCanAgent()) {
                                    canAgent.setVisibility(View.GONE);
                                } else {
                                    canAgent.setVisibility(View.VISIBLE);
                                }

                                if (!dataEntity.isIsEndActivity()) {
                                    smsRemind.setVisibility(View.VISIBLE);
                                    smsRemind.setChecked(false);

                                } else {
                                    smsRemind.setVisibility(View.GONE);
                                }

                                if (!dataEntity.isIsEndActivity() && dataEntity.isIsLimit()) {
                                    group3LimitDate.setVisibility(View.VISIBLE);
                                } else {
                                    group3LimitDate.setVisibility(View.GONE);
                                }
                            } else if (isChecked && dataEntity.isIsEndActivity()) {
                                nextActivity = dataEntity;

                                elementId = nextActivity.getElementId();

                                group1ApproveOptions.setVisibility(View.GONE);
                                group2HandlePersons.setVisibility(View.GONE);

                                group3LimitDate.setVisibility(View.GONE);

                                smsRemind.setVisibility(View.GONE);
                                canAgent.setVisibility(View.GONE);
                            }
                        }
                    });

                    // The activity whose id equals elementId is checked first. Here elementId
                    // holds the current activity id set by prepareNextStep, unless an earlier
                    // dialog round changed it. The check fires the listener above, which sets
                    // nextActivity.
                    if (elementId.equals(dataEntity.getElementId())) {
                        CloudOALog.v("dataEntity.name " + dataEntity.getName());
                        radioButton.setChecked(true);
                        isDefaultSet = true;
                    }
                }

                // With no match, the first activity is checked. RadioGroup gives buttons added
                // without an id a generated one, so check can find it. Either way nextActivity is
                // set before the dialog appears, and prepareNext depends on that.
                if (!isDefaultSet) {
                    //默认选择第一项
                    nextSteps.check(nextSteps.getChildAt(0).getId());
                }

                showNextStepDialog();
            } else if (documentDetailAdapter.HOST_SEND_MAXDOCNUM.equals(url)) {

                // Each max-number reply writes its data, or 1 when data is missing, into the
                // docNum or docNo text view of the adapter's send or receive number row;
                // prepareData later reads that text.
                if (jobj != null) {
                    LinearLayout multiEdit = documentDetailAdapter.sendDocNumHolder.multiedit;
                    for (int j = 0; j < multiEdit.getChildCount(); j++) {
                        View view = multiEdit.getChildAt(j);

                        Object key = view.getTag();
                        CloudOALog.v("tag = " + view.getTag());

                        if (view instanceof TextView) {
                            if (key != null && key.equals("docNum")) {
                                ((TextView) view).setText("" + jobj.optInt("data", 1));
                            }
                        }

                    }
                }

            } else if (documentDetailAdapter.HOST_RECV_MAXDOCNUM.equals(url)) {
                if (jobj != null) {
                    LinearLayout multiEdit = documentDetailAdapter.recvDocNumHolder.multiedit;
                    for (int j = 0; j < multiEdit.getChildCount(); j++) {
                        View view = multiEdit.getChildAt(j);

                        Object key = view.getTag();
                        CloudOALog.v("tag = " + view.getTag());

                        if (view instanceof TextView) {
                            if (key != null && key.equals("docNo")) {
                                ((TextView) view).setText("" + jobj.optInt("data", 1));
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            CloudOALog.e("Exception");
            e.printStackTrace();
        }
    }

    /**
     * Builds the fall-back dialog from fallbackOptions. Each option becomes a radio button whose
     * tag is its activityInstId and whose text is its activityName. The group listener copies the
     * checked button's tag into activityInstId, and checking the first button right after the
     * listener is wired makes it the default.
     */
    private void showHistorySteps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogContainer = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_fallback, null);
        final EditText reason = (EditText) dialogContainer.findViewById(R.id.reason);
        final RadioGroup historySteps = (RadioGroup) dialogContainer.findViewById(R.id.historySteps);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < fallbackOptions.length(); i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setTag(fallbackOptions.optJSONObject(i).optString("activityInstId"));
            radioButton.setText(fallbackOptions.optJSONObject(i).optString("activityName"));
            historySteps.addView(radioButton, lp);
        }

        historySteps.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                activityInstId = (String) historySteps.findViewById(checkedId).getTag();
            }
        });
        historySteps.check(historySteps.getChildAt(0).getId());
        // The positive button gets no dialog listener here; its click handler is replaced after
        // show, so a failed check keeps the dialog open. getButton returns the button only once
        // the dialog has been shown.
        builder.setPositiveButton("确定", null);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(dialogContainer);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // 校验通过后才关闭对话框
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloudOALog.v("确定");

                // The reason must be 1 to 100 characters long after trimming, but postFallback
                // sends the untrimmed text. Example: two spaces, ok, two spaces passes with length
                // 2 and is sent with its spaces.
                if (reason.getText() == null || reason.getText().toString().trim().length() == 0) {
                    ToastUtils.showLong("退回原因不能为空");
                } else if (reason.getText().toString().trim().length() > 100) {
                    ToastUtils.showLong("退回原因不能超过100字");
                } else {
                    //退回上一步骤
                    postFallback(reason.getText().toString());
                    alertDialog.dismiss();
                }
            }
        });
    }

    String API_DOCUMENT_PROCESSFALLBACK = "/document/process/fallBack";
    String HOST_DOCUMENT_PROCESSFALLBACK = Global.HOST + API_DOCUMENT_PROCESSFALLBACK + "?etc=" + Util.getTimestamp();

    /**
     * moduleCode, taskId and recordId come from the hidden list and are empty if absent.
     */
    private void postFallback(String backReason) {
        CloudOALog.v("");

        String taskId = "";
        String moduleCode = "";
        String recordId = "";

        // 静态数据
        for (DocumentInquiryReceivedDetailItem.DataEntity.HiddenListEntity hiddenListEntity : data.getHiddenList()) {
            if (hiddenListEntity.getId().equals("taskId")) {
                taskId = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("moduleCode")) {
                moduleCode = hiddenListEntity.getData();
            } else if (hiddenListEntity.getId().equals("recordId")) {
                recordId = hiddenListEntity.getData();
            }
        }

        RequestParams params = new RequestParams();
        // actinstId is sent only when activityInstId is non-empty. It keeps the last checked step,
        // which can come from an earlier history dialog.
        if (activityInstId != null && activityInstId.length() > 0) {
            params.put("actinstId", activityInstId);
        }
        params.put("moduleCode", moduleCode);
        params.put("taskId", taskId);
        params.put("recordId", recordId);
        params.put("backReason", backReason);  //最多100字

        HOST_DOCUMENT_PROCESSFALLBACK = Global.HOST + API_DOCUMENT_PROCESSFALLBACK + "?etc=" + Util.getTimestamp();

        postRequest(HOST_DOCUMENT_PROCESSFALLBACK, params, HOST_DOCUMENT_PROCESSFALLBACK);
    }

    /**
     * Date dialog that opens on today's date and writes the picked date into the text view given
     * through setDateView. DatePicker counts months from 0, so one is added: year Y, month 0, day
     * 5 is written as Y-1-5, with no zero padding.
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
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            CloudOALog.v(year + "-" + (month + 1) + "-" + day);
            // If no target view was set, the picked date is only logged.
            if (date != null) {
                CloudOALog.v("date instance = " + date);
                date.setText(year + "-" + (month + 1) + "-" + day);
            }
        }
    }

    /**
     * Shows a picker that writes into the given view. The next-step dialog's time-limit field uses
     * it, and postRun sends that field's text as date.
     */
    public void showDatePickerDialog(TextView view) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setDateView(view);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Inflates the next-step layout and stores its views in the fields that the activity listeners
     * and postRun read. The positive button calls prepareNext, and both buttons close the dialog.
     */
    private void setupNextStepDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogContainer = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_next_step, null);

        nextSteps = (RadioGroup) dialogContainer.findViewById(R.id.next_steps_radio_group);
        group2HandlePersons = (LinearLayout) dialogContainer.findViewById(R.id.group2_handle_persons);
        usersGroup = (RadioGroup) dialogContainer.findViewById(R.id.users_radio_group);

        usersSelected = (EditText) dialogContainer.findViewById(R.id.users_area);
        usersSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selector writes back into this field through the static chooseUser.
                // Single-transact activities limit it to one pick. The inDepUser, dept and
                // crossDepUser participations set the organ mode, scope and cross-department
                // flags; other values keep the selector's own settings.
                SelectorPersonListFragment.chooseUser = usersSelected;

                SelectorFragment selectorFragment = new SelectorFragment();

                if (nextActivity != null) {

                    if (nextActivity.getDefaultTransact().equals("single")) {
                        selectorFragment.setIsMulti(false);
                    }

                    selectorFragment.setIsContainsExternal(false);
                    if (nextActivity.getParticipation().equals("inDepUser")) {
                        selectorFragment.setIsOrgan(false);
                        selectorFragment.setScope(0);

                    } else if (nextActivity.getParticipation().equals("dept")) {
                        selectorFragment.setIsOrgan(true);
                        selectorFragment.setScope(1);
                    } else if (nextActivity.getParticipation().equals("crossDepUser")) {
                        selectorFragment.setIsOrgan(false);
                        selectorFragment.setScope(0);
                        selectorFragment.setCrossDept(true);
                    }
                }

                selectorFragment.show(getChildFragmentManager(), "selectors");
                // The text is rebuilt right away from the map as it stands when the selector
                // opens, as names each followed by a comma and a space: A and B give A, B, with a
                // trailing separator.
                SelectorPersonListFragment.chooseUser.setText("");
                for (String key : SelectorPersonListFragment.sChoosedUserMap.keySet()) {
                    SelectorPersonListFragment.chooseUser.append(SelectorPersonListFragment.sChoosedUserMap.get(key).getName() + ", ");
                }
            }
        });
        smsRemind = (CheckBox) dialogContainer.findViewById(R.id.sendSms);
        canAgent = (CheckBox) dialogContainer.findViewById(R.id.canAgent);
        group1ApproveOptions = (LinearLayout) dialogContainer.findViewById(R.id.group1_approve_options);
        singleApprove = (RadioButton) dialogContainer.findViewById(R.id.single_approve);
        serialApprove = (RadioButton) dialogContainer.findViewById(R.id.serial_approve);
        parallelApprove = (RadioButton) dialogContainer.findViewById(R.id.parallel_approve);
        group3LimitDate = (LinearLayout) dialogContainer.findViewById(R.id.group3_limit_date);
        dateLimit = (EditText) group3LimitDate.findViewById(R.id.date);
        dateLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(dateLimit);
            }
        });

        builder.setView(dialogContainer);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloudOALog.v("确定 id = " + which);

                prepareNext();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloudOALog.v("setNegativeButton 取消");
            }
        });
        dialog = builder.create();
    }

    /**
     * Runs on the dialog's OK. nextActivity was set by the default check before the dialog was
     * shown.
     */
    private void prepareNext() {
        //下一步骤，结束活动则办结
        if (!nextActivity.isIsEndActivity()) {
            postRun();
        } else {
            postComplete();
        }
    }

    private void showNextStepDialog() {
        if (dialog == null) {
            setupNextStepDialog();
        }
        dialog.show();
    }

    /**
     * Returns false at the first tagged form view with an empty value, after a toast naming that
     * field's label. Untagged views and fields without a view holder are not checked. Radio groups
     * and spinners are tested on their mapped value, not their label; a radio group with nothing
     * checked counts as empty.
     */
    private boolean validateFormData() {

        if (documentDetailAdapter != null && documentDetailAdapter.getViewHolders() != null && documentDetailAdapter.getViewHolders().size() > 0) {
            // 动态表单数据
            SparseArray<DocumentDetailAdapter.ViewHolder> viewHolders = documentDetailAdapter.getViewHolders();
            for (int i = 0; i < data.getFieldList().size(); i++) {
                DocumentInquiryReceivedDetailItem.DataEntity.FieldListEntity fieldListEntity = data.getFieldList().get(i);
                if (fieldListEntity.getEditElement() == null || viewHolders.indexOfKey(i) < 0) {
                    continue;
                }
                LinearLayout multiEdit = viewHolders.get(i).multiedit;
                for (int j = 0; j < multiEdit.getChildCount(); j++) {
                    View view = multiEdit.getChildAt(j);

                    Object key = view.getTag();
                    CloudOALog.v("tag = " + view.getTag());

                    String valueKey = "";

                    String value = "";
                    if (view instanceof TextView) {
                        value = "" + ((TextView) view).getText();
                        valueKey = valueKey + ((TextView) view).getText();
                    } else if (view instanceof RadioGroup && ((RadioGroup) view).getCheckedRadioButtonId() != -1) {
                        value = "";
                        int selectedId = ((RadioGroup) view).getCheckedRadioButtonId();
                        valueKey = valueKey + ((RadioButton) view.findViewById(selectedId)).getText();

                        HashMap<String, String> valueMap = (HashMap<String, String>) view.getTag(R.id.VALUEMAP);
                        CloudOALog.v("valueMap = " + valueMap);

                        if (valueMap != null) {
                            value = valueMap.get(valueKey);
                        }
                    } else if (view instanceof Spinner) {
                        value = "";

                        valueKey = valueKey + ((Spinner) view).getSelectedItem().toString();

                        HashMap<String, String> valueMap = (HashMap<String, String>) view.getTag(R.id.VALUEMAP);
                        CloudOALog.v("valueMap = " + valueMap);

                        if (valueMap != null) {
                            value = valueMap.get(valueKey);
                        }
                    }

                    CloudOALog.v("key = " + key + ", valueKey = " + valueKey + ", value = " + value);

                    if (key != null) {
                        // This isEmpty is also true for null, so a label with no entry in its
                        // value map fails too. Example: spinner label B missing from its map gives
                        // null, and the toast shows the field's label followed by 不合法.
                        if (TextUtils.isEmpty(value)) {
                            ToastUtils.showShort(fieldListEntity.getLabel() + "不合法");
                            return false;
                        }

                        if ("organGenerationWordId".equals(key)) {

                        } else if ("docYear".equals(key)) {

                        } else if ("docNum".equals(key)) {

                        } else if ("docTypeId".equals(key)) {

                        } else if ("recYear".equals(key)) {

                        } else if ("docNo".equals(key)) {

                        }
                    }

                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared handler selection so it does not carry over into the next document
        // screen.
        SelectorPersonListFragment.sChoosedUserMap.clear();
    }
}

/*
 * Compose screen that posts a titled message to chosen receivers with uploaded attachments.
 * Camera, gallery and file-chooser picks all end in uploadFiles, which sends one multipart upload.
 * Its reply, handled in parseJson, adds entries to attachments and lists their names in
 * chooseFile. sendFile serializes the receivers from SelectorPersonListFragment's static
 * sChoosedUserMap and the gathered attachments into JSON array strings and posts them. Both
 * requests use their URL as the tag, so parseJson tells the replies apart by comparing the URL.
 * The static receiver map is shared with the selector screens and is cleared after a successful
 * send.
 */
package cn.brilelix.goa.filedp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseActivity;
import cn.brilelix.goa.common.PictureProcess;
import cn.brilelix.goa.contacts.SelectorFragment;
import cn.brilelix.goa.contacts.SelectorPersonListFragment;
import cn.brilelix.goa.model.FileUploadReponse;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.Util;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_send_file)
public class SendFileActivity extends BaseActivity implements OnPicturePickListener,PopupMenu.OnMenuItemClickListener {
    @ViewById
    TextView content;
    @ViewById
    TextView mailTitle;
    @ViewById
    TextView chooseFile;
    @Extra
    int id1;
    /**
     * Created in onCreate. It must exist before takePics, choosePics or onActivityResult run,
     * since each calls it.
     */
    PictureProcess mPictureProcess;
    /**
     * Grows by one entry per uploaded file, on each successful upload reply. Nothing in this class
     * removes entries, so every upload made on this screen is sent with the message.
     */
    List<FileUploadReponse.DataEntity> attachments = new ArrayList<FileUploadReponse.DataEntity>();
    /**
     * Marks results from the file chooser so onActivityResult can route every other request code
     * to PictureProcess.
     */
    public static final int REQUEST_CODE = 5733;
    /**
     * Built once per instance with a timestamp. parseJson matches a reply by comparing against
     * this exact string, so it must stay unchanged between posting and reply.
     */
    String SEND_FILE_REQUEST_URL = Global.HOST + "?etc=" + Util.getTimestamp();
    String UPLOAD_FILE_REQUEST_URL = Global.HOST + "/uploadAttachment?etc=" + Util.getTimestamp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPictureProcess = new PictureProcess(this);
    }

    @Click(R.id.sendFile)
    void sendFile() {
        Global.hideSoftInput(this);
        showProgressBar(true);
        // A null text becomes an empty string, so the title and detail parameters are never null.
        String title = mailTitle.getText() != null ? mailTitle.getText().toString() : "";
        String contentText = content.getText() != null ? content.getText().toString() : "";
        StringBuilder receiversJson = new StringBuilder();
        receiversJson.append("[");
        if (SelectorPersonListFragment.sChoosedUserMap != null && !SelectorPersonListFragment.sChoosedUserMap.isEmpty()) {
            int i = 0;
            for (String uId : SelectorPersonListFragment.sChoosedUserMap.keySet()) {
                receiversJson.append(gson.toJson(SelectorPersonListFragment.sChoosedUserMap.get(uId).toDocumentUser()));
                // The pre-incremented counter is compared with the size, so no comma follows the
                // last entry. With three users, commas come after entries 1 and 2 only.
                if (++i < SelectorPersonListFragment.sChoosedUserMap.keySet().size()) {
                    receiversJson.append(",");
                }
            }
        }
        receiversJson.append("]");
        StringBuilder attachmentsJson = new StringBuilder();
        attachmentsJson.append("[");
        // Same array pattern for attachments. The entries are the objects parsed from upload
        // replies, serialized back as they were received.
        if(!attachments.isEmpty()){
            int i = 0;
            for(FileUploadReponse.DataEntity attach:attachments){
                attachmentsJson.append(gson.toJson(attach));
                if(++i < attachments.size()){
                    attachmentsJson.append(",");
                }
            }
        }
        attachmentsJson.append("]");

        RequestParams params = new RequestParams();
        params.put("action", "send_file");
        params.put("fileTitle", title);
        params.put("detailInfo", contentText);
        params.put("attachmentsStr", attachmentsJson.toString());
        params.put("receiversStr", receiversJson.toString());
        params.put("smsRemind", 0);//短信提醒
        params.put("recRange", 0);
        params.put("isExternalPlatform",0);
        // The URL doubles as the request tag that parseJson compares against.
        postRequest(SEND_FILE_REQUEST_URL, params, SEND_FILE_REQUEST_URL);
    }

    @Click(R.id.chooseFile)
    public void showChooseFileMenu(View v){
        // The popup is anchored to the tapped view, and this activity handles its item clicks in
        // onMenuItemClick.
        PopupMenu popup = new PopupMenu(SendFileActivity.this, v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.file_chooser_menu);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returns true for the three picker items it handles and false for any other id.
        switch(menuItem.getItemId()){
            case  R.id.takePics:
                 takePics();
                return true;
            case  R.id.choosePics:
                choosePics();
                return true;
            case  R.id.chooseFile:
                aChooseFile();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void parseJson(int code, JSONObject json, String url) {
        try {
            // The progress bar is hidden first, whichever request this reply belongs to.
            showProgressBar(false);
            if (SEND_FILE_REQUEST_URL.equals(url)) {
                // Status 1 means success. Any other value shows the server's desc, or a fixed
                // failure text when desc is empty.
                if (json.optInt("status") == 1) {
                    showMiddleToast("发送成功");
                    // Empties the shared receiver map so the next compose screen starts with no
                    // receivers.
                    SelectorPersonListFragment.sChoosedUserMap.clear();
                    finish();
                } else {
                    String msg = json.optString("desc");
                    showMiddleToast(msg == null || msg.isEmpty() ? "发送失败" : msg);
                }
            }else if(UPLOAD_FILE_REQUEST_URL.equals(url)){
                if (json.optInt("status") == 1) {
                    showMiddleToast("上传成功");
                    // The whole reply is reparsed from its string form. Every returned entry is
                    // kept for sendFile and its file name is appended to chooseFile on its own
                    // line.
                    FileUploadReponse reponse = gson.fromJson(json+"", FileUploadReponse.class);
                    attachments.addAll(reponse.getData());
                    for(FileUploadReponse.DataEntity entity:reponse.getData()){
                        chooseFile.append(entity.getFileName() + "\n");
                    }
                } else {
                    String msg = json.optString("desc");
                    showMiddleToast(msg == null || msg.isEmpty() ? "上传失败" : msg);
                }
            }
        } catch (Exception e) {
            // Any exception while handling a reply is only printed; the progress bar is already
            // hidden by this point.
            e.printStackTrace();
        }
    }

    @Click(R.id.selectReceiver)
    void selectReceiver() {
        // Publishes the receiver TextView through a static field so the selector can reach it. The
        // loop below runs right after show() is called, before anything is picked in the dialog,
        // so it lists the users already in the map, each followed by ", ".
        SelectorPersonListFragment.chooseUser = (TextView)findViewById(R.id.selectReceiver);
            showSelectorFragment();
            if(SelectorPersonListFragment.chooseUser != null) {
                SelectorPersonListFragment.chooseUser.setText("");
                for (Object key : SelectorPersonListFragment.sChoosedUserMap.keySet()) {
                    SelectorPersonListFragment.chooseUser.append(SelectorPersonListFragment.sChoosedUserMap.get(key).getName() + ", ");
                }
            }
    }

    private void showSelectorFragment(){
        new SelectorFragment().show(getSupportFragmentManager(), "selectors");
    }

    void takePics(){
        // Camera, one picture, no cropping. The picked paths come back through onSuccess.
        mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
        mPictureProcess.setClip(false);
        mPictureProcess.setMaxPictureCount(1);
        mPictureProcess.execute(this);
    }

    void choosePics(){
        // Gallery, up to five pictures, no cropping. The paths likewise arrive in onSuccess.
        mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
        mPictureProcess.setClip(false);
        mPictureProcess.setMaxPictureCount(5);
        mPictureProcess.execute(this);
    }

    void aChooseFile() {
        // The result comes back to onActivityResult under REQUEST_CODE. When no app can handle the
        // intent, the tap does nothing.
        Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), "选择文件");
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            // no activity can pick a file; ignore
        }
    }

    /**
     * All paths go in one multipart request under the single field "Filedata". Any exception (a
     * path that is null, say) is logged and the upload is dropped with a failure message.
     */
    void uploadFiles(List<String> pics){
        try {
            showProgressBar(true);
            RequestParams params = new RequestParams();
            // Each path goes to the slot given by its position in the list, so ["a","b"] gives
            // files[0]=a and files[1]=b.
            File[] files = new File[pics.size()];
            for (String p : pics) {
                files[pics.indexOf(p)] = new File(p);
            }
            // All files are sent under one field name in a single request.
            params.put("Filedata", files);
            params.setHttpEntityIsRepeatable(true);
            // Turning the JSON streamer off makes the parameters go out as a multipart form, which
            // the file array needs.
            params.setUseJsonStreamer(false);
            postRequest(UPLOAD_FILE_REQUEST_URL, params, UPLOAD_FILE_REQUEST_URL);
        } catch (Exception e) {
            e.printStackTrace();
            showProgressBar(false);
            showMiddleToast("上传失败");
        }
    }
    @Override
    public void onSuccess(List<String> pics) {
        // Each picked path is logged, then all of them are uploaded together.
        for (String p : pics) {
            CloudOALog.e("pic = " + p);
        }
        uploadFiles(pics);
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every other request code belongs to the camera or gallery flow and is handed to
        // PictureProcess.
        if(requestCode != REQUEST_CODE){
            mPictureProcess.onProcessResult(requestCode, resultCode, data);
        }else {
            // A cancelled pick or one with no data is ignored without a message.
            if (resultCode == Activity.RESULT_OK && data!=null) {
                // Get the Uri of the selected file
                Uri uri = data.getData();
                CloudOALog.d("Uri = " + uri.toString());
                try {
                    // The content Uri is turned into a file path. It is wrapped in a one-item list
                    // so it goes through the same upload path as pictures, and any failure is only
                    // logged.
                    String path = FileUtils.getPath(this, uri);
                    CloudOALog.d("path " + path);
                    List<String> files = new ArrayList<String>();
                    files.add(path);
                    uploadFiles(files);
                } catch (Exception e) {
                    CloudOALog.e("File select error", e);
                }
            }
        }
    }
}

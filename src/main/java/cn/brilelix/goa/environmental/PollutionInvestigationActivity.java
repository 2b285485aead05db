/*
 * Edits one pollution investigation record or creates one, in one of three modes set by the typeId
 * extra. With -1 it starts a new record and fetches the organisation list. With 1 it locks the
 * descriptive fields and shows the status picker and spot pictures. Any other value loads an
 * existing record for editing. Every server call goes through postRequest with its URL as the tag,
 * and parseJson uses that tag to route each reply into fields. Attachments come from the camera,
 * the gallery or a file chooser and pass through uploadFiles; the returned entries are appended to
 * one of two lists whose ids sendFile joins into the save request.
 */
package cn.brilelix.goa.environmental;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseActivity;
import cn.brilelix.goa.common.PictureProcess;
import cn.brilelix.goa.model.Enterprises;
import cn.brilelix.goa.model.PollutionDetail;
import cn.brilelix.goa.model.PollutionInvestigateItem;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.Util;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_pollution_edit)
public class PollutionInvestigationActivity extends BaseActivity implements OnPicturePickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Request code that marks the file chooser result in onActivityResult; any other code is
     * passed to mPictureProcess.
     */
    public static final int REQUEST_CODE = 5733;
    /**
     * Server id of the chosen organisation. It is set from a loaded record or by selectOrgan, and
     * sent as infoId on save; it stays 0 if neither ran.
     */
    int infoId;
    /**
     * Entries for the record's main files, whether uploaded or loaded; their names show in
     * chooseFile and their ids are sent as fileIds.
     */
    List<PollutionInvestigateItem.DataBean> pollutionPics = new ArrayList<>();
    /**
     * Entries for the spot pictures; they show in spotPics and are sent as resultfileIds only when
     * typeId is 1.
     */
    List<PollutionInvestigateItem.DataBean> resultPics = new ArrayList<>();
    List<PollutionDetail.DataBean.OrganNameOptionsBean> organNameOptionsBeanList = new ArrayList<>();
    /**
     * Record filled by the loadData reply; it stays null for a new record, which is why sendFile
     * checks typeId before touching it.
     */
    PollutionDetail.DataBean datas;
    /**
     * The timestamp is taken once when the activity is built, so each URL string stays fixed for
     * the activity's life and can also serve as the tag that parseJson compares against.
     */
    String SEND_FILE_REQUEST_URL = Global.HOST + "/pollution/save?etc=" + Util.getTimestamp();
    String UPLOAD_FILE_REQUEST_URL = Global.HOST + "/fileUpload/uploadFile?etc=" + Util.getTimestamp();
    String GET_ORGAN_DATA = Global.HOST + "/pollution/getEnterprisrInfoList?etc=" + Util.getTimestamp();
    PictureProcess mPictureProcess;
    @ViewById
    EditText organName, address, director, mobile, category, product, location, chooseFile, status, spotPics;
    @ViewById
    TextView address_label, director_label, mobile_label, location_label, category_label, product_label, spotPicsLabel;
    @Extra
    int id, typeId;
    @ViewById
    LinearLayout status_cell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any click can reach takePics or choosePics.
        mPictureProcess = new PictureProcess(this);
    }


    /**
     * Runs once the views are bound, so the typeId branches below can toggle them; -1 fetches
     * organisations and every other value fetches the record by id.
     */
    @AfterViews
    void init() {
        CloudOALog.d("typeId = " + typeId);
        // Mode 1 makes the record's details read-only, leaving only status and spot pictures
        // editable.
        if (typeId == 1) {
            organName.setEnabled(false);
            address.setEnabled(false);
            director.setEnabled(false);
            mobile.setEnabled(false);
            location.setEnabled(false);
            chooseFile.setEnabled(false);
            category.setEnabled(false);
            product.setEnabled(false);
            spotPicsLabel.setVisibility(View.VISIBLE);
            spotPics.setVisibility(View.VISIBLE);
            status_cell.setVisibility(View.VISIBLE);
        }
        // Mode -1 is a new record, so only organisation and files are shown; the detail rows,
        // status and spot pictures are hidden.
        if (typeId == -1) {
            address_label.setVisibility(View.GONE);
            director_label.setVisibility(View.GONE);
            mobile_label.setVisibility(View.GONE);
            location_label.setVisibility(View.GONE);
            category_label.setVisibility(View.GONE);
            product_label.setVisibility(View.GONE);

            address.setVisibility(View.GONE);
            director.setVisibility(View.GONE);
            mobile.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
            category.setVisibility(View.GONE);
            product.setVisibility(View.GONE);
            spotPicsLabel.setVisibility(View.GONE);
            spotPics.setVisibility(View.GONE);
            status_cell.setVisibility(View.GONE);
            loadOrganData();
        } else loadData();
    }


    @Click(R.id.status)
    void changeStatus(View view) {
        // Menu titles are the display values of sStatusMap; sendFile later maps the picked text
        // back to its key.
        PopupMenu popup = new PopupMenu(this, view);
        for (Object value : PollutionListFragment.sStatusMap.values()) {
            popup.getMenu().add("" + value);
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            status.setText(menuItem.getTitle());
            return true;
        });
        popup.show();
    }

    @Click(R.id.organName)
    void selectOrgan(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (PollutionDetail.DataBean.OrganNameOptionsBean option : organNameOptionsBeanList) {
            popup.getMenu().add(option.getOrganName());
        }
        popup.setOnMenuItemClickListener(menuItem -> {
            organName.setText(menuItem.getTitle());
            // The chosen name is matched case-insensitively against the options to pick up its
            // infoId. If two options share a name the last one wins, and with no match infoId
            // keeps its previous value.
            for (PollutionDetail.DataBean.OrganNameOptionsBean option : organNameOptionsBeanList)
                if (organName.getText().toString().equalsIgnoreCase(option.getOrganName()))
                    infoId = option.getInfoId();
            return true;
        });
        popup.show();
    }

    @Click(R.id.send)
    void sendFile() {
        // A record that has not loaded (yet) has nothing to send back.
        if (typeId != -1 && datas == null) return;
        Global.hideSoftInput(this);
        // The bar is hidden again in parseJson when the reply arrives.
        showProgressBar(true);
        // Joins file ids with commas and no trailing comma: ids 12, 15 and 20 give "12,15,20", and
        // an empty list gives "".
        StringBuilder fileIds = new StringBuilder("");
        if (!pollutionPics.isEmpty()) {
            int i = 0;
            for (PollutionInvestigateItem.DataBean file : pollutionPics) {
                fileIds.append(file.getFileId());
                if (++i < pollutionPics.size())
                    fileIds.append(",");
            }
        }
        StringBuilder resultfileIds = new StringBuilder("");
        if (!resultPics.isEmpty()) {
            int j = 0;
            for (PollutionInvestigateItem.DataBean file : resultPics) {
                resultfileIds.append(file.getFileId());
                if (++j < resultPics.size())
                    resultfileIds.append(",");
            }
        }

        RequestParams params = new RequestParams();
        // A new record (typeId -1) has no server id yet, so only existing records send one.
        if (typeId != -1)
            params.put("id", datas.getId());
        params.put("infoId", infoId);
        params.put("fileIds", fileIds.toString());
        if (typeId == 1)
            params.put("resultfileIds", resultfileIds.toString());
        params.put("address", address.getText().toString());
        params.put("director", director.getText().toString());
        params.put("phone", mobile.getText().toString());
        params.put("position", location.getText().toString());
        // The status text on screen is mapped back to its sStatusMap key and stored on datas
        // before sending; if no value matches, datas keeps the status it was loaded with.
        if (typeId == 1) {
            for (String key : PollutionListFragment.sStatusMap.keySet())
                if (PollutionListFragment.sStatusMap.get(key).equalsIgnoreCase("" + status.getText()))
                    datas.setStatus(key);
            params.put("status", datas.getStatus());
        }
        params.put("mainProducts", product.getText().toString());
        // The URL is passed as its own tag, so the reply lands in the SEND_FILE_REQUEST_URL branch
        // of parseJson.
        postRequest(SEND_FILE_REQUEST_URL, params, SEND_FILE_REQUEST_URL);
    }

    @Click(R.id.chooseFile)
    public void showChooseFileMenu(View view) {
        showChooseFilesMenu(view);
    }

    @Click(R.id.spotPics)
    public void showChooseSpotsMenu(final View view) {
        showChooseFilesMenu(view);
    }

    /**
     * Both attachment fields share one menu. The field that was clicked does not decide where the
     * upload goes; parseJson picks the list by typeId alone.
     */
    public void showChooseFilesMenu(final View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.file_chooser_menu);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.takePics:
                takePics();
                return true;
            case R.id.choosePics:
                choosePics();
                return true;
            case R.id.chooseFile:
                aChooseFile();
                return true;
            default:
                return false;
        }
    }

    /**
     * HOST_DATA is rebuilt with a fresh timestamp on each call and used as both URL and tag, so
     * parseJson matches only the reply to the latest loadData.
     */
    public void loadData() {
        RequestParams params = new RequestParams();
        params.put("id", id);
        HOST_DATA = Global.HOST + "/pollution/getPollutionInvestigate?etc=" + Util.getTimestamp();
        postRequest(HOST_DATA, params, HOST_DATA);
    }

    /**
     * Sends no parameters; the reply fills organNameOptionsBeanList, which selectOrgan offers as
     * choices.
     */
    public void loadOrganData() {
        RequestParams params = new RequestParams();
        postRequest(GET_ORGAN_DATA, params, GET_ORGAN_DATA);
    }

    /**
     * One callback serves all requests. url is the tag given to postRequest, so each
     * branch compares against that same string. The progress bar is hidden for every reply.
     * Exceptions are printed and swallowed, which leaves the screen as it was.
     */
    @Override
    public void parseJson(int code, final JSONObject result, String url) {
        try {
            showProgressBar(false);
            // This check is a separate if, not part of the chain below, so an organisation reply
            // is then also tested against the other tags.
            if (GET_ORGAN_DATA.equals(url)) {
                // A status of 1 means success. Any other value, or a missing one (optInt gives 0),
                // shows the server's desc or a default message.
                if (result.optInt("status") == 1) {
                    Enterprises enterprises = gson.fromJson("" + result, Enterprises.class);
                    organNameOptionsBeanList = enterprises.getData();
                } else {
                    String desc = result.optString("desc", null);
                    showMiddleToast(desc == null ? "数据加载失败" : desc);
                }
            }
            if (SEND_FILE_REQUEST_URL.equals(url)) {
                if (result.optInt("status") == 1) {
                    showMiddleToast("发送成功");
                    // A successful save closes the screen.
                    finish();
                } else {
                    String desc = result.optString("desc", null);
                    showMiddleToast(desc == null ? "发送失败" : desc);
                }
            } else if (UPLOAD_FILE_REQUEST_URL.equals(url)) {
                if (result.optInt("status") == 1) {
                    showMiddleToast("上传成功");
                    PollutionInvestigateItem item = gson.fromJson("" + result, PollutionInvestigateItem.class);
                    // Uploads in mode 1 are spot pictures; in every other mode they go to the main
                    // file list. New entries are appended after any already loaded.
                    if (typeId == 1)
                        resultPics.addAll(item.getData());
                    else
                        pollutionPics.addAll(item.getData());
                    refreshPics();
                } else {
                    String desc = result.optString("desc", null);
                    showMiddleToast(desc == null ? "上传失败" : desc);
                }
            } else if (HOST_DATA.equals(url)) {
                if (result.optInt("status") == 1) {
                    PollutionDetail detail = gson.fromJson("" + result, PollutionDetail.class);
                    datas = detail.getData();
                    organName.setText(datas.getOrganName());
                    // A loaded record brings its own organisation choices, which replace any list
                    // fetched before.
                    organNameOptionsBeanList = datas.getOrganNameOptions();
                    infoId = datas.getInfoId();
                    address.setText(datas.getAddress());
                    director.setText(datas.getDirector());
                    mobile.setText(datas.getPhone());
                    location.setText(datas.getPosition());
                    status.setText(datas.getStatusValue());

                    category.setText(datas.getIndustryType());
                    product.setText(datas.getMainProducts());

                    // The loaded file lists seed the two attachment lists that sendFile later
                    // joins.
                    pollutionPics.addAll(datas.getFileList());
                    resultPics.addAll(datas.getResultFileList());

                    refreshPics();
                } else {
                    String desc = result.optString("desc", null);
                    showMiddleToast(desc == null ? "数据加载失败" : desc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites both attachment fields from their lists.
     */
    public void refreshPics() {
        refreshPics(spotPics, resultPics);
        refreshPics(chooseFile, pollutionPics);
    }

    /**
     * Joins file names with newlines, with none after the last: a.jpg and b.png give
     * "a.jpg\nb.png", and an empty list clears the field.
     */
    public void refreshPics(TextView textView, List<PollutionInvestigateItem.DataBean> data) {
        String pics = "";
        for (PollutionInvestigateItem.DataBean p : data) {
            pics += p.getFileName();
            if (data.indexOf(p) < data.size() - 1)
                pics += "\n";
        }
        CloudOALog.d(pics);
        textView.setText(pics);
    }


    void takePics() {
        // Takes one camera shot without cropping; the path comes back through onSuccess.
        mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
        mPictureProcess.setClip(false);
        mPictureProcess.setMaxPictureCount(1);
        mPictureProcess.execute(this);
    }

    void choosePics() {
        mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
        mPictureProcess.setClip(false);
        // Allows up to five gallery pictures at once, also delivered to onSuccess.
        mPictureProcess.setMaxPictureCount(5);
        mPictureProcess.execute(this);
    }

    void aChooseFile() {
        // Opens a system chooser for any content; the result returns to onActivityResult under
        // REQUEST_CODE. If no app can handle it, nothing happens.
        Intent target = FileUtils.createGetContentIntent();
        target = Intent.createChooser(target, "选择文件");
        try {
            startActivityForResult(target, REQUEST_CODE);
        } catch (android.content.ActivityNotFoundException ex) {
            // No activity can handle the chooser; ignore
        }
    }

    /**
     * Sends all paths as one Filedata array in a single request; the reply is handled in the
     * UPLOAD_FILE_REQUEST_URL branch of parseJson.
     */
    void uploadFiles(List<String> pictures) {
        try {
            showProgressBar(true);
            RequestParams params = new RequestParams();
            File[] files = new File[pictures.size()];
            for (String file : pictures)
                files[pictures.indexOf(file)] = new File(file);
            params.setHttpEntityIsRepeatable(true);
            params.setUseJsonStreamer(false);
            params.put("Filedata", files);
            params.put("caseType", "PollutionInvestigateEO");
            postRequest(UPLOAD_FILE_REQUEST_URL, params, UPLOAD_FILE_REQUEST_URL);
        } catch (Exception e) {
            showProgressBar(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(List<String> pictures) {
        for (String pic : pictures)
            CloudOALog.e("pic = " + pic);
        uploadFiles(pictures);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // FileUtils turns the content URI into a file path, which is uploaded as a
                        // one-item list; a failure is only logged.
                        Uri uri = data.getData();
                        CloudOALog.d("Uri = " + uri.toString());
                        try {
                            // Get the file path from the URI
                            final String path = FileUtils.getPath(this, uri);
                            CloudOALog.d("path " + path);
                            List<String> aFile = new ArrayList<>();
                            aFile.add(path);
                            uploadFiles(aFile);
                        } catch (Exception e) {
                            CloudOALog.e("File select error", e);
                        }
                    }
                }
                break;
            default:
                // Camera and gallery results use other request codes and are passed to
                // mPictureProcess, which ends in onSuccess or onError.
                mPictureProcess.onProcessResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }
}

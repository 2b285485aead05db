/*
 * Shows the detail of one file: a header with title, recipients, sender, date and HTML body, and
 * the file's attachments as the list rows. id3 picks the mode. With 0 it loads a received file by
 * id1 and offers reply and forward; with any other value it loads a sent record by id2 and offers
 * forward only. Each request stores its timestamped URL in HOST_DATA, HOST_REPLY or
 * HOST_NOTICE_FORWARD, and parseJson compares the reply's url against these to tell which request
 * answered. Forwarding reads, then clears, the chosen users kept in the static
 * SelectorPersonListFragment.sChoosedUserMap.
 */
package cn.brilelix.goa.filedp;

import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.adpters.GeneralAttachesAdapter;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;
import cn.brilelix.goa.contacts.SelectorFragment;
import cn.brilelix.goa.contacts.SelectorPersonListFragment;
import cn.brilelix.goa.model.AttachesEntity;
import cn.brilelix.goa.model.FileDpInboxItemDetail;
import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.ToastUtils;
import cn.brilelix.goa.utils.Util;

import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.json.JSONObject;

@EFragment
public class InboxDetailFragment extends RefreshBaseListFragment {

    @FragmentArg
    int id1;
    @FragmentArg
    int id2;
    @FragmentArg
    int id3;
    /**
     * Both start as timestamped URLs, so parseJson can compare against them before any reply or
     * forward is sent; each send replaces its own.
     */
    String HOST_NOTICE_FORWARD = Global.HOST + "?etc=" + Util.getTimestamp();
    String HOST_REPLY = Global.HOST + "?etc=" + Util.getTimestamp();
    private LinearLayout header;
    FileDpInboxItemDetail data;
    Menu actionMenu;

    @AfterViews
    void init() {
        setHasOptionsMenu(true);

        header = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recfile_detail_header, null);
        // The header is added once, before any adapter is set, and stays for the fragment's life;
        // refreshHeader only rewrites its text.
        getListView().addHeaderView(header);

        initRefreshLayout();
        initProgressContainer();
        loadData();
    }

    /**
     * isLoading is left as it is here, so a refresh that arrives while a load is pending is turned
     * away by loadData.
     */
    @Override
    public void onRefresh() {
        isRefreshing = true;
        loadData();
    }

    private void clearData() {
        isRefreshing = false;
        if (data != null) data = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Received files (id3 0) get the menu that includes reply; sent records get the
        // forward-only menu.
        if (id3 == 0) {
            inflater.inflate(R.menu.menu_forward_reply_pop, menu);
        } else {
            inflater.inflate(R.menu.menu_forward_pop, menu);
        }
        actionMenu = menu;
    }

    private void postForward() {
        // Builds a JSON array of the chosen users. With three users the counter reaches 1 and 2,
        // both below the size, and adds a comma each time, then reaches 3 and adds none, giving
        // [a,b,c]. A null or empty map gives [].
        StringBuilder sb = new StringBuilder("[");
        if (SelectorPersonListFragment.sChoosedUserMap != null && !SelectorPersonListFragment.sChoosedUserMap.isEmpty()) {
            int i = 0;
            for (String key : SelectorPersonListFragment.sChoosedUserMap.keySet()) {
                sb.append(gson.toJson(SelectorPersonListFragment.sChoosedUserMap.get(key).toDocumentUser()));
                i++;
                if (i < SelectorPersonListFragment.sChoosedUserMap.keySet().size()) sb.append(",");
            }
        }
        sb.append("]");

        RequestParams params = new RequestParams();
        params.put("pageSize", "10");
        params.put("action", "forwardFile");
        // Forwarding sends id2 as sendId in both modes.
        params.put("sendId", id2);
        params.put("receivers", sb.toString());
        HOST_NOTICE_FORWARD = Global.HOST + "?etc=" + Util.getTimestamp();
        postRequest(HOST_NOTICE_FORWARD, params, HOST_NOTICE_FORWARD);
        // Clearing after the post means the next forward starts with no one chosen.
        SelectorPersonListFragment.sChoosedUserMap.clear();
    }

    @OptionsItem(R.id.action_forward_file)
    void showForwardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("转发", (dialogInterface, i) -> postForward());
        // Cancelling also clears the selection, so it does not carry over into the next dialog.
        builder.setNegativeButton("放弃", (dialogInterface, i) -> SelectorPersonListFragment.sChoosedUserMap.clear());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_forward, null);
        builder.setView(v);

        // The dialog's text view is stored in the static field of SelectorPersonListFragment, then
        // filled with the names already chosen, each followed by a comma and a space.
        SelectorPersonListFragment.chooseUser = (TextView) v.findViewById(R.id.choosed);
        // Tapping the names opens the person selector as a child dialog.
        SelectorPersonListFragment.chooseUser.setOnClickListener(view -> showSelectorFragment());
        if (SelectorPersonListFragment.chooseUser != null) {
            SelectorPersonListFragment.chooseUser.setText("");
            for (Object key : SelectorPersonListFragment.sChoosedUserMap.keySet()) {
                SelectorPersonListFragment.chooseUser.append(SelectorPersonListFragment.sChoosedUserMap.get(key).getName() + ", ");
            }
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void postReply(String content) {
        RequestParams params = new RequestParams();

        params.put("action", "recReply");
        // A reply is tied to the received file's id1.
        params.put("recFileId", id1);
        params.put("replyContent", content);

        HOST_REPLY = Global.HOST + "?etc=" + Util.getTimestamp();
        postRequest(HOST_REPLY, params, HOST_REPLY);
    }

    @OptionsItem(R.id.action_reply)
    void showReplyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_reply, null);
        EditText reply = (EditText) v.findViewById(R.id.reply);
        builder.setView(v);

        builder.setPositiveButton("回复", (dialogInterface, i) -> {
            // The length is checked when the button is pressed: 401 characters or an empty field
            // shows a toast and sends nothing, while 1 to 400 characters posts the text.
            if (reply.length() > 400) {
                ToastUtils.showLong("回复内容不能超过400字");
            } else if (reply.length() <= 0) {
                ToastUtils.showLong("回复内容不能为空");
            } else {
                postReply(reply.getText().toString());
            }
        });
        builder.setNegativeButton("放弃", (dialogInterface, i) -> dialogInterface.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showSelectorFragment() {
        SelectorFragment f = new SelectorFragment();
        f.show(getChildFragmentManager(), "selectors");
    }


    private void refreshHeader(FileDpInboxItemDetail detail) {
        ((TextView) header.findViewById(R.id.title)).setText(detail.getFileTitle());
        ((TextView) header.findViewById(R.id.recPersonNames)).setText(detail.getRecPersonNames());
        ((TextView) header.findViewById(R.id.sendPersonName)).setText(detail.getCreatePersonName());
        ((TextView) header.findViewById(R.id.sendDate)).setText(detail.getSendDate());
        ((TextView) header.findViewById(R.id.detailInfo)).setText(detail.getDetailInfo() == null || detail.getDetailInfo().isEmpty() ? detail.getDetailInfo() : Html.fromHtml(detail.getDetailInfo()));
    }

    private void loadData() {
        CloudOALog.d("recFileId = " + id1);
        // Returns while a request is pending; parseJson clears isLoading on every reply it gets.
        if (isLoading) return;

        isLoading = true;
        showProgressContainer();

        RequestParams params = new RequestParams();
        // Received mode asks by recFileId and sent mode by sendId, matching the ids each menu
        // action later uses.
        if (id3 == 0) {
            params.put("action", "get_filedp_show");
            params.put("recFileId", String.valueOf(id1));
        } else {
            params.put("action", "get_send_filedp_show");
            params.put("sendId", String.valueOf(id2));
        }


        HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
        CloudOALog.d("HOST_DATA = " + HOST_DATA);
        networkImpl.loadData(HOST_DATA, params, HOST_DATA);
    }

    @Override
    public void parseJson(int status, JSONObject response, String url) {
        try {
            // These run for every reply, including replies to reply and forward posts, before the
            // url is compared.
            isLoading = false;
            setRefreshing(false);
            dismissProgressContainer();

            if (HOST_REPLY.equals(url)) {
                CloudOALog.d("HOST_NOTICE_FORWARD ->" + response);
                if (response.getInt("status") == 1) {
                    //成功
                    ToastUtils.showShort("回复成功!");
                } else {
                    String desc = response.optString("desc", null);
                    desc = desc == null ? "回复失败!" : desc;
                    ToastUtils.showShort(desc);
                }
            } else if (HOST_NOTICE_FORWARD.equals(url)) {
                CloudOALog.d("HOST_NOTICE_FORWARD ->" + response);
                if (response.getInt("status") == 1) {
                    //成功
                    ToastUtils.showShort("转发成功!");
                } else {
                    String desc = response.optString("desc", null);
                    desc = desc == null ? "转发失败!" : desc;
                    ToastUtils.showShort(desc);
                }
            } else if (url.equals(HOST_DATA)) {
                if (isRefreshing) clearData();
                // Status 1 means success. Any other status shows the server's desc, or a fixed
                // message when desc is absent.
                if (response.getInt("status") == 1) {
                    JSONObject json = response.getJSONObject("data");
                    // The data object is turned back into a string and parsed by gson into the
                    // detail model.
                    FileDpInboxItemDetail detail = gson.fromJson(json + "", FileDpInboxItemDetail.class);

                    data = detail;
                    // A new adapter is set on each load, so the attachment rows follow the latest
                    // detail.
                    setListAdapter(new GeneralAttachesAdapter<>(getActivity(), this, data.getAttachs()));

                    CloudOALog.v("title = " + detail.getFileTitle());
                    if (data.getAttachs() != null)
                        for (AttachesEntity attach : data.getAttachs())
                            CloudOALog.v("FileName:" + attach.getFileName());
                    refreshHeader(detail);
                } else {
                    String desc = response.optString("desc", null);
                    desc = desc == null ? "转发失败!" : desc;
                    ToastUtils.showShort(desc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

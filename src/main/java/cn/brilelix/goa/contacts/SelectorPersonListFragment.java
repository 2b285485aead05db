/*
 * Loads a contact list from the server using options read from the fragment's arguments. Each
 * entry is shown as "name（organ name）" in a single- or multiple-choice list, and the checked
 * entries are kept in the static map. onViewCreated sets the choice mode and sends the request.
 * parseJson builds the rows and restores each row's check from the map. onListItemClick updates
 * the map and rewrites the shared TextView. Because both fields are static, a choice outlives any
 * one instance of this fragment until something clears the map.
 */
package cn.brilelix.goa.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.common.network.BaseListFragment;
import cn.brilelix.goa.model.SelectorPersonItem;
import cn.brilelix.goa.utils.ToastUtils;
import cn.brilelix.goa.utils.Util;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The selector's list: the people (or organs) the server's organisation tree offers for the
 * selector's options, checked as they are chosen. The choice is shared through the statics: the
 * screens read sChoosedUserMap (keyed by id) and point chooseUser at the view that shows the
 * chosen names.
 */
public class SelectorPersonListFragment extends BaseListFragment {

    /**
     * LinkedHashMap keeps insertion order, so chooseUser lists names in the order they were
     * picked. Keying by id means checking the same entry again still leaves a single map entry.
     */
    public static Map<String, SelectorPersonItem.DataEntity> sChoosedUserMap = new LinkedHashMap<>();
    /**
     * May be null; onListItemClick writes to it only when it is set.
     */
    public static TextView chooseUser;

    /**
     * Holds rows in list order, so a clicked position indexes it directly. It stays empty until a
     * successful response replaces it.
     */
    private List<SelectorPersonItem.DataEntity> items = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The arguments must be present. A missing key reads as false or 0 through Bundle's
        // defaults, both here and in the request parameters below.
        getListView().setChoiceMode(args.getBoolean("isMulti") ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        RequestParams params = new RequestParams();
        params.put("action", "get_contacts");
        params.put("isOrgan", args.getBoolean("isOrgan"));
        params.put("scope", args.getInt("scope"));
        params.put("crossDept", args.getBoolean("crossDept"));
        params.put("isContainsExternal", args.getBoolean("isContainsExternal"));
        // The URL is kept in HOST_DATA and also passed as the request's tag.
        HOST_DATA = Global.HOST + "?etc=" + Util.getTimestamp();
        networkImpl.loadData(HOST_DATA, params, HOST_DATA);
    }

    @Override
    public void parseJson(int code, JSONObject json, String tag) {
        // Any status other than 1 shows desc and leaves the list and items as they were.
        if (json.optInt("status") != 1) {
            ToastUtils.showShort(json.optString("desc"));
            return;
        }
        items = gson.fromJson(json.toString(), SelectorPersonItem.class).getData();
        List<String> labels = new ArrayList<>();
        for (SelectorPersonItem.DataEntity item : items) {
            labels.add(item.getName() + "（" + item.getOrganName() + "）");
        }
        // Reads back the mode set in onViewCreated to pick the matching row layout.
        boolean multi = getListView().getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
        setListAdapter(new ArrayAdapter<>(getActivity(), multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, labels));
        // Restores checks after the new adapter is set. A row is checked only when its id is in
        // the shared map, so an entry chosen earlier (say id "7" in the third row) shows as
        // checked again.
        for (int i = 0; i < items.size(); i++) {
            getListView().setItemChecked(i, sChoosedUserMap.containsKey(items.get(i).getId()));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SelectorPersonItem.DataEntity item = items.get(position);
        // In single mode the map is emptied first, so at most one entry remains after this click.
        if (l.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            sChoosedUserMap.clear();
        }
        // The ListView has already toggled the row's check state before this callback runs, so
        // this reads the new state.
        if (l.isItemChecked(position)) {
            sChoosedUserMap.put(item.getId(), item);
        } else {
            sChoosedUserMap.remove(item.getId());
        }
        if (chooseUser != null) {
            // The text is rebuilt from scratch, and every name is followed by ", ", including the
            // last; for A then B the result is "A, B, ".
            chooseUser.setText("");
            for (SelectorPersonItem.DataEntity chosen : sChoosedUserMap.values()) {
                chooseUser.append(chosen.getName() + ", ");
            }
        }
    }
}

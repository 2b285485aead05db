/*
 * Adapter for attachment lists. Each row shows an item's file name. Tapping a row downloads the
 * item's path from the file server and opens it through the adapter's own NetworkImpl. Download
 * failures are reported to the owner's parseJson, with the download URL as the tag.
 */
package cn.brilelix.goa.common.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.brilelix.goa.Global;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.NetworkImpl;

import java.util.List;

/**
 * Lists attachments by file name; a tap downloads the file from Global.FILE_SERVER and opens it.
 */
public class GeneralAttachesAdapter<T extends GeneralAttachesAdapter.Attach> extends BaseAdapter {

    /** What an attachment row shows and fetches. */
    public interface Attach {
        String getFileName();

        String getFilePath();
    }

    private final Context context;
    private final NetworkImpl networkImpl;
    private final List<T> data;

    public GeneralAttachesAdapter(Context context, NetworkImpl.Callback owner, List<T> data) {
        this.context = context;
        // Replies go to the owner passed in, not to this adapter.
        this.networkImpl = new NetworkImpl(context, owner);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_attach, parent, false);
        }
        final T item = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(item.getFileName());
        // The listener is set on every bind, so a reused row downloads the item it now shows. For
        // example, a path "a/b.doc" becomes FILE_SERVER + "/a/b.doc".
        convertView.setOnClickListener(v -> networkImpl.downloadFile(Global.FILE_SERVER + "/" + item.getFilePath()));
        return convertView;
    }
}

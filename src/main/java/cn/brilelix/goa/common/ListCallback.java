package cn.brilelix.goa.common;

/** What a list row reports when it is tapped. */
public interface ListCallback {
    void onItemSelected(int position);
}

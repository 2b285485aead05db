package cn.brilelix.goa.contacts;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brilelix.goa.R;

/**
 * Picks people (or organs) from the server's organisation tree. The choice goes into
 * SelectorPersonListFragment.sChoosedUserMap and is written into SelectorPersonListFragment.chooseUser.
 * By default several people of every organ can be chosen; scope 0 keeps to the signed-in user's
 * own organ unless crossDept is set, and external organs are left out when isContainsExternal is
 * cleared.
 */
public class SelectorFragment extends DialogFragment {

    private boolean isMulti = true;
    private boolean isContainsExternal = true;
    private boolean isOrgan = false;
    private int scope = 1;
    private boolean crossDept = false;

    public void setIsMulti(boolean isMulti) {
        this.isMulti = isMulti;
    }

    public void setIsContainsExternal(boolean isContainsExternal) {
        this.isContainsExternal = isContainsExternal;
    }

    public void setIsOrgan(boolean isOrgan) {
        this.isOrgan = isOrgan;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setCrossDept(boolean crossDept) {
        this.crossDept = crossDept;
    }

    /** Forgets the chosen entries and the view they were written into. */
    public static void clearAllStatic() {
        SelectorPersonListFragment.sChoosedUserMap.clear();
        SelectorPersonListFragment.chooseUser = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selector, container, false);
        v.findViewById(R.id.selector_ok).setOnClickListener(view -> dismiss());
        if (getChildFragmentManager().findFragmentById(R.id.selector_list) == null) {
            Bundle args = new Bundle();
            args.putBoolean("isMulti", isMulti);
            args.putBoolean("isContainsExternal", isContainsExternal);
            args.putBoolean("isOrgan", isOrgan);
            args.putInt("scope", scope);
            args.putBoolean("crossDept", crossDept);
            SelectorPersonListFragment list = new SelectorPersonListFragment();
            list.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.selector_list, list).commit();
        }
        return v;
    }
}

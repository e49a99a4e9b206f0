/*
 * Fills a spinner with the names of the families whose isMyFamily flag is set, read from the
 * FamilyManager singleton when the view is created. The families list and the adapter's names are
 * built in the same loop. Spinner position i therefore maps to families.get(i), which getFamilyId
 * relies on.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加网关时选择已有的家庭：只列出自己创建的家庭
 */
public class SelectFamilyFragment extends Fragment {
    private Spinner spinnerFamily;
    private List<FamilyModel> families = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_family, container, false);
        spinnerFamily = (Spinner) root.findViewById(R.id.spinnerFamily);
        List<String> names = new ArrayList<>();
        // Cleared because onCreateView can run again on the same fragment, which would otherwise
        // duplicate entries.
        families.clear();
        for (FamilyModel family : FamilyManager.getFamilyManager().familyList) {
            if (family.isMyFamily) {
                families.add(family);
                names.add(family.name);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFamily.setAdapter(adapter);
        return root;
    }

    /**
     * 选中的家庭id，没有家庭时为-1
     */
    public int getFamilyId() {
        // Returns -1 before the view exists, when nothing is selected, or when no family
        // qualified. Example: with two own families and the second selected, the position is 1 and
        // the id of families.get(1) is returned.
        if (spinnerFamily == null || spinnerFamily.getSelectedItemPosition() < 0 || families.isEmpty())
            return -1;
        return families.get(spinnerFamily.getSelectedItemPosition()).id;
    }
}

/*
 * Holds one family-name field for the gateway setup activity; the host reads the trimmed name
 * through getFamilyName and reports validation problems with setError, as text or as a string
 * resource. onAttach stores the host as AddGatewayActivity, which initUI hands to Tools to filter
 * what can be typed.
 */
package com.SmartHome.zhongnan.view.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.Tools;
import com.SmartHome.zhongnan.view.Activity.AddGatewayActivity;

public class InputFamilyFragment extends Fragment {
    private AddGatewayActivity addGatewayActivity;
    private EditText etFamilyName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before onCreateView, so the host is set by the time initUI passes it to Tools; any
        // other host type throws here.
        addGatewayActivity = (AddGatewayActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_input_family, container,
                false);
        initUI(root);
        return root;
    }

    private void initUI(View root) {
        etFamilyName = (EditText) root.findViewById(R.id.etFamilyName);
        // 禁止输入特殊字符
        Tools tool=new Tools();
        tool.setEditTextInhibitInputSpeChat(addGatewayActivity, etFamilyName);
    }

    public String getFamilyName() {
        // Only valid after onCreateView has bound the field; leading and trailing spaces are
        // removed.
        return etFamilyName.getText().toString().trim();
    }
    public void setError(String error)
    {
        etFamilyName.setError(error);
    }
    public void setError(int resId)
    {
        // Needs the fragment to be attached, since the string is resolved through getActivity.
        String error = getActivity().getResources().getString(resId);
        setError(error);
    }
}

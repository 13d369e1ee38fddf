/*
 * Shows the account name and password given to signUpInfo, with a close button that finishes the
 * hosting activity. The values are static, so signUpInfo must run before the fragment is created;
 * otherwise the text shows null.
 */
package com.brivovex.sdk.union.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivovex.sdk.union.ui.res.UIManager;

/**
 * 注册成功的提示: 新账号与密码, 截图已保存到相册
 */
public class SignUpPromptFragment extends Fragment {
    private static String userName;
    private static String password;

    public static void signUpInfo(String username, String pwd) {
        userName = username;
        password = pwd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and ids are resolved by name at run time through UIManager, so they must exist
        // under these names in the app's resources.
        View view = inflater.inflate(UIManager.getLayout(getActivity(), "iyw_fragment_sign_up_prompt"), container, false);
        ((TextView) view.findViewById(UIManager.getID(getActivity(), "jh_sign_up_prompt_text")))
                .setText("账号：" + userName + "\n密码：" + password + "\n账号密码的截图已保存到相册，请妥善保管");
        // The debounced listener keeps a quick second tap from acting twice.
        view.findViewById(UIManager.getID(getActivity(), "jh_sign_up_prompt_btn_close")).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }
}

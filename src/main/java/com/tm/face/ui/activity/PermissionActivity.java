/*
 * Shows PermissionDialog on start. Agreeing requests READ_PHONE_STATE with request code 200.
 * Refusing shows an alert and does not close the screen. The permission answer, granted or denied,
 * dismisses the dialog and finishes with result 99.
 */
package com.tm.face.ui.activity;

import android.Manifest;

import androidx.appcompat.app.AlertDialog;

import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.ui.dialog.PermissionDialog;

/**
 * The privacy consent of the yyb channel: agreeing asks for READ_PHONE_STATE and, whatever the
 * answer, returns 99 to StartActivity.
 */
public class PermissionActivity extends BaseActivity {
    private PermissionDialog permissionDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_permission;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // The dialog reports its choice as a string; "submit" means the user agreed, and any other
        // value counts as a refusal.
        permissionDialog = new PermissionDialog(this, s -> {
            if (s.equals("submit")) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 200);
            } else {
                new AlertDialog.Builder(this).setMessage("抱歉，您在同意隐私政策与服务条款后方可继续使用本软件").setPositiveButton("确定", null).show();
            }
        });
        permissionDialog.show();
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionDialog.dismiss();
        setResult(99);
        finish();
    }
}

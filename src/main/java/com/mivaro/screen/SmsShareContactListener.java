/*
 * Handles the two-item dialog for choosing how to enter a recipient. Item 0 opens inputDialog with
 * its phone field emptied, and any other item starts a phone-number picker whose answer comes back
 * to SmsShareSettingActivity under PICK_CONTACT_REQUEST. view is the layout that holds the
 * userphone_edit field.
 */
package com.mivaro.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivaro.weather.R;

class SmsShareContactListener implements DialogInterface.OnClickListener {

    private final View view;
    final SmsShareSettingActivity activity;

    SmsShareContactListener(SmsShareSettingActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == 0) {
            // 弹出手动输入号码的对话框
            EditText phoneEdit = (EditText) view
                    .findViewById(R.id.userphone_edit);
            // Emptied so a number typed on an earlier visit is not shown again.
            phoneEdit.setText("");
            activity.inputDialog.show();
        } else {
            // 从通讯录选择号码
            if (activity.hasNoContacts()) {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.share_error_contact),
                        Toast.LENGTH_SHORT).show();
                // Returning here skips the dismiss below, so nameDialog stays open after the
                // toast.
                return;
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any contacts app may answer; the type limits the pick to phone numbers. The
                // result arrives under PICK_CONTACT_REQUEST.
                intent.setType(Phone.CONTENT_ITEM_TYPE);
                activity.startActivityForResult(intent,
                        SmsShareSettingActivity.PICK_CONTACT_REQUEST);
            }
        }
        // Reached after item 0 and after a started picker.
        activity.nameDialog.dismiss();
    }
}

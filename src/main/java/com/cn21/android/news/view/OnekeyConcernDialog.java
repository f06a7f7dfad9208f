/*
 * Shows a non-cancelable dialog that lists user entries with single selection, and reports the
 * chosen index when commit is tapped. Selection is stored in each entry's checked flag. The first
 * entry starts checked, and a row tap clears all flags, sets the tapped one and refreshes the
 * adapter. Commit passes the index of the first checked entry to the listener without closing the
 * dialog, so the caller calls dismiss().
 */
package com.cn21.android.news.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.UserBindAdapter;
import com.cn21.android.news.model.UserLoginEntity;

import java.util.List;

public class OnekeyConcernDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private Button commitButton;

    private ListView listView;
    private UserBindAdapter adapter;
    private List<UserLoginEntity> userList;

    private Context context;

    public interface OnConcernCommitListener {
        void onCommit(int index);
    }

    private OnConcernCommitListener listener;

    public void setListener(OnConcernCommitListener listener) {
        this.listener = listener;
    }

    public OnekeyConcernDialog(Context context, final List<UserLoginEntity> users) {
        this.context = context;
        dialog = new AlertDialog.Builder(context, R.style.OnekeyConcernDialogTheme).create();
        dialog.setCancelable(false);
        // show() runs first so that the content view set next replaces the AlertDialog's own
        // layout instead of being overwritten when the dialog is created.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.onekey_concern_dialog);

        listView = window.findViewById(R.id.listView);
        listView.setCacheColorHint(0x0);

        commitButton = window.findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);

        // The list must be non-empty. The caller's own entries are modified, so their checked
        // flags stay changed after the dialog closes.
        users.get(0x0).checked = true;
        userList = users;
        adapter = new UserBindAdapter(context, users);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing every flag before setting the tapped row keeps exactly one entry
                // checked.
                for (int j = 0; j < users.size(); j++) {
                    users.get(j).checked = false;
                }
                users.get(i).checked = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_commit:
                // Stops at the first checked entry. If none is checked, commit does nothing.
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).checked) {
                        if (listener != null) {
                            listener.onCommit(i);
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }
}

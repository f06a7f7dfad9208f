/*
 * Shows a dialog with a grid of share targets and reports which cell was tapped. The view is built
 * in onCreate, so the grid and its click handler exist only once the dialog has been shown. A tap
 * dismisses the dialog and then passes the grid position to the listener, except at position 5,
 * which is ignored.
 */
package com.cn21.android.news.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.SharePopupAdapter;

public class ShareDialog extends Dialog {

    private Context context;

    private boolean isSimple = false;

    public ShareDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
    }

    public ShareDialog(Context context, boolean isSimple) {
        super(context, R.style.CommonDialog);
        this.context = context;
        this.isSimple = isSimple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private View contentView;
    private SharePopupAdapter adapter;
    private GridView gridView;
    private ShareItemListener listener;

    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setListener(ShareItemListener listener) {
        this.listener = listener;
    }

    private void initView() {
        // Inflated with a null parent; the dialog's window becomes the host once setContentView
        // runs.
        contentView = LayoutInflater.from(context).inflate(R.layout.share_window_layout, null);
        setContentView(contentView);
        gridView = (GridView) contentView.findViewById(R.id.share_window_item_gv);
        // A colour of 0 is fully transparent, which removes the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(0));
        adapter = new SharePopupAdapter(context);
        adapter.setHideLast(true);
        gridView.setAdapter(adapter);
        setItemClickListener();
        Window window = getWindow();
        // The window animation is set on every onCreate, so it applies to each show and dismiss of
        // this dialog.
        window.setWindowAnimations(R.style.dialogWindowAnim);
    }

    private void setItemClickListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For example, a tap at position 2 dismisses the dialog and then calls
                // onItemSelected(2). A tap at position 5 neither dismisses nor notifies.
                if (position != 5) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }

            }
        });
    }

    public interface ShareItemListener {
        void onItemSelected(int position);
    }
}

/*
 * Shows a list of text items, each with an optional icon, in a dialog anchored to the bottom of
 * the screen at full width. Callers fill a Builder and call its show(), which builds this object
 * and runs a fixed sequence: inflate the layout, create the Dialog and wire title, list and cancel
 * listener, then size the window and display it. Tapping an item reports its position to the
 * OnItemSelectListener and dismisses the dialog; cancelling by back press or an outside touch
 * calls OnCancelListener instead.
 */
package com.cn21.ui.library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.ui.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom List Dialog
 */
public class CN21BottomListDialog {

    private Context mContext;
    private Dialog mDialog;
    /**
     * Settings are read from the builder once, during initDialog; changing the Builder afterwards
     * does not update a dialog already shown.
     */
    private Builder builder;
    private OnItemSelectListener onItemSelectListener;
    private OnCancelListener onCancelListener;

    private CN21BottomListDialog(Context context, Builder builder) {
        mContext = context;
        this.builder = builder;
    }

    /**
     * Package-private; Builder.show() is the public entry. The order matters: initDialog needs the
     * inflated view, and showDialog needs the mDialog that initDialog creates.
     */
    CN21BottomListDialog show() {
        View contentView = inflateContentView();
        initDialog(contentView);
        showDialog();
        return this;
    }

    /**
     * If inflation throws, the stack trace is printed and null is returned.
     */
    private View inflateContentView() {
        View contentView = null;
        try {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_list_layout, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentView;
    }

    /**
     * Both an outside touch and the back key cancel the dialog, which triggers the cancel listener
     * installed at the end of this method.
     */
    private void initDialog(View contentView) {
        mDialog = new Dialog(mContext, R.style.CN21BottomListDialog);
        mDialog.setContentView(contentView);
        // set dialog could be cancel on touch outside
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        setTitle(contentView);
        setAdapter(contentView);
        setOnCancelListener(builder.onCancelListener);
    }

    /**
     * A null or empty title hides the whole title row instead of leaving a blank one.
     */
    private void setTitle(View contentView) {
        LinearLayout titleLayout = (LinearLayout) contentView.findViewById(R.id.cn21_dialog_title_view);
        TextView title = (TextView) contentView.findViewById(R.id.cn21_dialog_title);
        if (!TextUtils.isEmpty(builder.title)) {
            titleLayout.setVisibility(View.VISIBLE);
            title.setText(builder.title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter receives the builder's lists as they are; the text list must be non-null,
     * because getCount reads its size.
     */
    private void setAdapter(View contentView) {
        onItemSelectListener = builder.onItemSelectListener;
        ListView listView = (ListView) contentView.findViewById(R.id.cn21_dialog_choose_list);
        ItemListAdapter chooseAdapter = new ItemListAdapter(mContext, builder.chooseList, builder.iconList);

        listView.setAdapter(chooseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal happens only inside this check, so with no select listener a tap
                // leaves the dialog open. position is the index in the text list, e.g. tapping the
                // third row reports 2.
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelect(position);
                    mDialog.dismiss();
                }
            }
        });
    }

    /**
     * Adapts the platform cancel callback to the no-argument OnCancelListener; a null listener
     * makes cancelling a no-op. The dismiss after an item tap is not a cancel, so this callback
     * does not run then.
     */
    private void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (CN21BottomListDialog.this.onCancelListener != null) {
                    CN21BottomListDialog.this.onCancelListener.onCancel();
                }

            }
        });
    }

    /**
     * Attributes are applied before show() so the window opens at full width and content height,
     * pinned to the bottom edge.
     */
    private void showDialog() {
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        mDialog.getWindow().setAttributes(lp);
        mDialog.show();
    }

    /**
     * Builder for constructing the dialog
     */
    public static class Builder {
        private Context context;
        private String title;
        private List<String> chooseList;
        private List<Integer> iconList;
        private OnItemSelectListener onItemSelectListener;
        private OnCancelListener onCancelListener;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setItemTextList(List<String> chooseList) {
            this.chooseList = chooseList;
            return this;
        }

        public Builder setItemIconList(List<Integer> iconList) {
            this.iconList = iconList;
            return this;
        }

        public Builder setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
            this.onItemSelectListener = onItemSelectListener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        /**
         * Each call creates and shows a new dialog from the builder's current settings.
         */
        public CN21BottomListDialog show() {
            return new CN21BottomListDialog(context, this).show();
        }
    }

    /**
     * ItemSelect Listener
     */
    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    /**
     * onCancel Listener
     * called when the dialog is cancelled; if none is passed, nothing will happen
     */
    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * Item列表Adapter
     */
    static class ItemListAdapter extends BaseAdapter {

        private Context context;
        /**
         * These empty defaults are replaced in the constructor; imageList keeps its empty default
         * when no icons are given.
         */
        private List<String> itemStr = new ArrayList<>();
        private List<Integer> imageList = new ArrayList<>();
        private boolean isShowImage;

        /**
         * Icons are shown only when the icon list is non-null and non-empty; row i then reads
         * imageList.get(i), so the icon list needs at least as many entries as the text list.
         */
        public ItemListAdapter(Context context, List<String> itemStr, List<Integer> imageList) {
            this.context = context;
            this.itemStr = itemStr;

            if (imageList != null && !imageList.isEmpty()) {
                isShowImage = true;
                this.imageList = imageList;
            } else {
                isShowImage = false;
            }
        }

        @Override
        public int getCount() {
            return itemStr.size();
        }

        @Override
        public Object getItem(int i) {
            return itemStr.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so click handling relies on position rather than id.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Recycled rows are reused as they come, so every view below is reset on each call,
            // including the divider.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_list_item, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.cn21_dialog_choose_item);
            ImageView image = (ImageView) convertView.findViewById(R.id.cn21_dialog_choose_item_image);
            View divider = convertView.findViewById(R.id.cn21_dialog_choose_item_divider);

            item.setText((String) getItem(i));
            if (!isShowImage) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(imageList.get(i));
            }

            // the last item has no divider
            divider.setVisibility(View.VISIBLE);
            // Setting the divider visible first matters for recycled rows: a view once used as the
            // last row would otherwise keep its divider hidden. With 3 items, only i == 2 hides
            // it.
            if(i == getCount() - 1) {
                divider.setVisibility(View.GONE);
            }

            return convertView;
        }

    }
}

/*
 * Runs a one-to-one chat screen. It reads the title, peer openid, chat type and source from the
 * intent, builds the toolbar, input area and DropDownListView, then shows chats cached by
 * ChatManager before requesting page 1 from the server. Page 1 results are merged with the cached
 * list and replace the adapter's entities, and pulling down raises pageNum and prepends older
 * pages. Sending saves and appends the outgoing entity and hands it to ChatMessageSender, whose
 * callback appends any reply and posts a chat event. Messages styled money open a RedPacketDialog
 * whose claim request updates the saved revenue, the entity and the adapter.
 */
package com.cn21.android.news.ui.message;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.ChatAdapter;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.manage.AppConfig;
import com.cn21.android.news.manage.ChatManager;
import com.cn21.android.news.manage.ChatMessageSender;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.ChatEntity;
import com.cn21.android.news.model.ChatEntityRes;
import com.cn21.android.news.model.ChatSendEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.mine.MyProfitActivity;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.AnimUtil;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.DropDownListView;
import com.cn21.android.news.view.ImageHintEditText;
import com.cn21.android.news.view.RedPacketDialog;
import com.cn21.android.news.view.ToolBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天消息
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used by showKeyboard and openMoreMenu to switch the soft input mode.
     */
    Window mWindow;

    public ImageHintEditText inputEdit;
    private DropDownListView listView;
    private ToolBarView toolBar;
    private TextView addFileButton;
    private ImageButton pickCameraButton;
    private ImageButton pickLocalButton;
    private TextView sendButton;

    private LinearLayout background;
    private TableLayout moreMenuLayout;

    private ChatAdapter adapter;

    /**
     * Set true by showKeyboard and false by openMoreMenu; no method in this class reads it.
     */
    private boolean moreMenuShown = false;

    //来源
    private int from;
    /**
     * One-based. Page 1 replaces the adapter's contents, and higher pages are prepended as older
     * history. Every failed request steps it back but never below 1.
     */
    private int pageNum = 1;
    /**
     * Sent as the request size and compared with the returned count: a page shorter than this
     * marks the end of history.
     */
    private int pageSize = 20;

    private Context context;
    InputMethodManager inputMethodManager;

    /**
     * Holds only the most recent history request; each new request overwrites it.
     */
    private retrofit2.Call<ChatEntityRes> historyCall;
    private retrofit2.Call<BaseEntity> redPacketCall;

    /**
     * Holds chats loaded from local storage so the first server page can be merged with them.
     */
    private List<ChatEntity> cachedList = new ArrayList<>();
    private List<ChatEntity> pendingList = new ArrayList<>();

    /**
     * The openid argument is stored under the nickName extra, which onCreate uses as the toolbar
     * title. The context is cast to Activity, so callers must pass an Activity.
     */
    public static void start(Context context, String openid, String fromOpenid, int type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("nickName", openid);
        intent.putExtra("fromOpenid", fromOpenid);
        intent.putExtra("position", type);
        ActivityNavigator.startActivityWithAnim((Activity) context, intent);
    }

    /**
     * Uses the app key as the peer openid and sets position 0. A from value of 1 makes page-1
     * rendering append the feedback hint.
     */
    public static void startWithDefaultNick(Context context, int from) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("nickName", "看小荐");
        intent.putExtra("fromOpenid", AppConfig.getAppKey());
        intent.putExtra("position", 0);
        intent.putExtra("from", from);
        ActivityNavigator.startActivityWithAnim((Activity) context, intent);
    }

    private String nickName;
    private String fromOpenid;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        context = this;

        // When an extra is missing, the strings stay null and position and from default to 0.
        if (getIntent() != null) {
            nickName = getIntent().getStringExtra("nickName");
            fromOpenid = getIntent().getStringExtra("fromOpenid");
            position = getIntent().getIntExtra("position", 0);
            from = getIntent().getIntExtra("from", 0);
        }

        mWindow = getWindow();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The toolbar reads nickName, so it is built only after the extras are read. initListView
        // must follow initViews because it uses listView and starts the history load.
        initToolBar();

        initViews();

        initListView();
    }

    private void initViews() {
        listView = (DropDownListView) findViewById(R.id.chat_list);

        inputEdit = (ImageHintEditText) findViewById(R.id.chat_input_et);
        addFileButton = (TextView) findViewById(R.id.add_file_btn);
        pickCameraButton = (ImageButton) findViewById(R.id.pick_from_camera_btn);
        pickLocalButton = (ImageButton) findViewById(R.id.pick_from_local_btn);
        sendButton = (TextView) findViewById(R.id.send_msg_btn);
        background = (LinearLayout) findViewById(R.id.chat_background);
        moreMenuLayout = (TableLayout) findViewById(R.id.more_menu_tl);

        // Initial focus goes to the background layout, and tapping that layout hides the keyboard
        // through onClick.
        background.requestFocus();
        background.setOnClickListener(this);

        inputEdit.addTextChangedListener(inputWatcher);
        inputEdit.setOnFocusChangeListener(focusListener);
        inputEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEdit.setSingleLine(false);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the IME done action the more menu is removed from layout. Returning false
                // still lets the default editor action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    goneMoreMenu();
                }
                return false;
            }
        });
        inputEdit.setMaxLines(4);

        adjustMoreMenuHeight();

        setClickListeners(this);

        inputEdit.setHint("你的每一个字，都有意义～");
        sendButton.setText("发送");
    }

    private void initListView() {
        adapter = new ChatAdapter(context);
        adapter.setMessageClickListener(adapterListener);
        adapter.setChatType(position);
        adapter.setItemClickListener(new ChatAdapter.ItemClickListener() {
            @Override
            public void onItemClick() {
                hideKeyboard();
            }
        });

        listView.setAdapter(adapter);
        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                loadMore();
            }
        });

        loadHistory();
    }

    /**
     * Drop-down paging finishes the drop-down indicator before moving to the next page. If the
     * request fails or there is no network, requestMessages steps pageNum back.
     */
    public void loadMore() {
        listView.finishDropDown();
        pageNum++;
        requestMessages();
    }

    ChatAdapter.MessageClickListener adapterListener = new ChatAdapter.MessageClickListener() {
        @Override
        public void onMessageClick(final View view, List<ChatEntity> messages, int position) {
            ChatActivity.this.onItemClick(messages, position);
        }
    };

    /**
     * Calls equals on style, so the entity's style must not be null. Only the money style opens
     * the red packet dialog; every other style handles its own click.
     */
    public void onItemClick(List<ChatEntity> messages, int position) {
        ChatEntity chatEntity = messages.get(position);
        if (chatEntity.style.equals("money")) {
            showRedPacket(chatEntity, messages, position);
        } else {
            chatEntity.handleClick(context);
        }
    }

    private void addSystemHint() {
        //添加提示
        if (from == 1) {
            ChatEntity lastHint = new ChatEntity();
            lastHint.style = "system_msg";
            lastHint.createTime = System.currentTimeMillis() + "";
            lastHint.text = "遇到问题？在这里反馈吧，看小荐看到后立即回复。";
            adapter.appendEntity(lastHint);
        }
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the text color changes here; the button stays enabled, and sendMessage ignores
            // empty input.
            if (TextUtils.isEmpty(s)) {
                sendButton.setTextColor(Color.parseColor("#444444"));
            } else {
                sendButton.setTextColor(Color.parseColor("#FF3A3B"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };

    /**
     * 从本地加载聊天记录
     */
    private void loadHistory() {
        // An empty or null local list is neither shown nor cached. In every case the server
        // request for page 1 follows, so local data appears first and the merged server data
        // replaces it.
        ChatManager.getInstance().loadChatList(fromOpenid, new ChatManager.ChatsCallback() {
            @Override
            public void onChatsLoaded(List<ChatEntity> chatEntities) {
                if (chatEntities != null && chatEntities.size() > 0) {
                    appendMessages(chatEntities);
                    cachedList = chatEntities;
                }

                //本地数据加载后再请求服务器数据
                resetAndLoad();

            }
        });

    }

    /**
     * Forces page 1 so the response goes through the merge-and-replace path rather than being
     * prepended.
     */
    private void resetAndLoad() {
        pageNum = 1;
        requestMessages();
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        toolBar.setCenterTitleTxt(nickName);
        toolBar.setRightTxtVisibility(View.GONE);

        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                hideKeyboard();

                finishActivity();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRightTextClick() {

            }

        });
    }

    //加载聊天记录
    private void requestMessages() {
        // Page size and number go out as strings, and the map is signed before the call. With no
        // network a toast is shown and pageNum is stepped back.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            showShortToast(getResources().getString(R.string.net_not_available));
            // For example, if loadMore raised pageNum from 2 to 3 and there is no network, pageNum
            // returns to 2 so the next drop-down asks for page 3 again.
            if (pageNum > 1) {
                pageNum--;
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", String.valueOf(pageSize));
            params.put("pageNum", String.valueOf(pageNum));
            params.put("openid", UserInfoUtil.getOpenId());
            // The listType value is sent as a fixed string.
            params.put("listType", "3");
            params.put("fromOpenid", fromOpenid);

            // The whole parameter map, including pageNum, goes through SignUtil2.sign, so every
            // field must be in the map before this call.
            historyCall = mNewsApi.getChatMessageList(SignUtil2.sign(context, params));
            historyCall.enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((ChatEntityRes) response);
                }

                public void handleResponse(ChatEntityRes chatEntities) {
                    // Responses that arrive after the activity starts finishing are dropped; a
                    // failed result steps pageNum back.
                    if (!isFinishing() && chatEntities != null) {
                        if (chatEntities.succeed()) {
                            handleMessagesResponse(chatEntities);
                        } else if (pageNum > 1) {
                            pageNum--;
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (!isFinishing()) {
                        if (pageNum > 1) {
                            pageNum--;
                        }
                    }
                }
            });
        }
    }

    private void handleMessagesResponse(ChatEntityRes chatEntities) {
        // Page 1 is handed to ChatManager together with cachedList, and the merged list arrives
        // asynchronously through the callback. Later pages are rendered directly.
        if (pageNum == 1) {
            ChatManager.getInstance().mergeChats(chatEntities.msgs, cachedList, fromOpenid, new ChatManager.ChatsCallback() {
                @Override
                public void onChatsLoaded(List<ChatEntity> chatEntities) {
                    appendMessages(chatEntities);
                }
            });

        } else {
            appendMessages(chatEntities.msgs);
        }
    }

    public void appendMessages(List<ChatEntity> chatEntities) {
        renderMessages(chatEntities, false);
    }

    /**
     * Branches on pageNum as it is when the response is handled; the isFirst argument is not read.
     * For page 1 it replaces the entities only when the list is non-empty, adds the hint, and
     * returns without calling finishLoad. For later pages, a full page is prepended and
     * setSelection(size) keeps the previously top message in view. For example, 20 new items put
     * the old first message at index 20. A short page also shows the no-more-data footer, and an
     * empty page selects index 0.
     */
    private void renderMessages(List<ChatEntity> chatEntities, boolean isFirst) {
        if (chatEntities != null) {

            if (pageNum == 1) {
                //第一页的数据
                if (chatEntities.size() > 0) {
                    adapter.setEntities(chatEntities);
                }

                //添加提示
                addSystemHint();

                return;
            }

            listView.finishLoad();
            if (chatEntities.size() >= pageSize) {
                //加载下一页的数据
                adapter.prependEntities(chatEntities);
                listView.setSelection(chatEntities.size());
                listView.setOffset(chatEntities.size());
            } else if (chatEntities.size() > 0) {
                adapter.prependEntities(chatEntities);
                listView.setSelection(chatEntities.size());
                listView.showNoMoreData();
                listView.setOffset(chatEntities.size());
            } else {
                listView.setSelection(0);
                listView.showNoMoreData();
                listView.setOffset(0);
            }
        }
    }


    public void setClickListeners(View.OnClickListener listener) {
        inputEdit.setOnClickListener(listener);
        sendButton.setOnClickListener(listener);

        addFileButton.setOnClickListener(listener);
        pickCameraButton.setOnClickListener(listener);
        pickLocalButton.setOnClickListener(listener);
    }


    public void adjustMoreMenuHeight() {
        // Gives the more menu a fixed height of 120 dp converted to pixels for the device.
        moreMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 120.0f)));
    }

    /**
     * The input is cleared and a scroll is queued even when the trimmed text is empty; only
     * non-empty text creates an entity. The entity is saved and appended before sending, and its
     * listener is attached before sendMessage is called.
     */
    public void sendMessage() {
        final String text = getInputText();
        clearInput();
        scrollToBottom();
        if (!text.equals("")) {
            final ChatEntity entity = ChatEntity.createChatEntity(text, fromOpenid);
            ChatManager.getInstance().saveChat(entity);
            adapter.appendEntity(entity);

            entity.setBackUpListener(new ChatEntity.OnSendCompleteListener() {
                @Override
                public void onCallBack(int code, String msg, ChatSendEntity sendEntity) {
                    if (code == 0 && sendEntity != null) {//发送成功
                        DebugLog.info("msg", "----" + sendEntity.msgContent);

                        //把结果存起来
                        ChatEntity received = ChatEntity.createReceiveChatEntity(sendEntity);
                        ChatManager.getInstance().saveChat(received);

                        //显示回复
                        adapter.appendEntity(received);
                        ChatMessageSender.getInstance().postChatEvent(position, sendEntity.msgContent);
                    } else if (code == 0 && position == -1) {
                        ChatMessageSender.getInstance().postChatEvent(position, text);
                    }
                }
            });

            ChatMessageSender.getInstance().sendMessage(context, entity);

            //通知到消息列表里去更新
            if (position > -1) {
                ChatMessageSender.getInstance().postChatEvent(position, text);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the other registered views, such as the input field and the pick buttons,
        // match no case and do nothing here.
        switch (v.getId()) {
            case R.id.chat_background:
                hideKeyboard();
                break;
            case R.id.send_msg_btn:
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showShortToast(getResources().getString(R.string.net_not_available));
                } else {
                    sendMessage();
                }
                break;
            case R.id.add_file_btn:
                // Toggles the more menu: when it is not visible, the menu opens and focus moves to
                // the add button. Otherwise showKeyboard runs, which makes the menu INVISIBLE and
                // focuses the input.
                if (getMoreMenu().getVisibility() != View.VISIBLE) {
                    openMoreMenu();
                    focusInput(false);
                } else {
                    showKeyboard();
                }
                break;
        }
    }

    public void clearInput() {
        inputEdit.setText("");
    }

    public void scrollToBottom() {
        // Posting defers the selection until the list has processed the entity that sendMessage
        // appends right after this call, so the count includes the new message.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
            }
        });
    }

    public String getInputText() {
        // Trimmed, so input made only of whitespace counts as empty in sendMessage.
        return this.inputEdit.getText().toString().trim();
    }

    public void focusInput(boolean isShowKeyboard) {
        if (isShowKeyboard) {
            this.inputEdit.requestFocus();
            DebugLog.info("ChatView", "show softInput");
        } else {
            // Taking focus from touch moves focus off the input field.
            this.addFileButton.requestFocusFromTouch();
        }
    }

    public EditText getInputView() {
        return this.inputEdit;
    }

    public TableLayout getMoreMenu() {
        return this.moreMenuLayout;
    }

    public void showMoreMenu() {
        moreMenuLayout.setVisibility(View.VISIBLE);
    }

    public void hideMoreMenu() {
        // INVISIBLE keeps the menu's space in the layout, while goneMoreMenu uses GONE, which
        // releases that space.
        moreMenuLayout.setVisibility(View.INVISIBLE);
    }

    public void goneMoreMenu() {
        moreMenuLayout.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        // After hiding the keyboard, the calling thread sleeps for 100 ms.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getInputView().getWindowToken(), 0);
            try {
                Thread.sleep(100);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void showKeyboard() {
        // Sets the window mode, waits 100 ms, makes the menu INVISIBLE, focuses the input, and
        // then forces the keyboard open.
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            Thread.sleep(100);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        hideMoreMenu();
        getInputView().requestFocus();

        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(getInputView(), InputMethodManager.SHOW_FORCED);
        }
        this.moreMenuShown = true;
        adjustMoreMenuHeight();
    }

    public void openMoreMenu() {
        // 设置mWindow的软键盘状态模式为SOFT_INPUT_STATE_ALWAYS_HIDDEN，总是隐藏的
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        try {
            Thread.sleep(100);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The menu is shown before the keyboard is hidden.
        showMoreMenu();
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getInputView().getWindowToken(), 0);
        }
        adjustMoreMenuHeight();
        this.moreMenuShown = false;
    }

    /**
     * onGet starts the claim request, and onProfit dismisses the dialog and opens the profit page.
     */
    private void showRedPacket(final ChatEntity entity, final List<ChatEntity> messages, final int position) {
        final RedPacketDialog dialog = new RedPacketDialog(context);
        dialog.bindEntity(entity);
        dialog.setListener(new RedPacketDialog.RedPacketListener() {
            @Override
            public void onGet() {
                if (dialog != null) {
                    receiveRedPacket(entity, messages, position, dialog);
                }
            }

            @Override
            public void onProfit() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                //跳转到个人收益页
                MyProfitActivity.start(context);
            }
        });
    }

    /**
     * 领取红包
     */
    public void receiveRedPacket(final ChatEntity entity, final List<ChatEntity> messages, final int position, final RedPacketDialog dialog) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtils.showShortToast(context, context.getResources().getString(R.string.net_not_available));

        } else {
            //旋转动画
            final ObjectAnimator rotate = AnimUtil.createRotationY(dialog.showRocateButton(), 0, 180);
            // A repeat count of -1 loops the 0 to 180 degree Y rotation indefinitely, reversing
            // every 300 ms. Only the response and failure handlers cancel it.
            rotate.setRepeatCount(-1);
            rotate.setRepeatMode(ValueAnimator.REVERSE);
            rotate.setDuration(300);
            rotate.start();

            Map<String, String> params = new HashMap<>();
            params.put("openid", UserInfoUtil.getOpenId());
            params.put("msgId", entity.messageId + "");
            params.put("timestamp", System.currentTimeMillis() + "");

            // The cast requires this activity to also be a PayBaseActivity; otherwise it throws
            // ClassCastException.
            redPacketCall = ((PayBaseActivity) context).getmNewsApi().receiveTaskMoney(SignUtil2.sign(context, params));
            redPacketCall.enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResult((BaseEntity) response);
                }

                public void handleResult(BaseEntity result) {
                    handleRedPacketResult(rotate, entity, messages, position, dialog, result);
                }

                @Override
                public void onFailure() {
                    if (rotate != null) {
                        rotate.cancel();
                    }
                    dialog.hideRocateButton();
                    ToastUtils.showShortToast(context, "红包领取失败");
                }
            });
        }
    }

    /**
     * The animation is always cancelled first. On success, the entity's amount is added to the
     * saved revenue and displayed, receiveStatus becomes 1, extraStr is rebuilt from extra so the
     * saved record carries the new status, and the adapter refreshes. On failure, the button is
     * hidden and the server message is shown, or a generic toast appears when there is no result.
     */
    public void handleRedPacketResult(ObjectAnimator rotate, ChatEntity entity, List<ChatEntity> messages, int position, RedPacketDialog dialog, BaseEntity result) {
        if (rotate != null) {
            rotate.cancel();
        }
        if (result != null && result.succeed()) {
            //领取成功
            dialog.showDetailLayout();
            dialog.showMoney(entity.extra.amount);
            dialog.showReceived();

            //修改用户的收益
            UserInfoUtil.saveRevenue(UserInfoUtil.getRevenue() + entity.extra.amount);

            //修改信息
            entity.extra.receiveStatus = 1;
            entity.extraStr = entity.getExtraStr();
            // onItemClick took entity from messages at this same position, so this normally writes
            // to the same object again.
            messages.get(position).extra.receiveStatus = 1;
            ChatManager.getInstance().saveChat(entity);
            adapter.notifyDataSetChanged();

        } else {
            dialog.hideRocateButton();
            if (result != null) {
                ToastUtils.showShortToast(context, result.msg);
            } else {
                ToastUtils.showShortToast(context, "红包领取失败");
            }
        }
    }

}

/*
 * A GridView that lets the user long-press an item and drag a translucent snapshot of it to a new
 * cell, reordering the list passed to setItems. The long-click listener from init captures the
 * snapshot, the touch offset and the cell bounds, then calls startDrag, which adds an ImageView to
 * the WindowManager. While longClickFinish is false, the grid intercepts every touch and
 * onTouchEvent tracks the finger; each invalidate makes draw call onDrag to move the overlay.
 * Staying over another cell for 300 ms runs changeItem on the UI thread, and UP or CANCEL clears
 * the drag state.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cn21.android.news.client.ClientUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 支持拖动的GridView
 */
public class DragGridView<T> extends GridView {
    private static final String TAG = "DragGridView";

    /**
     * This must be the list the adapter reads from, because changeItem reorders it in place.
     * setItems must be called before a drag reaches a new cell.
     */
    private List<T> items;// 类型T的列表
    private Timer timer;

    // 拖动相关参数
    private boolean longClickFinish = true;// 长按事件完成标记（可启动拖动）
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowParams = null;
    private ImageView dragImageView = null;
    /**
     * Status bar height plus the grid's top, added to grid-relative y to place the overlay in
     * window coordinates.
     */
    private int dexScreenTopHeight = 0;
    private Context mContext;
    // 拖动相关参数 end

    private View dragView;// 被拖动视图
    /**
     * Bounds of the visible children, captured at long press and all sized like the dragged view.
     * The indices are child indices.
     */
    private Rect[] rects;// 列表中各项的Rect

    /**
     * Both touch overrides update these, so the long-click listener reads the coordinates of the
     * latest event.
     */
    private int x, y;// 最后一次触发DOWN或MOVE的X和Y坐标
    private int offsetX, offsetY;// 从被拖动项左上角到触点的偏移量

    private OnItemDragListener onItemDragListener;// 拖动事件监听

    private Bitmap shadow;// 拖动项的图像影子
    private int dragPosition;// 将要拖动的项的下标
    private int movPosition;// 手指移动时所落在的项下标

    public interface OnItemDragListener {
        public void onItemChanged(int oldPosition, int newPosition);

        public void onItemDragReady(int position, Bitmap shadow);
    }

    public DragGridView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Each redraw moves the overlay while a live snapshot exists. Once the shadow is recycled
        // at the end of a drag, the updates stop.
        if (shadow != null && !shadow.isRecycled()) {
            onDrag();
        }
    }

    /**
     * 开始拖动
     */
    private void startDrag() {
        // Removes any overlay still attached, so only one floating image exists at a time.
        stopDrag();

        // 补偿偏移量
        dexScreenTopHeight = ClientUtil.getStatusBarHeight(this.getContext()) + this.getTop();

        // 设置透明窗口
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = dragView.getLeft();
        windowParams.y = dragView.getTop() + dexScreenTopHeight;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.alpha = 0.8f;

        ImageView iv = new ImageView(this.getContext());
        iv.setImageBitmap(shadow);

        windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, windowParams);
        dragImageView = iv;
    }

    /**
     * 拖动过程
     */
    private void onDrag() {
        if (dragImageView != null) {
            windowParams.alpha = 0.8f;
            // Keeps the grabbed point under the finger: with x = 150 and offsetX = 30, the
            // overlay's left edge sits at 120.
            windowParams.x = x - offsetX;
            windowParams.y = y - offsetY + dexScreenTopHeight;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
    }

    /**
     * 停止拖动
     */
    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 初始化长按监听事件，准备拖动使用。
     */
    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting this to false marks a drag in progress, which both touch overrides
                // check.
                longClickFinish = false;
                dragPosition = movPosition = position;
                dragView = view;
                // The real cell is hidden so that only the floating snapshot appears to move.
                dragView.setVisibility(View.INVISIBLE);

                shadow = getViewBitmap(view);

                // 记录从左上角到触点的偏移量
                offsetX = x - view.getLeft();
                offsetY = y - view.getTop();

                // 计算rects
                int count = DragGridView.this.getChildCount();// 可见子视图数
                rects = new Rect[count];
                for (int i = 0; i < count; i++) {
                    final int left = DragGridView.this.getChildAt(i).getLeft();
                    final int top = DragGridView.this.getChildAt(i).getTop();
                    rects[i] = new Rect(left, top, left + view.getWidth(), top + view.getHeight());
                }

                startDrag();// 启动拖动效果
                if (onItemDragListener != null) {
                    onItemDragListener.onItemDragReady(position, shadow);
                }
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);

                return false;
            }
        });
    }

    /**
     * 根据视图返回位图
     *
     * @param view
     * @return
     */
    public Bitmap getViewBitmap(View view) {
        // Temporarily enables the drawing cache, builds it and copies it, then restores the view's
        // cache flag and background colour. Returns null when no cache bitmap is available.
        Bitmap shadow = null;
        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        int color = view.getDrawingCacheBackgroundColor();

        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();

        // 得到视图的缓存影子
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            view.setWillNotCacheDrawing(willNotCache);
            shadow = null;
            return shadow;
        }

        // The copy survives the destroyDrawingCache call that follows.
        shadow = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return shadow;
    }

    public void setOnItemDragListener(OnItemDragListener l) {
        onItemDragListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        x = (int) ev.getX();
        y = (int) ev.getY();

        // While dragging, the grid claims every event, so child views cannot consume the gesture.
        if (!longClickFinish) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        x = (int) ev.getX();
        y = (int) ev.getY();

        if (!longClickFinish) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // 被拖动项中心点坐标
                    int tempX = x - offsetX + dragView.getWidth() / 2;
                    int tempY = y - offsetY + dragView.getHeight() / 2;

                    // pointIn counts every edge as inside, so a centre on a shared border matches
                    // two cells; because the loop keeps going, the later index wins.
                    for (int i = 0; i < rects.length; i++) {
                        if (movPosition != i && pointIn(rects[i], tempX, tempY)) {
                            // 显示原被拖动项
                            DragGridView.this.getChildAt(movPosition).setVisibility(View.VISIBLE);

                            movPosition = i;

                            // The timer restarts only when the centre enters a different cell, so
                            // a move happens after it stays in one new cell for 300 ms.
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The timer runs off the UI thread, so changeItem is posted
                                    // to the UI thread.
                                    Log.i(TAG, "move to position " + movPosition);
                                    DragGridView.this.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            changeItem();
                                        }
                                    });
                                }
                            }, 300);
                        }
                    }

                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 显示被拖动项
                    dragView.setVisibility(View.VISIBLE);
                    DragGridView.this.getChildAt(movPosition).setVisibility(View.VISIBLE);

                    dragView = null;
                    // Ending the drag here makes any changeItem call that is already posted do
                    // nothing, and returns touch interception to the default.
                    longClickFinish = true;
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    stopDrag();
                    // Recycling stops draw from calling onDrag. The bitmap handed to
                    // onItemDragReady is the same object, so it is recycled too.
                    if (shadow != null && !shadow.isRecycled())
                        shadow.recycle();
                    invalidate();
                    break;
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Unlike Rect.contains, the right and bottom edges count as inside.
     */
    private boolean pointIn(Rect rect, int x, int y) {
        if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 移动项
     */
    private void changeItem() {
        // Skips the move if the drag ended before this posted call ran.
        if (!longClickFinish) {
            // 移动数据项
            items.add(movPosition, items.remove(dragPosition));
            final int oldPosition = dragPosition;
            dragPosition = movPosition;

            // getHandler is null when the view is detached, and the cast requires the adapter to
            // be a BaseAdapter. notifyDataSetChanged shows the move only if the adapter is backed
            // by the reordered list.
            this.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 改变显示，即将被拖动项隐藏，正式被拖动项显示
                    DragGridView.this.getChildAt(movPosition).setVisibility(INVISIBLE);
                    DragGridView.this.getChildAt(oldPosition).setVisibility(VISIBLE);
                    ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                }
            });
        }
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

}

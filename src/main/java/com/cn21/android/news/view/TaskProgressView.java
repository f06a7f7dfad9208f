/*
 * Draws a three-step task track: three icons with labels above and below, three Circle views, and
 * a horizontal ProgressBar whose fill is placed between the icon centres. Callers store an entity
 * with setProfitTaskEntityData and a colour with setMidImageBgView, but nothing is drawn from them
 * until onLayout. onLayout measures the icons and the bar, then calls setProgressView, which picks
 * how many icons show as complete and passes that index to updateProgress to set the fill. The top
 * and bottom label texts are set separately. Each entity's children list is read at indexes 0 to
 * 2, so it must hold at least three items.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ProfitTaskEntityRes;

public class TaskProgressView extends RelativeLayout {

    private ProgressBar progressBar;
    /**
     * Index i in this array and in images, topLabels and bottomLabels refers to the same step;
     * initViews fills slot 0 with the check views, slot 1 with the atten views and slot 2 with the
     * comment views.
     */
    private Circle[] circles;
    private ImageView[] images;
    private TextView[] topLabels;
    private TextView[] bottomLabels;

    private ProfitTaskEntityRes.ProfitTaskEntity profitTaskEntity;
    //任务的位置或者是板块
    private int position;
    private Context context;
    /**
     * Both widths are measured in onLayout and stay zero until the first layout pass.
     */
    private int imageHalfWidth;
    private int progressBarLength;

    private int presetSmall = 10, presetMedium = 20, presetLarge = 80, presetMax = 90;

    /**
     * Stays 0 until setMidImageBgView is called, and is only applied to the circles during
     * onLayout.
     */
    private int midImageBgColor;
    
    private final int circleCount = 3;
    public TaskProgressView(Context context) {
        super(context);
        this.context = context;
        circles = new Circle[circleCount];
        images = new ImageView[circleCount];
        topLabels = new TextView[circleCount];
        bottomLabels = new TextView[circleCount];
        initViews(context);
    }

    public TaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        circles = new Circle[circleCount];
        images = new ImageView[circleCount];
        topLabels = new TextView[circleCount];
        bottomLabels = new TextView[circleCount];
        initViews(context);
    }

    public TaskProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        circles = new Circle[circleCount];
        images = new ImageView[circleCount];
        topLabels = new TextView[circleCount];
        bottomLabels = new TextView[circleCount];
        initViews(context);
    }

    private void showAllCompleted(){
        for(int i = 0; i < circleCount; i++){
            images[i].setImageResource(R.drawable.check_complete);
        }
        progressBar.setProgress(100);
    }

    /**
     * Interpolates linearly between the previous step's icon centre (or x 0 and count 0 when
     * position is 0) and this step's icon centre, then turns that x into a percentage of the bar
     * width. Example: thresholds 5 and 10 with finishNum 7 give scale 0.4, so the fill ends 40% of
     * the way from the first icon's centre to the second.
     */
    private void updateProgress(int position, ProfitTaskEntityRes.ProfitTaskEntity entity) {
        int startX =  0 ;
        int preNum = 0;
        if(position > 0){
             preNum = entity.children.get((position - 1)).objectNum;
             startX = images[position - 1].getLeft() + imageHalfWidth;
        }
        int nextNum = entity.children.get(position).objectNum;
        int nextX = images[position].getLeft() + imageHalfWidth;
        //已完成数和上一个位置值和下一个位置值之差比
        double scale = (double)(entity.finishNum - preNum) / (double)(nextNum - preNum);
        int currentX = startX + (int)(scale * (nextX - startX));
        Log.i("taskdev", "entity.finishNum " + entity.finishNum);
        Log.i("taskdev", "scale " + scale);
        Log.i("taskdev", "preNum " + preNum);
        Log.i("taskdev", "nextNum " + nextNum);
        Log.i("taskdev", "preX " + startX);
        Log.i("taskdev", "nextX " + nextX);
        Log.i("taskdev", "mProgressBarLength " + progressBarLength);
        Log.i("taskdev", "length " + currentX);
        // Before the first layout the bar width is 0, so the fill is reset to 0 instead of
        // dividing by zero.
        if(progressBarLength > 0){
            double percent = (double) currentX / (double) progressBarLength;
            Log.i("taskdev", "imagesLength " + images[images.length - 1].getLeft());
            Log.i("taskdev", "percent " + percent);
            // The cast truncates toward zero, so 0.376 becomes 37.
            int progress = (int) (percent * 100);
            Log.i("taskdev", "progress " + progress);

            progressBar.setProgress(progress);
        }else{
            progressBar.setProgress(0);
        }

        postInvalidate();
    }

    private void initViews(Context context) {
        inflate(context, R.layout.task_progress_view, this);
        images[0] = (ImageView) findViewById(R.id.check_img);
        images[1] = (ImageView) findViewById(R.id.atten_img);
        images[2] = (ImageView) findViewById(R.id.comment_img);
        topLabels[0] = (TextView) findViewById(R.id.check_top_tv);
        topLabels[1] = (TextView) findViewById(R.id.atten_top_tv);
        topLabels[2] = (TextView) findViewById(R.id.comment_top_tv);
        bottomLabels[0] = (TextView) findViewById(R.id.check_tv);
        bottomLabels[1] = (TextView) findViewById(R.id.atten_tv);
        bottomLabels[2] = (TextView) findViewById(R.id.comment_tv);
        //中间进度情况
        circles[0] = (Circle) findViewById(R.id.check_circle);
        circles[1] = (Circle) findViewById(R.id.atten_circle);
        circles[2] = (Circle) findViewById(R.id.comment_circle);

        progressBar = (ProgressBar) findViewById(R.id.progress_Check);
    }

    private int getPosition() {
        return position;
    }

    /**
     * Does nothing for a null entity. Otherwise the task counts as fully complete when
     * finishStatus is 1 or finishNum has reached the last threshold.
     */
    private void setProgressView(ProfitTaskEntityRes.ProfitTaskEntity entity) {
        int finishedNum = 0;
        if (entity != null) {
            finishedNum = entity.finishNum;
            boolean hasFinished = false;
            for (int i = 0; i < circleCount; i++) {
                //如果最后一个判断值已经小于个数，视为该任务已完成
                hasFinished = (finishedNum >= entity.children.get(circleCount - 1).objectNum) ? true
                        : hasFinished;
            }
            if (entity.finishStatus == 1 || hasFinished) {
                showAllCompleted();
            } else {
                // showIndex is the number of icons shown as complete. With thresholds 5, 10 and
                // 20, finishNum 10 gives 2 (equal to the second threshold) and finishNum 7 gives
                // 1. Because the branch above already handles finishNum at or beyond the last
                // threshold, showIndex stays between 0 and 2 here, which keeps children.get and
                // images in range inside updateProgress.
                int showIndex = 0;//图标显示灰色还是深色
                for (int i = 0; i < circleCount; i++) {
                    ProfitTaskEntityRes.ProfitTaskEntity temp = entity.children.get(i);
                    if (finishedNum > temp.objectNum) {

                    } else {
                        if (finishedNum == temp.objectNum) {
                            showIndex = i + 1;
                        } else {
                            showIndex = i;
                        }
                        break;
                    }
                }
                for (int i = 0; i < circleCount; i++) {
                    if (i < showIndex) {
                        images[i].setImageResource(R.drawable.check_complete);
                    } else {
                        images[i].setImageResource(R.drawable.check);
                    }
                }
                updateProgress(showIndex, entity);
            }
        }
    }

    public ProfitTaskEntityRes.ProfitTaskEntity getEntityData() {
        return profitTaskEntity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The icon's half-width and the bar width are read after super.onLayout so that they hold
        // the real sizes. Because this runs on every layout pass, the progress and the circle
        // colours are applied again each time.
        imageHalfWidth = images[0].getWidth() / 2;
        progressBarLength = progressBar.getWidth();
        setProgressView(getEntityData());

        //设置圆心颜色
        for(int i = 0; i < circleCount; i++){
            circles[i].setColor(midImageBgColor);
        }
    }

    public void setMidImageBgView(int c){
        midImageBgColor = c;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Only stores the entity; the view shows it at the next layout pass.
     */
    public void setProfitTaskEntityData(ProfitTaskEntityRes.ProfitTaskEntity entity) {
        this.profitTaskEntity = entity;
    }

    public void setProgressBottomTv(ProfitTaskEntityRes.ProfitTaskEntity entity) {
        for (int i = 0; i < circleCount; i++) {
            bottomLabels[i].setText(entity.children.get(i).objectNum + "");
        }
    }

    public void setProgressTopTv(ProfitTaskEntityRes.ProfitTaskEntity entity) {
        for (int i = 0; i < circleCount; i++) {
            // Integer division truncates, so a taskPrice of 250 is shown as "2".
            topLabels[i].setText((entity.children.get(i).taskPrice / 100) + "");
        }
    }
}

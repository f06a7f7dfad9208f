/*
 * Draws the crop-frame overlay: it dims everything outside the window with translucent black
 * strokes and outlines the window in white. onDraw picks the shape from cropType: 0 is a circle, 1
 * is a full-width band squareHeight tall, 2 is a square of side view width minus 40. The setters
 * do not invalidate, so new values appear only on the next draw.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CropView extends View{

    private Paint paint;
    //截图框的高度
    private int squareHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Defaults to 0, the circle.
     */
    private int cropType;
    private Context context;
    private int screenWidth;

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context= context;
        paint = new Paint();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;
        paint = new Paint();
    }

    public CropView(Context context) {
        super(context);
        this.context= context;
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The circle radius uses the screen width, not this view's width.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if(cropType == 1){
            drawHeightBorder(canvas);//上下有边框的矩形裁剪框
        }else if(cropType == 0){
            drawCircleFrame(canvas);//圆形裁剪框
        }else if( cropType == 2){
            drawWidthBorder(canvas);//正方形裁剪框
        }

    }


    public void drawCircleFrame(Canvas canvas){
        // Example: a 1080-pixel screen gives radius 520.
        int radius = screenWidth/2 - 20;
        // 边上的部分的宽度
        int bord = viewHeight;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // 画出白色边圆
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius,paint);

        paint.setColor(Color.parseColor("#cc000000"));
        paint.setStrokeWidth(bord);
        // 画出透明区域
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius + 1 + bord/2, paint);
    }

    public void drawHeightBorder(Canvas canvas){
        //用于定义的矩形的线宽 同时可以用于计算边界的位置
        int borderWidth = viewHeight/2;
        int topBorderWidth = viewHeight/2 - squareHeight/2 - borderWidth/2 ;
        int bottomBorderWidth = viewHeight/2 + squareHeight/2 + borderWidth/2;
        paint.setColor(Color.parseColor("#cc000000"));
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        //绘制矩形外部的阴影
        canvas.drawLine(0,topBorderWidth,viewWidth,topBorderWidth,paint);
        canvas.drawLine(0,bottomBorderWidth,viewWidth,bottomBorderWidth,paint);
        //绘制裁剪矩形的边界
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        // The white edges are inset by 1 pixel so the 2-pixel lines stay inside the window.
        canvas.drawLine(0,viewHeight/2 - squareHeight/2 + 1,viewWidth,viewHeight/2 - squareHeight/2 + 1,paint);
        canvas.drawLine(0,viewHeight/2 + squareHeight/2 - 1,viewWidth,viewHeight/2 + squareHeight/2 - 1,paint);
    }
    public void drawWidthBorder(Canvas canvas){
        //用于定义的矩形的线宽 同时可以用于计算边界的位置
        int borderWidth = viewHeight/2;
        // Same layout as drawHeightBorder, with side viewWidth-40. It lines up with
        // CropImageView's square only while that view's squareBorderDistance is 20 and both views
        // have the same size.
        int topBorderWidth = viewHeight/2 - (viewWidth -40)/2 - borderWidth/2 ;
        int bottomBorderWidth = viewHeight/2 + (viewWidth - 40)/2 + borderWidth/2;
        paint.setColor(Color.parseColor("#cc000000"));
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        //绘制矩形外部的阴影
        canvas.drawLine(0,topBorderWidth,viewWidth,topBorderWidth,paint);
        canvas.drawLine(0,bottomBorderWidth,viewWidth,bottomBorderWidth,paint);
        //绘制裁剪矩形的边界
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawLine(0,viewHeight/2 - (viewWidth -40)/2 + 1,viewWidth,viewHeight/2 - (viewWidth - 40)/2 + 1,paint);
        canvas.drawLine(0,viewHeight/2 + (viewWidth -40)/2 - 1,viewWidth,viewHeight/2 + (viewWidth - 40)/2 - 1,paint);
    }

    /**
     * 外部设置裁剪框模式
     * @param cropType 裁剪类型 0 为圆形 1 为有上下边框的裁剪框 2 为边长为View宽度减40的正方形裁剪框
     */
    public void setCropType(int cropType){
        this.cropType = cropType;
    }

    /**
     * 外部设定矩形的高度
     * @param squareHeight 设定高度
     */
    public void setSquareHeight(int squareHeight){
        this.squareHeight = squareHeight;
    }

    public int getSquareHeight(){
        return squareHeight;
    }

}

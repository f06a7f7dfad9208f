/*
 * Draws a line chart of seven daily integer values ending yesterday, on a grid scaled to the
 * largest value. onDraw derives a rounded scale from the values and draws horizontal grid lines
 * with Y labels and a unit label. It then draws a vertical axis and date labels along X, and
 * finally the polyline with a circled value at each shown point. setList and setUnit replace the
 * data or the unit and request a redraw through postInvalidate, which may be called off the UI
 * thread.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cn21.android.news.utils.DeviceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 收益折线图
 * 
 */
public class MyProfitChartView extends View {

	/** Y轴刻度间隔  */
	int stepValue;
	/**
	 * Number of grid steps from zero to the scale top, derived in onDraw from maxValue and
	 * stepValue.
	 */
	int stepCount;
	/**	绘图区域*/
	int chartBottom;
	/**
	 * Largest value, rounded up in onDraw to a whole number of steps. 1000 is also the fallback
	 * scale when every value is zero.
	 */
	int maxValue = 1000;
	int gridCount = 4;
	/**
	 * Space below the plot for date labels, reset in onDraw to 55 or 80 by screen width.
	 * topPadding shifts every plotted y down.
	 */
	int bottomPadding = 80;
	int topPadding = 20;
	private Context context;

	/**	最近7天的数据*/
	List<Integer> values = new ArrayList<Integer>();
	
	/**
	 * Unit shown in parentheses above the Y labels.
	 */
	String unit = "分";
	

	public MyProfitChartView(Context context) {
		super(context);
		this.context = context;
		initValues();
	}

	public MyProfitChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initValues();
	}

	public MyProfitChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initValues();
	}

	/**
	 * Index 0 is seven days ago and index 6 is yesterday. For index 0 the offset is 604,800,000
	 * ms, which still fits an int.
	 */
	private String formatDayLabel(int index){
		long when = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * (7 - index);
		return formatDate(when);
	}
	
	public static String formatDate(long when) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
		return sdf.format(new Date(when));
	}
	
	/**
	 * Seeds seven zeros so a chart drawn before setList still has a full week of points.
	 */
	private void initValues() {
		if (values.size() == 0) {
			for (int i = 0; i < 7; i++) {
				values.add(0);
			}
		}
	}

	/**
	 * Text is 14 px on screens up to 540 px wide and 24 px otherwise. isLeft chooses left
	 * alignment at x; otherwise the text is centered on x.
	 */
	private void drawLabel(String text, int x, int y, Canvas canvas, Paint paint, boolean isLeft) {
		if (isLeft) {
			paint.setTextAlign(Align.LEFT);
		} else {
			paint.setTextAlign(Align.CENTER);
		}
        if (DeviceUtil.getScreenWidth(context) <= 540) {
            paint.setTextSize(14);
        } else {
            paint.setTextSize(24);
        }
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * Joins each point to the next. With fewer than two points nothing is drawn.
	 */
	private void drawPolyline(Point[] points, Canvas canvas, Paint paint) {
		Point from = new Point();
		Point to = new Point();
		for (int i = 0; i < points.length - 1; ++i) {
			Point point1 = points[i];
			Point point2 = points[i + 1];
			canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
		}
	}

	/**
	 * Maps each value linearly so that 0 lands at chartBottom and maxValue at 0, then shifts it by
	 * topPadding. With chartBottom 400 and maxValue 1000, a value of 250 gives 400 - 100 = 300,
	 * drawn at y 320. The division is done in double because maxValue is passed as one.
	 */
	private Point[] computePoints(List<Integer> values, List<Integer> marginX, double maxValue, int chartBottom) {
		Point[] points = new Point[values.size()];
		for (int i = 0; i < values.size(); ++i) {
			int height = chartBottom - (int) (values.get(i) * chartBottom / maxValue);
			points[i] = new Point(marginX.get(i), height + topPadding);
		}
		return points;
	} 

	/**
	 * Parses each element's string form as an int and keeps the largest. An empty list gives 0,
	 * and a non-numeric element throws.
	 */
	public int getMaxValue(List dataList)
	{
		int iReturn=0;
		try {
            int size = dataList.size();
            if (size >= 1) {
                iReturn = Integer.parseInt(dataList.get(0).toString());
                for (int j = 0; j < size; j++) {
                    int temp = Integer.parseInt(dataList.get(j).toString());
                    iReturn = temp > iReturn ? temp : iReturn;
                }
            }
		} catch (Exception e) {
			throw e;
		}
		return iReturn;
	}

	private boolean allZero = false;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        // Narrow screens get less room below the plot for the date labels.
        if (DeviceUtil.getScreenWidth(context) <= 720) {
			bottomPadding = 55;
        } else {
            bottomPadding = 80;
        }
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		int yCoord = this.getHeight();
		// Plot height is fixed on the first draw and reused on later draws.
		if (chartBottom==0) {
			chartBottom = yCoord - bottomPadding;
		}
		int xCoord = this.getWidth();
        int marginLeft = DeviceUtil.dip2px(context, 38);
        int marginRight = DeviceUtil.dip2px(context, 10);
		maxValue=getMaxValue(values);
		// All-zero data still gets a 0 to 1000 scale, and allZero suppresses the point markers.
		if (maxValue == 0) {
			allZero = true;
			maxValue = 1000;
		} else {
			allZero = false;
		}
		Log.d("chart", maxValue + "");
		// Max 1000 gives step 250 and 4 steps. Max 3 gives step 0, raised to 1, and 3 steps. Max 7
		// would give step 1; it is forced to 2, giving 4 steps, so the scale top is raised to 8.
		stepValue = maxValue / gridCount;
		if (stepValue < 1) {
			stepValue = 1;
		}
		if (maxValue<9&&maxValue>5) {
			stepValue = 2;
		}
		if (stepValue > 0) {
			stepCount = (maxValue + stepValue - 1) / stepValue;
			maxValue = stepCount * stepValue;
		}
		if (stepCount > 0) {
			// Runs to stepCount + 1. Indices 0 to stepCount each draw a grid line with its value
			// label, and the extra index places the unit label where the next line up would go.
			for (int i = 0; i < stepCount+2; ++i) {
				// With chartBottom 400, stepCount 4 and i 1 this gives 400 - 100 + 20 = 320, the
				// same y that computePoints gives a value a quarter of the way up the scale.
				int stepY = chartBottom - chartBottom * i / stepCount+topPadding;
				if (i == stepCount+1) {
					paint.setColor(Color.parseColor("#ff5d5e"));
					paint.setStyle(Style.FILL);
					paint.setStrokeWidth(1);
					drawLabel("（"+unit+"）", marginLeft / 2, stepY, canvas, paint, false);
				} else {
					paint.setColor(Color.parseColor("#e3e3e3"));
					paint.setStyle(Style.STROKE);
					paint.setStrokeWidth(2);
					canvas.drawLine(marginLeft, stepY, xCoord - marginRight, stepY, paint);
					paint.setColor(Color.parseColor("#ff5d5e"));
					paint.setStyle(Style.FILL);
					paint.setStrokeWidth(1);
					drawLabel("" + i * stepValue, (marginLeft - DeviceUtil.dip2px(context,24)) / 2, stepY, canvas, paint,true);
				}
			}
		}
		List<Integer> marginX = new ArrayList<Integer>();
		for (int i = 0; i < values.size(); ++i) {
			// Integer division happens before multiplying. Width 1080, marginLeft 114 and seven
			// values give a spacing of 966 / 7 = 138, so the points sit at 114, 252, 390 and so
			// on.
			marginX.add(marginLeft + (xCoord - marginLeft) / values.size() * i);
			// The vertical axis is drawn once, from 10 dp above the top padding down to the plot
			// bottom.
			if (i == 0) {
				paint.setColor(Color.parseColor("#e3e3e3"));
				paint.setStyle(Style.STROKE);
				paint.setStrokeWidth(2);
				canvas.drawLine(marginLeft, topPadding - DeviceUtil.dip2px(context,10), marginLeft, chartBottom+topPadding, paint);
			}
			paint.setColor(Color.parseColor("#3e4246"));
			paint.setStyle(Style.FILL);
			paint.setStrokeWidth(1);
			drawLabel(formatDayLabel(i), marginLeft + (xCoord - marginLeft) / values.size() * i, DeviceUtil.dip2px(context,25) + chartBottom, canvas, paint, false);
		}

		Point[] points = computePoints(values, marginX, maxValue, chartBottom);
			paint.setColor(Color.parseColor("#ff5d5e"));
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(2);
		drawPolyline(points, canvas, paint);
		for (int i = 0; i < points.length; i++){
				// Zero values and all-zero charts get no marker, and the first point never gets
				// one whatever its value.
				if (values.get(i)==0||allZero) {
					
				} else {
					if (i!=0) {
						paint.setColor(Color.WHITE);
						paint.setStyle(Style.FILL);
						canvas.drawCircle(points[i].x, points[i].y, DeviceUtil.dip2px(context,3), paint);
						paint.setColor(Color.RED);
						paint.setStyle(Style.STROKE);
						canvas.drawCircle(points[i].x, points[i].y, DeviceUtil.dip2px(context,3), paint);
						paint.setStyle(Style.FILL);
						drawLabel("" + values.get(i).toString(), points[i].x + DeviceUtil.dip2px(context, 10), points[i].y, canvas, paint, false);
					}
				}
		}
	}

	/**
	 * Stores the given list itself. Day labels count back from index 7, so a seven-entry list ends
	 * at yesterday.
	 */
	public void setList(List<Integer> list) {
		this.values = list;
		postInvalidate();
	}
	
	public void setUnit(String unit1) {
		this.unit = unit1;
		postInvalidate();
	}
}

/*
 * Draws a right triangle whose leg proportions follow the activity's aLength and bLength, with the
 * right angle at the bottom-right corner, angle wedges, side labels and red angle labels.
 * onSizeChanged stores the size and margin, and onDraw derives every coordinate from them.
 * onMeasure keeps the view square and caps it at 400 dp.
 */
package com.quarebex.pythagoras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

public class Graphics extends View {
  Main context;
  float width = 1f, height = 1f, margin = 20f;
  Paint paint = new Paint();
  RectF rect = new RectF();

  Graphics(Context context) {
    super(context);
    this.context = (Main) context;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (MeasureSpec.getSize(widthMeasureSpec) > pxFromDp(400)) {
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(pxFromDp(400), MeasureSpec.getMode(widthMeasureSpec));
    }
    // Passing the width spec for both dimensions makes the height follow the width, so the view is
    // square.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }

  public int pxFromDp(final float dp) {
    return (int) (dp * context.getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    paint.setAntiAlias(true);
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(width / 100f);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(width / 10f);
    paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
    boolean swap=false;
    // ratio is the shorter leg over the longer. For example, a=3 and b=4 gives 0.75 with swap set,
    // so the bottom edge a is drawn at three quarters of the span.
    double ratio=context.bLength/context.aLength;
    if(context.aLength<context.bLength){
      ratio=context.aLength/context.bLength;
      swap=!swap;
    }
    // Keep the triangle from getting too flat to draw
    if(ratio<0.3f)ratio=0.3f;

    // Point 1 is the right-angle corner at the bottom-right, point 2 is the left end of the bottom
    // edge and point 3 is the top of the right edge.
    float x1=width-margin, y1=height-margin;
    float x2=margin, y2=height-margin;
    float x3=width-margin, y3=margin+(height-margin*2f)*(1f-(float)ratio)-(height-margin*2f)*(1f-(float)ratio);
    // Vertical shift of the bottom edge and its labels
    float offset=0f;
    if(swap){
      y3=margin;
      x2=margin+(width-margin*2f)*(1f-(float)ratio);
      y2=height-margin;

    } else{
      x2=margin;
      x3=width-margin;
      // When a is the longer leg, the bottom edge keeps its full width and is raised by offset,
      // which shortens the vertical leg b to ratio of the span.
      offset=(height-margin*2f)*(1f-(float)ratio);
      y2-=offset;
      y1-=offset;}

    canvas.drawLine(x1, y1, x2, y2, paint);
    canvas.drawLine(x1, y1,x3, y3, paint);
    canvas.drawLine(x3, y3, x2, y2, paint);
    float markSize=(width-margin*2f)/10f;
    paint.setStyle(Paint.Style.STROKE);

    canvas.drawRect(x1-markSize,y1-markSize,x1,y1,paint);
    rect.left=x2-markSize;rect.top=y2-markSize;rect.right=x2+markSize;rect.bottom=y2+markSize;
    // The sweep is atan of rise over run, in degrees. Because y3 lies above y1 the sweep is
    // negative, so the wedge opens upward from the bottom edge toward the hypotenuse.
    canvas.drawArc(rect,0f,(float)(Math.atan((y3-y1)/(x1-x2))/Math.PI*180f),true,paint);
    rect.left=x3-markSize;rect.top=y3-markSize;rect.right=x3+markSize;rect.bottom=y3+markSize;
    // The wedge starts pointing down the right edge (90°) and sweeps by the angle at point 3
    // toward the hypotenuse.
    canvas.drawArc(rect,90f,(float)(Math.atan((x1-x2)/(y1-y3))/Math.PI*180f),true,paint);

    paint.setStyle(Paint.Style.FILL);

    // Each label subtracts offset so it follows the raised bottom edge.
    canvas.drawText("a", width-margin-(x1-x2)/2f,height-margin/4f-offset, paint);
    canvas.drawText("b", width-margin/4f,height-margin-(y1-y3)/2f-offset, paint);
    canvas.drawText("c", width-margin*1.5f-(x1-x2)/2f,height-margin*1.5f-(y1-y3)/2f-offset, paint);

    paint.setColor(Color.RED);
    canvas.drawText("\u03b1", x2,height-margin/4f-offset, paint);
    canvas.drawText("\u03b2", width-margin/4f,y3, paint);




  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    height = h;
    width = w;
    // The margin is a tenth of the width, so all padding scales with the view.
    margin = width / 10f;
    Log.d("ddd", width + " g " + height);
  }

}

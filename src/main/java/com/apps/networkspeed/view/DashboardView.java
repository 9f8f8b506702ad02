/*
 * Draws a speed gauge: a faint 210-degree background arc, a gradient band over the same span with
 * eight labelled ticks, the current number and unit in the middle, and a gradient needle arc
 * ending in a bitmap marker. setSpeed maps a raw speed onto an angle and starts two one-second
 * animators whose updates and end go to listener objects given this view. onDraw reads
 * progressAngle, speedValue and unit from public fields. onSizeChanged must run before onDraw,
 * since it builds the rectangles the arcs use.
 */
package com.apps.networkspeed.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.speedtest.dashboard.AngleUpdateListener;
import app.speedtest.dashboard.AnimationEndListener;
import app.speedtest.dashboard.SpeedUpdateListener;
import com.mk.tv.networkspeed.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DashboardView extends View {
    public int size;
    public int viewHeight;
    public int viewWidth;
    //绘制文本
    public String[] scaleLabels = {"0", "10", "20", "50", "100", "200", "500", "1000"};
    //画笔
    public Paint outerPaint;//外圈背景线
    public Paint progressPaint;//进度条扇形
    public Paint tickPaint;//刻度线
    public Paint gridPaint;
    public Paint labelPaint;//刻度说明文字
    public Paint valuePaint;//进度值和单位
    //圆心坐标
    public int centerX;
    public float speedValue = 0f;
    public float previousSpeed = 0f;
    public Paint needlePaint;//箭头提示
    public Paint bitmapPaint;
    public float progressAngle = 0f;//进度位置
    public Bitmap needleBitmap;//指针图片
    public float[] position = new float[2];   // 当前点的实际位置
    public float[] tangent = new float[2];   // 当前点的tangent值
    public Matrix matrix;
    /**
     * Starts at the full gauge span, but each setSpeed call overwrites it with that call's target
     * angle.
     */
    public float sweepAngle = 210f;
    public int tickLength;

    //单位
    public String unit = "";
    public BigDecimal bigDecimalValue;
    public DecimalFormat decimalFormat; //格式化对象
    //外圈
    public RectF outerRect;
    public int colorHigh = Color.parseColor("#ff0000");
    public int colorMid = Color.parseColor("#FFFF00");
    public int colorLow = Color.parseColor("#00ff00");
    public RectF middleRect;
    public RectF innerRect;
    public TypedArray attributes;
    public Context context = getContext();
    public Float outerStrokeWidth;
    public Float padding;
    public Float innerStrokeWidth;
    public Float labelTextSize;
    public Float needleStrokeWidth;
    public Float valueTextSize;
    public Float labelOffset;
    public Float unitTextSize;
    public Float unitOffset;
    public OnSpeedListener callBack;
    public OnAnimationEndListener callBackEnd;

    /**
     * When ifStart is true both animations restart from zero; otherwise they continue from
     * progressAngle and previousSpeed, so repeated calls glide on from the last shown position.
     */
    public void setSpeed(float values, boolean ifStart){
        Log.d("NetworkSpeed","[DashboardView-setSesameValues] values = " + values);

        // Piecewise linear: each span between neighbouring labels gets 30 degrees. Example:
        // 15,000,000 falls in the second band, giving 30 + 30 × 5,000,000 / 10,000,000 = 45
        // degrees. Zero or negative gives 0, and anything above 1,000,000,000 is capped at 210.
        if(values <= 0){
            sweepAngle = 0;
        } else if (values <= 1000_0000){
            sweepAngle = (30f * values)/1000_0000F;
        } else if (values <= 2000_0000){
            sweepAngle = 30+(30f * (values - 1000_0000))/1000_0000F;
        } else if (values <= 5000_0000){
            sweepAngle = 60+(30f * (values - 2000_0000))/3000_0000F;
        } else if (values <= 1_0000_0000){
            sweepAngle = 90+(30f * (values - 5000_0000))/5000_0000F;
        } else if (values <= 2_0000_0000){
            sweepAngle = 120+(30f * (values - 1_0000_0000))/1_0000_0000F;
        } else if (values <= 5_0000_0000){
            sweepAngle = 150+(30f * (values - 2_0000_0000))/3_0000_0000F;
        } else if (values <= 10_0000_0000){
            sweepAngle = 180+(30f * (values - 5_0000_0000))/5_0000_0000F;
        } else {
            sweepAngle = 210;
        }

        //初始化一个float类型的变量animator  主要作用是为了产生从起始角度到sweepAngle这个区间变化的值
        ValueAnimator animator = ValueAnimator.ofFloat(ifStart?0f:progressAngle, sweepAngle);
        // 先加速后减速的插值器
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 设置动画时长
        animator.setDuration(1000);
        animator.addUpdateListener(new AngleUpdateListener(this));
        animator.start();


        // The number animator matches the angle's duration and interpolator, so number and needle
        // move in step; only this one carries the end listener.
        ValueAnimator animatorSpeed = ValueAnimator.ofFloat(ifStart?0f:previousSpeed, values);
        animatorSpeed.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSpeed.setDuration(1000);
        animatorSpeed.addUpdateListener(new SpeedUpdateListener(this));
        animatorSpeed.addListener(new AnimationEndListener(this));
        animatorSpeed.start();
    }

    public DashboardView(Context context) {
        this(context,null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs,  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取属性
        attributes = context.obtainStyledAttributes(attrs, R.styleable.DashboardView);
        // Defaults are raw pixels, not dp.
        outerStrokeWidth = attributes.getDimension(R.styleable.DashboardView_outerStrokeWidth, 6F);
        innerStrokeWidth = attributes.getDimension(R.styleable.DashboardView_innerStrokeWidth, 26F);
        labelTextSize = attributes.getDimension(R.styleable.DashboardView_labelTextSize, 20F);
        needleStrokeWidth = attributes.getDimension(R.styleable.DashboardView_needleStrokeWidth, 6F);
        padding = attributes.getDimension(R.styleable.DashboardView_padding, 20F);
        valueTextSize = attributes.getDimension(R.styleable.DashboardView_valueTextSize, 100F);
        float valueLineSpacingMultiplier = attributes.getDimension(R.styleable.DashboardView_valueLineSpacingMultiplier, 40F);
        float labelValueMargin = attributes.getDimension(R.styleable.DashboardView_labelValueMargin, 100F);
        labelOffset = attributes.getDimension(R.styleable.DashboardView_labelOffset, 40F);
        float unitValueMargin = attributes.getDimension(R.styleable.DashboardView_unitValueMargin, 100F);
        unitTextSize = attributes.getDimension(R.styleable.DashboardView_unitTextSize, 24F);
        unitOffset = attributes.getDimension(R.styleable.DashboardView_unitOffset, 74F);
        // After recycling, the attributes field must not be read again; every value needed later
        // has already been stored in fields.
        attributes.recycle();
        // Fallback size for measureSize when the parent gives no exact size.
        size = dpToPx(320);
        tickLength = dpToPx(14);
        //外圈背景线
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setStrokeWidth(outerStrokeWidth);
        outerPaint.setColor(Color.WHITE);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setAlpha(80);
        // 进度条扇形
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeWidth(innerStrokeWidth);
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAlpha(90);
        progressPaint.setStyle(Paint.Style.STROKE);
        //进度值和单位
        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStrokeWidth(4);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.WHITE);
        tickPaint.setAlpha(120);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setAlpha(130);

        // 外数字
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(Color.WHITE);
        // 进度箭头
        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setStrokeWidth(needleStrokeWidth);
        needlePaint.setColor(Color.WHITE);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setAntiAlias(true);
        needleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_circle);
        matrix = new Matrix();
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 14 dp at density 2.625 is 36.75,
     * plus 0.5 gives 37.25, truncated to 37.
     */
    public int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * AT_MOST takes the smaller of the limit and the default, so a 320 dp default at density 2
     * (640 px) inside a 500 px limit measures 500; EXACTLY uses the given size; UNSPECIFIED and
     * any other mode fall back to the default.
     */
    public int measureSize(int measureSpec, int defaultSize) {
        int result;
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, defaultSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = defaultSize;
                break;
        }
        return result;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, size);
        int height = measureSize(heightMeasureSpec, size);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {//尺寸改变时重新计算绘制区域
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Only the width is halved; onDraw uses centerX as both pivot coordinates, so the drawing
        // assumes a square view.
        centerX = viewWidth / 2;
        outerRect = new RectF(padding, padding,viewWidth - padding, viewHeight - padding);
        // Inset by tickLength so the gradient band sits inside the background arc; outerRect and
        // innerRect are the same rectangle, so the needle traces the background arc.
        middleRect = new RectF(padding + tickLength, padding + tickLength,viewWidth - padding - tickLength, viewHeight - padding-tickLength);
        innerRect = new RectF(padding, padding,viewWidth - padding, viewHeight - padding);
    }

    @Override
    public void onDraw(Canvas canvas) {//作画的过程---自定义view的核心
        super.onDraw(canvas);
        //绘制外圈背景弧
        canvas.drawArc(outerRect, 150f + 15f, 210f, false, outerPaint);

        // Positions are fractions of a full turn: 0.58 × 360 ≈ 209 degrees, so the three colours
        // spread over the 210-degree gauge once the gradient is rotated to start at 165 degrees.
        int colors[] = {colorHigh, colorMid, colorLow};//梯度条颜色数组预存
        float positions[] = {0, 0.29f, 0.58f};
        SweepGradient sweepGradient = new SweepGradient(viewWidth / 2, viewHeight / 2, colors, positions);//渐变梯度绑定一个渐变器

        Matrix matrix = new Matrix();//从位映射中使用的基于32位浮点值的矩阵
        matrix.setRotate(150f + 15f, viewWidth / 2, viewHeight / 2);//旋转渐变的起点
        sweepGradient.setLocalMatrix(matrix);//通过矩阵旋转渐变器，使颜色从起始角度开始
        progressPaint.setShader(sweepGradient);
        //绘制进度条---梯度
        canvas.drawArc(middleRect, 150f + 15f, 210f, false, progressPaint);
        canvas.save();//保存画布状态，后面的旋转不影响其他绘制
        //将画布整体旋转到起始刻度位置
        canvas.rotate(-105f, centerX, centerX);//设置画布旋转角度
        // Outer edge of the gradient band, measured from the top: middleRect's inset minus half
        // the band's stroke, less one pixel.
        float mTickOffset = padding + tickLength - progressPaint.getStrokeWidth()/2 - 1;
        for (int i = 0; i <= 25; i++) {
            canvas.rotate(8, centerX, centerX);
        }
        canvas.restore();//画布初始状态
        //绘制刻度描述,
        canvas.save();
        // Turns a vertical tick at the top (270 degrees) back by 105 to 165 degrees, the arc
        // start. Each loop pass then rotates by segmentAngle (30), so the eighth label lands at
        // 375, the arc end.
        canvas.rotate(-105f, centerX, centerX);
        int startY = (int) mTickOffset;
        // Each tick spans the band's full stroke width, from its outer edge to its inner edge.
        int endY = (int) (startY + progressPaint.getStrokeWidth());
        int segmentAngle = 210 / (scaleLabels.length - 1);
        for (int i = 1; i < scaleLabels.length + 1; i++) {
            // 绘制刻度线和刻度文字
            float textWidth = labelPaint.measureText(scaleLabels[i - 1]);
            canvas.drawLine(centerX, startY , centerX,  endY, tickPaint);
            // Text is centred on the tick and pushed labelOffset past the tick's inner end, toward
            // the centre.
            canvas.drawText(scaleLabels[i - 1], centerX - textWidth / 2, endY + labelOffset, labelPaint);
            canvas.rotate(segmentAngle, centerX, centerX);
        }
        canvas.restore();
        //绘制进度文字
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setStyle(Paint.Style.STROKE);
        // speedValue is printed through String.valueOf, so any fraction it holds is shown. Value
        // and unit share valuePaint, which is why text size and style are reset before each draw.
        canvas.drawText(String.valueOf(speedValue), centerX, labelOffset+centerX, valuePaint);
        //绘制单位文字
        valuePaint.setTextSize(unitTextSize);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawText(unit, centerX, unitOffset+centerX, valuePaint);
        //计算指示器的坐标,指示器和进度圆弧是同一个圆心
        int colors2[] = {colorHigh, colorMid, colorLow};//梯度条颜色数组预存
        Path path = new Path();//封装路径
        path.addArc(innerRect, 150f + 15f, progressAngle);

        PathMeasure pathMeasure = new PathMeasure(path, false);//测量路径得工具对象
        float h = pathMeasure.getLength();
        pathMeasure.getPosTan(h, position, tangent);
        // this.matrix is the field used for the bitmap transform; the plain matrix on the gradient
        // lines below is the local one created earlier in this method.
        this.matrix.reset();
        // 由于是方形的图片，这里取宽或高都是一样的，然后position记录了当前点，
        // 然后指示器的中心就是这个点，因此用图片高宽的一半，就可以准确把图片放在点的中心了。
        this.matrix.postTranslate(position[0] - needleBitmap.getWidth()/2, position[1] - needleBitmap.getHeight()/2);

        SweepGradient sweepGradient2 = new SweepGradient(viewWidth/2, viewHeight/2, colors2, positions);//渐变梯度绑定一个渐变器
        // The needle gradient is rotated to 164 degrees, one less than the band's.
        matrix.setRotate(150f + 14f, viewWidth/2, viewHeight/2);//旋转渐变的起点
        sweepGradient2.setLocalMatrix(matrix);//通过矩阵旋转渐变器，使颜色从起始角度开始
        needlePaint.setShader(sweepGradient2);
        //绘制进度路径
        canvas.drawPath(path, needlePaint);
        //根据坐标 画图片
        if (progressAngle != 0) {
            canvas.drawBitmap(needleBitmap, this.matrix, bitmapPaint);
            bitmapPaint.setColor(Color.WHITE);
            canvas.drawCircle(position[0], position[1], 8, bitmapPaint);
        }
    }

    public interface OnSpeedListener{
        void onSpeedChanged(String value);
    }

    public interface OnAnimationEndListener{
        void onFinished();
    }

    /**
     * No method of this class invokes either callback itself; both are plain public fields.
     */
    public void setCallBackEnd(OnAnimationEndListener callBackEnd) {
        this.callBackEnd = callBackEnd;
    }
    public void setCallBack(OnSpeedListener callBack) {
        this.callBack = callBack;
    }
}

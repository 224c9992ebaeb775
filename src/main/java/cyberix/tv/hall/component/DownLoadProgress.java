/*
 * Draws a download progress overlay on an image button: onDraw fills a circle from the bottom up
 * in proportion to progress, and dispatchDraw writes the percentage on top. Callers store a value
 * with setProgress and then call refresh to repaint, while reset hides both layers by setting
 * progress back to -1. The field initialisers read colors through HallActivity.hallActivity, so
 * that static must be set before any instance is built.
 */
package cyberix.tv.hall.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageButton;

import cyberix.tvjl.hall.R;
import cyberix.tvjl.hall.activity.HallActivity;

public class DownLoadProgress extends ImageButton {
    private Paint paint;
    private int coverColor = HallActivity.hallActivity.getResources().getColor(R.color.download_covercolor);// 覆盖颜色
    private int padding = 3;// 内边距
    /**
     * Any negative value means no overlay is drawn; 0 to maxProgress is the live range.
     */
    private int progress = -1;// 进度
    private boolean downloading = true;// 下载状态
    private int textColor = HallActivity.hallActivity.getResources().getColor(R.color.download_textcolor);// 文字颜色
    private int maxProgress = 100;// 最大进度
	   
    public DownLoadProgress(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    } 
     
    public DownLoadProgress(Context context,AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DownLoadProgress(Context context) {
        super(context);
        initPaint();
    }
     
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);  //消除锯齿
        paint.setStrokeWidth(6);   //线宽
        paint.setTextSize(24);
        paint.setTextAlign(Paint.Align.CENTER);
        
        paint.setColor(coverColor);  
    }
    
    public final void reset() {
        progress = -1;
        invalidate();
    }

    /**
     * Only stores the value, so nothing repaints until refresh or another invalidate.
     */
    public final void setProgress(int progress) {
        this.progress = progress;
    }
    
    public final void refresh() {
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
    	if (progress >= 0) {
    		paint.setColor(textColor);  
    		// Integer percentage: progress 37 of 100 gives "37%", drawn below the centre at height
    		// / 1.6.
    		int fill = (progress * 100) / maxProgress;
    		canvas.drawText("" + fill + "%", getWidth() / 2, (int) (getHeight() / 1.6), paint); // 中间的进度百分比
    	}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (progress >= 0) {
        	int w = getWidth() - (padding * 2);
            int h = getHeight() - (padding * 2);
            int centerX = w / 2;
            int centerY = h / 2;
            
            // Example: progress 40 with h 100 gives fill 40 and an unfilled band of about 60 rows;
            // the DIFFERENCE clip cuts away that top band, so only the lower 40% of the circle
            // shows.
            int fill = (int) (100 * (1.0f * progress / maxProgress));
            int unfilledHeight = (int) (0.01 * (100 - fill) * h);
            
            canvas.save();
            
            canvas.translate(padding, padding);
            canvas.clipRect(0, 0, w, unfilledHeight, Region.Op.DIFFERENCE);
            
            // Reset each time because dispatchDraw leaves the shared paint set to textColor.
            paint.setColor(coverColor);
            
            if (fill == 100) {
            	paint.setColor(HallActivity.hallActivity.getResources().getColor(R.color.download_over)); 
             	downloading = false;
            }
            
            // A radius of centerX makes the circle's diameter equal to the padded width.
            canvas.drawCircle(centerX, centerY, centerX, paint);
            canvas.restore();
        }
       
    }
}

/*
 * A WebView that shows a 40dp loading indicator with a percentage label at its center while a page
 * loads. The inner chrome client stores each progress value and hides the indicator at 100. Below
 * 100, onDraw re-centers the indicator and draws the label under it. Every size comes from
 * dipTopx, so DRemberValue.BoxContext must be set before construction or all sizes are 0.
 */
package main.box.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class ProgressWebView extends WebView{

    private BCMyLoadnig progressBar2;
    private Paint paint = new Paint();
    private int progress = 0;
    private Context mContext;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(dipTopx(12));
        paint.setARGB(255, 255, 102, 0);
        paint.setAntiAlias(true);
        mContext=context;
        progressBar2 = new BCMyLoadnig(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dipTopx(40), dipTopx(40));
        progressBar2.setLayoutParams(lp);
        // In the layout editor preview, the indicator is not attached and no chrome client is
        // installed.
        if(!isInEditMode()){
            addView(progressBar2);
            setWebChromeClient(new WebChromeClient());
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progress = newProgress;
            if (newProgress == 100) {
                progressBar2.setVisibility(GONE);
            } else {
                if (progressBar2.getVisibility() == GONE)
                    progressBar2.setVisibility(VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
    
    private int dipTopx(float dipValue)  
    {  
    	if(DRemberValue.BoxContext ==null) return 0;
    	
        final float scale =DRemberValue.BoxContext.getResources().getDisplayMetrics().density;  
        // Adding 0.5 rounds to the nearest pixel: at density 2.0, 12dip gives 24.5, which becomes
        // 24.
        return (int) (dipValue * scale + 0.5f);  
    } 

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 100) {
        	String txt = progress + "%";
        	int width = getWidth()/2;
        	int height  = getHeight()/2;
        	// Subtracting 20dp, half the 40dp indicator size, centers it on the view.
        	progressBar2.setX(width-dipTopx(20));
        	progressBar2.setY(height-dipTopx(20));
        	// ln is the digit count plus 2, so 42 gives 4. The label then shifts left by 6dp*4/2 =
        	// 12dp to sit roughly centered.
        	int ln = (String.valueOf(progress).length()+2);
        	canvas.drawText(txt, width - dipTopx(6)*ln/2,  dipTopx(30)+height, paint);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

}

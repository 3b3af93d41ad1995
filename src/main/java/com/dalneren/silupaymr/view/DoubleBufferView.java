/*
 * A view that draws from an off-screen bitmap the size of the view. The first pre-draw pass that
 * sees a non-zero size creates the bitmap with its Canvas and Paint, and onDraw then copies that
 * bitmap to the screen. Subclasses hook in through preInit and afterInit around construction,
 * afterGetSize once the bitmap exists, and getSCBitmap to supply their own bitmap; they draw into
 * mCanvas.
 */
package com.dalneren.silupaymr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class DoubleBufferView extends View {

	Paint mPaint = null;
	Bitmap mSCBitmap = null;
	Canvas mCanvas = null;
	protected int width = 0;
	protected int height = 0;
	private boolean isInit = false;
	
	public DoubleBufferView(Context context) {
		super(context);
		preInit();
		init();
		afterInit();
	}
	
	public DoubleBufferView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preInit();
		init();
		afterInit();
	}
	
	protected void preInit() {
		
	}
	
	private void init() {
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				width = DoubleBufferView.this.getWidth();
				height = DoubleBufferView.this.getHeight();
				Log.v("ts", "宽" + width + "," + height);
				// Drawing goes ahead while the size is still zero. Once the size is known the
				// listener removes itself and returns false, which cancels that frame.
				if(width > 0 && height > 0) {
					// isInit makes sure the bitmap is created only once.
					if(!isInit) {
						initCanvas();
						afterGetSize();
					}
					DoubleBufferView.this.getViewTreeObserver().removeOnPreDrawListener(this);
					return false;
				}
				return true;
			}
		});
	}
	
	protected void afterInit() {
		
	}
	
	protected void afterGetSize() {
		
	}
	
	private void initCanvas() {
		isInit = true;
		mSCBitmap = getSCBitmap();
		mCanvas = new Canvas();
		mCanvas.setBitmap(mSCBitmap);
		mPaint = new Paint();
	}
	
	protected Bitmap getSCBitmap() {
		// Depends on width and height having been read in the pre-draw pass, so it only works
		// after the size is known.
		return Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until the bitmap exists.
		if(mSCBitmap != null) {
			canvas.drawBitmap(mSCBitmap, 0, 0, mPaint);
		}
	}

}

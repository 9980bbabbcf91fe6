/*
 * Extends XMesh with frame-stepped transitions: fade, slide, scale and a parabolic arc. Each start
 * method records a target, a per-frame step and a frame count, and update advances every active
 * transition by one step per call. Fade, slide and scale snap to their exact target on the last
 * step. Constructors build either a flat-colour quad from a size and an XColor, or a textured quad
 * from a Bitmap's pixel size. Transitions only change the inherited fields; zoom changes reach the
 * vertices through XMesh's rebuild on the next draw.
 */
package meltera.root.shape;

import android.graphics.Bitmap;

import meltera.rt.XColor;

import javax.microedition.khronos.opengles.GL10;

public class XPlane extends XMesh {


	private float textureCoordinates[] = null;


	// 淡入/淡出效果用
	protected float tmpOpacity = 0.0f; //淡入淡出时用于根据每帧变化的不透明度
	protected float endOpactiy = 0.0f; // 结束时的不透明度
	protected float diffO = 0.0f; // 每帧变化的不透明度
	protected int fadeFrames = 0; // 记录达到EndOpactiy需要的帧数
	// 滑动/移动效果用
	protected float tmpX = 0.0f, tmpY = 0.0f;
	protected int endX = 0, endY = 0;
	protected float diffX = 0.0f, diffY = 0.0f;
	protected int slideFrames = 0;
	// 缩放效果用
	protected float tmpZoomX = 0.0f, tmpZoomY = 0.0f;
	protected float endZoomX = 0.0f, endZoomY = 0.0f;
	protected float diffZoomX = 0.0f, diffZoomY = 0.0f;
	protected int scaleFrames = 0;
	
	// 抛物线效果用
	protected float tmpA = 0.0f;
	protected int tmpB = 0,tmpC = 0;
	protected float PstartX = 0.0f,diffPX = 0.0f,tmpPX = 0.0f;
	protected boolean LeftPX = false;
	protected int parabolaFrames = 0;

	public XPlane() {}

	/**
	 * 按指定宽高，颜色初始化XPlane
	 * 
	 * @param iWidth
	 * @param iHeight
	 * @param color
	 *            颜色类(XColor)
	 */
	public XPlane(int iWidth, int iHeight, XColor color) {

		float width = iWidth;
		float height = iHeight;

		short[] newIndices = new short[6];
		newIndices[1] = 1;
		newIndices[2] = 2;
		newIndices[3] = 1;
		newIndices[4] = 3;
		newIndices[5] = 2;
		float[] newVertices = new float[] { toGLX(0), toGLY(height), 0.0f,
				toGLX(width), toGLY(height), 0.0f, toGLX(0), toGLY(0), 0.0f,
				toGLX(width), toGLY(0), 0.0f };
		// 设置颜色
		rgba = color.OColor();

		// 设置顶点索引
		this.setIndices(newIndices);
		// 设置顶点坐标
		this.setVertices(newVertices);

	}

	/**
	 * 按指定Bitmap初始化XPlane
	 * 
	 * @param iBitmap
	 */
	public XPlane(Bitmap iBitmap) {
		initTexture(iBitmap);
	}

	/**
	 * 初始化XPlane里面的纹理
	 * 
	 * @param iBitmap
	 */
	protected void initTexture(Bitmap iBitmap) {
		// A null bitmap builds nothing, so draw skips the plane entirely.
		float width;
		float height;
		float[] newVertices;

		short[] newIndices = new short[6];
		newIndices[1] = 1;
		newIndices[2] = 2;
		newIndices[3] = 1;
		newIndices[4] = 3;
		newIndices[5] = 2;

		/* 按图片宽高创建顶点 */
		if (iBitmap != null) {
			width = iBitmap.getWidth();
			height = iBitmap.getHeight();
			newVertices = new float[] { toGLX(0), toGLY(height), 0.0f,
					toGLX(width), toGLY(height), 0.0f, toGLX(0), toGLY(0), 0.0f,
					toGLX(width), toGLY(0), 0.0f };
			// 设置顶点索引
			this.setIndices(newIndices);
			// 设置顶点坐标
			this.setVertices(newVertices);

			if (iBitmap != null) {
				loadBitmap(iBitmap);
				updateTextureCoordinates();
			}
		}

	}

	/**
	 * 淡入或淡出至不透明
	 * 
	 * @param bOpacity
	 *            起始不透明度
	 * @param eOpacity
	 *            结束不透明度
	 * @param frames
	 *            过渡帧数
	 */
	public void fade(float bOpacity,float eOpacity, int frames) {
		// Only the upper bound is clamped. With frames of 0 or less the fade is immediate, and an
		// opacity of 0 or below also hides the plane.
		if (eOpacity > 1f)
			eOpacity = 1f;

		if (frames <= 0) {

			this.opacity = eOpacity;
			visible = (opacity > 0f);
		} else {

			this.fadeFrames = frames;
			this.endOpactiy = eOpacity; // 记录结束时的不透明度
			// e.g. fade(0, 1, 4) steps by 0.25. When start equals end, the step is set to 0.1, but
			// updateFade stops at once because opacity already equals the target.
			this.diffO = (eOpacity - bOpacity) / (frames * 1.0f);
			if (this.diffO == 0.0f)
				this.diffO = 0.1f;
			this.tmpOpacity = bOpacity;
			this.opacity = bOpacity;
		}

	}

	/**
	 * 淡入或淡出至不透明
	 * 
	 * @param eOpacity
	 *            结束不透明度
	 * @param frames
	 *            过渡帧数
	 */
	public void fadeTo(float eOpacity, int frames) {

		fade(opacity, eOpacity, frames);

	}

	private void updateFade() {
		// Exact float equality ends the fade early only when a step lands exactly on the target.
		if (opacity == endOpactiy) { // 当前不透明度已达到endOpactiy, 渐变结束

			fadeFrames = 0;
		} else { // 渐变进行中
			if (opacity > 1f)
				opacity = 1f;

			// Trace of fade(0, 1, 4): updates give 0.25, 0.5, 0.75, then the counter reaches 0 and
			// opacity snaps to 1.
			if (fadeFrames > 0) {
				fadeFrames--;
				if (fadeFrames <= 0)
					opacity = endOpactiy;
				else {
					tmpOpacity += diffO;
					opacity = tmpOpacity;
				}
				visible = (opacity > 0f);

			}
		}
	}

	/**
	 * 平移
	 * 
	 * @param bX
	 *            起始X坐标
	 * @param bY
	 *            起始Y坐标
	 * @param eX
	 *            结束X坐标
	 * @param eY
	 *            结束Y坐标
	 * @param frames
	 *            过渡帧数
	 */
	public void slide(int bX, int bY, int eX, int eY, int frames) {
		if (frames <= 0) { // 不做渐变

			this.x = eX;
			this.y = eY;
		} else { // 做坐标渐变

			this.slideFrames = frames;
			this.endX = eX; // 记录结束X坐标
			this.endY = eY; // 记录结束Y坐标

			// e.g. slide(0, 0, 100, 0, 4) gives diffX 25, so x reaches 25, 50, 75, then exactly
			// 100.
			this.diffX = (endX - bX) / (frames * 1.0f); // 计算每帧X坐标变化量
			this.diffY = (endY - bY) / (frames * 1.0f); // 计算每帧Y坐标变化量

			this.tmpX = bX; // 设置当前帧X坐标
			this.tmpY = bY; // 设置当前帧Y坐标

			this.x = bX; // 设置坐标
			this.y = bY;
		}
	}

	/**
	 * 平移
	 * 
	 * @param eX
	 *            结束X坐标
	 * @param eY
	 *            结束Y坐标
	 * @param frames
	 *            过渡帧数
	 */
	public void slideTo(int eX, int eY, int frames) {
		slide(x, y, eX, eY, frames);
	}

	private void updateSlide() {
		if (slideFrames > 0) { // 坐标渐变正在进行

			slideFrames--; // 每次刷新将要执行的渐变次数-1

			if (slideFrames <= 0) { // 渐变执行完毕

				x = endX; // 修改坐标
				y = endY;
			} else { // 渐变执行中

				// Accumulating in floats lets fractional steps add up, while x and y receive
				// truncated copies. Any outside change to x or y is overwritten on the next
				// update.
				tmpX += diffX; // 修正xtemp
				tmpY += diffY; // 修正ytemp

				x = (int) tmpX; // 修改坐标
				y = (int) tmpY;
			}
		}
	}

	/**
	 * 尺寸变换
	 * 
	 * @param bzx
	 *            起始X缩放比例
	 * @param bzy
	 *            起始Y缩放比例
	 * @param ezx
	 *            结束X缩放比例
	 * @param ezy
	 *            结束Y缩放比例
	 * @param frames
	 *            过渡帧数
	 */
	public void scale(float bzx, float bzy, float ezx, float ezy, int frames) {
		if (frames <= 0) { // 不做渐变
			this.zoomX = ezx;
			this.zoomY = ezy;
		} else {
			// 缩放初始化参数
			this.scaleFrames = frames;

			this.endZoomX = ezx;
			this.endZoomY = ezy;

			// e.g. scale(1, 1, 2, 2, 4) steps by 0.25. Each new zoom value makes XMesh rebuild the
			// quad on the next draw.
			this.diffZoomX = ((endZoomX - bzx) / frames) * 1.0f;
			this.diffZoomY = ((endZoomY - bzy) / frames) * 1.0f;

			this.tmpZoomX = bzx;
			this.tmpZoomY = bzy;

			this.zoomX = bzx;
			this.zoomY = bzy;
		}
	}

	/**
	 * 尺寸变换
	 * 
	 * @param ezx
	 *            结束X缩放比例
	 * @param ezy
	 *            结束Y缩放比例
	 * @param frames
	 *            过渡帧数
	 */
	public void scaleTo(float ezx, float ezy, int frames) {
		scale(zoomX, zoomY, ezx, ezy, frames);
	}

	private void updateScale() {
		if (scaleFrames > 0) {

			scaleFrames--;

			if (scaleFrames <= 0) {
				zoomX = endZoomX;
				zoomY = endZoomY;
			} else {
				tmpZoomX += diffZoomX;
				tmpZoomY += diffZoomY;

				zoomX = tmpZoomX;
				zoomY = tmpZoomY;
			}
		}
	}
	/**
	 * 
	 * @param xRoat 系数
	 * @param b 顶点高度
	 * @param frames 过渡帧数
	 * @param left 向左还是向右
	 * 
	 */
		public void parabola(float xRoat,int b,int frames,boolean left,int cycle) {

			
				// The arc is rise = a·p² + b over p from -root to +root, with the current y as
				// baseline. a and b need opposite signs, otherwise root is NaN. e.g. a = -0.01, b
				// = 100, frames 20, cycle 0: root 100 and step 10, so rise peaks at 100 midway and
				// returns to 0 after 20 frames. A positive cycle carries p past the root, so the
				// plane drops below the baseline.
				this.tmpA = xRoat;
				this.tmpB = b;
				this.tmpC = y;
				this.PstartX = (float) Math.sqrt(-tmpB/tmpA);
				this.LeftPX = left;
				parabolaFrames = frames;
				this.tmpPX = -Math.abs(PstartX);
				this.diffPX = (Math.abs(PstartX)*(cycle+2))/(parabolaFrames) *1.0f;
		}

		private void parabolaupdate() {
			if (parabolaFrames > 0) {
				
				parabolaFrames --;
				// x moves by the step truncated to int, so a step of 2.5 moves 2 pixels per frame.
				// left = true adds to x and false subtracts. The arc sets y measured up from the
				// captured baseline, because game y grows downward.
				tmpPX += diffPX;
				int rise = (int) (tmpA * tmpPX * tmpPX + tmpB);
				if(LeftPX){
					x += (int) diffPX;
				}else{
					x -= (int) diffPX;
				}
				y = tmpC - rise;
			}
		}


	/**
	 * 停止所有过渡转化
	 */
	public void stopTrans() {
		// Values freeze wherever they are; nothing snaps to its target.
		fadeFrames = 0;
		slideFrames = 0;
		scaleFrames = 0;
		parabolaFrames = 0;
	}

	
	public void dispose() {
	}

	public void update(final GL10 gl) {
		// The parabola update runs last, so during a simultaneous slide its y overwrites the
		// slide's y and its x step is added on top.
		updateFade();
		updateSlide();
		updateScale();
		parabolaupdate();
	}

	public boolean isFading() {
		return this.fadeFrames > 0;
	}

	public boolean isSliding() {
		return this.slideFrames > 0;
	}

	public boolean isScaling() {
		return this.scaleFrames > 0;
	}


	// 注册纹理贴图坐标数据
	private void updateTextureCoordinates() {
		// This is private, so it does not override XMesh's version. XMesh.draw replaces these
		// unmirrored coordinates with its own, mirror-aware ones on the first draw after loading.
		textureCoordinates = new float[] { 0, 1, 1, 1, 0, 0, 1, 0 };
		
		// 设置顶点纹理坐标数据
		setTextureCoordinates(textureCoordinates);

	}

}

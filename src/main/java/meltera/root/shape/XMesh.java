/*
 * Draws one indexed triangle mesh, normally a two-triangle quad, with fixed-function GL10 calls.
 * Vertices, indices, optional per-vertex colours and texture coordinates are kept in direct
 * native-order buffers. Position, rotation, zoom, opacity, mirroring and an optional viewport
 * offset are public fields read on every draw. For a bitmap mesh, a zoom change rebuilds the quad
 * on the next draw, and a loadBitmap call uploads the texture on the next draw, where a GL10 is
 * available. Texture names are shared through XVal.TMap, keyed by Bitmap. The static helpers
 * convert game units to GL units with the ratios from XView.init.
 */
package meltera.root.shape;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import meltera.rt.XVal;
import meltera.rt.XViewport;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public  class XMesh {
	private FloatBuffer vertexBuffer = null;
	// 绑定顶点坐标数组的缓冲区
	private ShortBuffer indexBuffer = null;
	// 绑定顶点索引数组的缓冲区
	private int vNumOfIndices = -1; // 索引数
	protected float rgba[] = {1f,1f,1f,1f};

	private FloatBuffer colorBuffer = null;
	// 绑定顶点颜色数组的缓冲区

	private FloatBuffer mTextureBuffer = null;
	// 绑定顶点贴图坐标数组的缓冲区

	public int x = 0; // x 坐标
	public int y = 0; // y 坐标
	public int z = 0; //z 坐标
	public float angle = 0.0f;
	public float zoomX = 1f, zoomY = 1f;
	/**
	 * These hold the zoom the current quad was built for. They start at 1, so an unscaled quad
	 * built by a constructor is not rebuilt while zoom stays 1.
	 */
	private float tempZoomX = 1f,tempZoomY = 1f;
	/**
	 * Forces one rebuild even when zoom is unchanged; updateBuffer clears it afterwards.
	 */
	public boolean isReZoom = false;
	public float opacity = 1f; // 不透明度 0～1
	public boolean mirror = false; // 镜像
	public XViewport viewport;

	/**
	 * Set by loadBitmap and cleared in draw once the pixels are uploaded.
	 */
	private boolean mShouldLoadTexture = false;

	protected Bitmap mBitmap;

	/**
	 * 是否显示
	 */
	public boolean visible = true;

	public void draw(GL10 gl) { // 绘制本XMesh
		// Nothing is drawn when the mesh is hidden or fully transparent. A colour plane needs
		// vertices and no texture coordinates, and a bitmap mesh is skipped once its Bitmap is
		// recycled.
		if (visible && opacity != 0f)
			// without a bitmap only a colour plane (vertices, no texture) is drawn
			if (mBitmap == null ? vertexBuffer == null || mTextureBuffer != null : mBitmap.isRecycled())
				return;
			else {
		// 保存当前的模型观察矩阵
			gl.glPushMatrix();

			// This may replace vertexBuffer, so it must run before glVertexPointer reads it.
			updateBuffer();
			
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

			// 为画笔指定顶点坐标数据
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

			// A colour plane uses its flat rgba. A bitmap mesh clamps opacity to 1, writing the
			// clamp back to the field, and modulates the texture by it.
			if (mBitmap == null)
				gl.glColor4f(rgba[0],rgba[1],rgba[2],rgba[3]);
			else {if (opacity > 1f)
				opacity = 1f;
				gl.glColor4f(opacity, opacity, opacity, opacity);
			}

			if (colorBuffer != null) {
				// 允许使用顶点颜色数组进行绘制
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				// 为画笔指定顶点颜色数据
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
			}

			// The upload happens here rather than in loadBitmap because only draw has a GL10.
			if (mShouldLoadTexture) {
				LoadGlTexture(gl);
				updateTextureCoordinates();
				mShouldLoadTexture = false;
			}
			// 绑定当前纹理
			if (XVal.TMap.get(mBitmap) != null
					&& XVal.TMap.get(mBitmap) != -1
					&& mTextureBuffer != null) {
				// 允许使用纹理
				gl.glEnable(GL10.GL_TEXTURE_2D);
				// 开启顶点纹理坐标数据
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				// Coordinates are rebuilt on every textured draw, so toggling mirror takes effect
				// on the next frame.
				updateTextureCoordinates();
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, XVal.TMap.get(mBitmap));
			}

			// 启用阴影平滑
			gl.glShadeModel(GL10.GL_SMOOTH);

			// A viewport shifts the mesh by its position plus its offset, in game units.
			int x0 = x;
			int y0 = y;
			if (viewport != null) {
				x0 +=  viewport.x + viewport.ox;
				y0 +=  viewport.y + viewport.oy;
			}

			// The quad is already anchored at the top-left GL corner, so the offset is converted
			// as a width and height. Y is negated because game y grows downward. The rotation that
			// follows turns vertices about the model-space origin before this translation applies.
			gl.glTranslatef(toGLWidth(x0), -toGLHeight(y0), 0);
			gl.glRotatef(angle, 0, 0, 1f);
			gl.glDrawElements(GL10.GL_TRIANGLES, vNumOfIndices,
					GL10.GL_UNSIGNED_SHORT, indexBuffer);

			// 禁止使用顶点数组
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			// 禁止使用纹理贴图
			if (XVal.TMap.get(mBitmap) != null
					&& XVal.TMap.get(mBitmap) != -1 && mTextureBuffer != null) {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}

			// Every draw leaves culling, depth test and alpha test switched off for whatever is
			// drawn next.
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_ALPHA_TEST);
			// Restores the saved matrix, so translations and rotations never accumulate across
			// meshes.
			gl.glPopMatrix();
		}
	}

	private void updateBuffer() {
		// Only a bitmap mesh rebuilds, sizing the quad from the bitmap's pixels times zoom, e.g.
		// 100x50 at zoomX 2 gives width 200, and with XRATIO 1/270 toGLX(200) is about -0.26.
		if (mBitmap != null && (tempZoomX!=zoomX||tempZoomY!=zoomY||isReZoom)) {
			short[] newIndices;
			float[] newVertices;
			tempZoomX = zoomX;
			tempZoomY = zoomY;
			
				float width= getMbitBitmap().getWidth()*zoomX;
				float height= getMbitBitmap().getHeight()*zoomY;
			
			// Vertices are ordered bottom-left, bottom-right, top-left, top-right; the indices
			// 0,1,2 and 1,3,2 form the two triangles. Index 0 is left at its default of 0.
			newIndices = new short[6];
			newIndices[1] = 1;
			newIndices[2] = 2;
			newIndices[3] = 1;
			newIndices[4] = 3;
			newIndices[5] = 2;
			newVertices = new float[] {
					toGLX(0.0f),    toGLY(height),0.0f,
					toGLX(width),     toGLY(height),0.0f,
					toGLX(0.0f),    toGLY(0.0f), 0.0f,
					toGLX(width), toGLY(0.0f), 0.0f };
			// 设置顶点索引
			this.setIndices(newIndices);
			// 设置顶点坐标
			this.setVertices(newVertices);
						
			isReZoom = false;
		}
	}
	
	protected void setVertices(float[] vertices) { // 注册顶点坐标数组数据
		ByteBuffer vbb;
		// Four bytes per float; native byte order is what GL reads. Rewinding to 0 lets GL read
		// from the first element.
		vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).position(0);
	}

	protected void setIndices(short[] indices) { // 注册顶点索引数组数据
		ByteBuffer ibb;
		ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indexBuffer = ibb.asShortBuffer();
		indexBuffer.put(indices);
		((Buffer) indexBuffer).position(0);

		// Kept in step with the buffer so draw never uses a count from an older index array.
		vNumOfIndices = indices.length;
	}

	protected void setColor(float r, float g, float b, float a) {
		this.rgba[0] = r;
		this.rgba[1] = g;
		this.rgba[2] = b;
		this.rgba[3] = a;
	}

	protected void setColors(float[] colors) { // 注册顶点颜色数组数据
		ByteBuffer cbb;
		cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		colorBuffer = cbb.asFloatBuffer();
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(0);
	}

	// 注册纹理贴图坐标数据
	private void updateTextureCoordinates() {
		float[] textureCoords;

		if (mirror) {
			// Mirroring swaps s between left and right vertices, flipping the bitmap horizontally.
			// Bottom vertices get t = 1 because GLUtils stores the bitmap's first row at t = 0,
			// which keeps the image upright.
			textureCoords = new float[] { 1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f };
		} else {
			textureCoords = new float[] { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };
		}
		// 设置顶点纹理坐标数据
		setTextureCoordinates(textureCoords);

	}

	protected void setTextureCoordinates(float[] textureCoords) {
		// 注册顶点纹理坐标数据
		ByteBuffer tbb = ByteBuffer.allocateDirect(textureCoords.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = tbb.asFloatBuffer();
		mTextureBuffer.put(textureCoords);
		((Buffer) mTextureBuffer).position(0);
	}

	/**
	 * Only marks the bitmap; the vertices are not resized and the GL upload waits for the next
	 * draw.
	 */
	public void loadBitmap(Bitmap pBitmap) {
		mBitmap = pBitmap;
		mShouldLoadTexture = true;
	}

	private void LoadGlTexture(GL10 gl) {
		// A texture name is generated only for a Bitmap not yet in the map. Otherwise the existing
		// name is bound again and the pixels are uploaded again.
		if (XVal.TMap.get(mBitmap) == null) {
			int[] textures = new int[1];
			gl.glGenTextures(1, textures, 0);
			XVal.TMap.put(mBitmap, textures[0]);
		}

		gl.glBindTexture(GL10.GL_TEXTURE_2D, XVal.TMap.get(mBitmap));
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		// size缩小时线性滤波
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		// size放大时线性滤波
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		// 当拉伸到整张图片之外时,取边缘像素.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		// 当拉伸到整张图片之外时,取边缘像素
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
	}

	/**
	 * r is in radians. For a 540x960 game at r = 0 with a 480 px tall bitmap the result is 960/480
	 * = 2. mBitmap must be non-null.
	 */
	public float getRZoomY(float r) {
		return XVal.GHeight > XVal.GWidth ? (float) Math.sqrt(Math.pow(
				XVal.GHeight * Math.cos(r), 2)
				+ Math.pow(XVal.GWidth * Math.sin(r), 2))
				/ mBitmap.getHeight() : (float) Math.sqrt(Math.pow(
				XVal.GWidth * Math.cos(r), 2)
				+ Math.pow(XVal.GHeight * Math.sin(r), 2))
				/ mBitmap.getHeight();
	}
	
	public Bitmap getMbitBitmap(){
		return mBitmap;
	}
	
   /**
    * 获取缩放的比例
    */
	public float getSceneZoom(float rate){
		
		  // This equals 1/rate, e.g. 2 gives 0.5; a rate of 0 yields Infinity times 0, which is
		  // NaN.
		  return 1/(rate*rate)*rate;
	}

	/*
	 * 以下为坐标系转换
	 */
	/*---------------------------------------------------------*/
	/*
	 * 以下是将屏幕坐标转换为OpenGL坐标的方法
	 */

	// 将X轴坐标转换
	public static float toGLX(float x) {
		// Shifts from the left edge at -1, e.g. XRATIO 1/270 and SceneDX 0: x = 270 gives 0, the
		// centre.
		return -1 + toGLWidth(x);
	}

	// 将Y轴坐标转换
	public static float toGLY(float y) {
		return (float) 1 - toGLHeight(y);
	}

	// 将宽度转换
	public static float toGLWidth(float w) {
		// The first term adds the letterbox share: SceneDX 60 with XRATIO 1/300 adds 15/300 =
		// 0.05.
		return XVal.SceneDX / 4 * XVal.XRATIO + XVal.XRATIO * w;
	}

	// 将高度转换
	public static float toGLHeight(float h) {
		return XVal.SceneDY / 4 * XVal.YRATIO + XVal.YRATIO * h;
	}

	/*
	 * 以下是将OpenGL坐标转换为屏幕坐标的方法
	 */

	// 将X轴坐标转换
	public static float toScreenX(float x) {
		return toScreenWidth(x + XVal.XRATIO);
	}

	// 将Y轴坐标转换
	public static float toScreenY(float y) {
		return toScreenHeight(1 - y);
	}

	// 将宽度转换
	public static float toScreenWidth(float w) {
		return (float) XVal.GWidth* w /(2*XVal.XRATIO); 
	}

	// 将高度转换
	public static float toScreenHeight(float h) {
		// A GL height span of 2 maps to the full game height; toScreenY maps y = 1 to 0 and y = -1
		// to GHeight.
		return (float) XVal.GHeight* h/2;
	}

}

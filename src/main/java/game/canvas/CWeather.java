/*
 * Drives a weather effect with a fixed pool of max sprites. Init creates the sprites hidden and
 * paints three particle bitmaps. SetWeatherType shares one bitmap with every sprite or hides them
 * all. update moves, fades and respawns each sprite around the ox, oy origin. Init must run first,
 * since the other methods use the sprites and bitmaps it creates.
 */
package game.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import meltera.rt.XBitmap;
import meltera.rt.XSprite;
import meltera.rt.XVal;
import meltera.rt.XViewport;

import weldavan.game.scene.SBase;

import main.rbrs.OColor;

public class CWeather extends SBase {

    /**
     * Bitmap of the current weather, shared by all sprites; null means no particles are shown.
     */
    private Bitmap bitmap = null;
    private Bitmap storm_bitmap;
    private Bitmap rain_bitmap;
    private Bitmap snow_bitmap;
    private int color1, color2, color3;
    private int type;
    private int max;
    /**
     * Origin added to respawn positions and subtracted before the bounds test in update.
     */
    private int ox, oy;
    private XSprite sprites[];

    public CWeather(int type, int max, int x, int y, XViewport viewport) {
        this.type = type;
        this.max = max;
        ox = x;
        oy = y;
        sprites = new XSprite[max];

    }

    /**
     * Rain drop: a one-pixel column at x 1, rows 1 to 27, of a 3x30 bitmap in color3.
     */
    private void rain_init() {
        rain_bitmap = XBitmap.CBitmap(3, 30);
        Canvas rain_canvas = new Canvas(rain_bitmap);
        Paint pcolor = new Paint();
        pcolor.setColor(color3);
        rain_canvas.drawRect(new Rect(1, 1, 2, 28), pcolor);
    }

    /**
     * Snowflake: a color2 cross on 6x6 with a smaller color1 cross painted over its middle.
     */
    private void snow_init() {
        snow_bitmap = XBitmap.CBitmap(6, 6);
        Canvas snow_canvas = new Canvas(snow_bitmap);
        Paint pcolor1 = new Paint();
        Paint pcolor2 = new Paint();
        pcolor1.setColor(color1);
        pcolor2.setColor(color2);
        snow_canvas.drawRect(new Rect(0, 1, 6, 4), pcolor2);
        snow_canvas.drawRect(new Rect(1, 0, 4, 6), pcolor2);
        snow_canvas.drawRect(new Rect(1, 2, 5, 4), pcolor1);
        snow_canvas.drawRect(new Rect(2, 1, 4, 5), pcolor1);

    }

    private void storm_init() {

        storm_bitmap = XBitmap.CBitmap(34, 64);
        Canvas storm_canvas = new Canvas(storm_bitmap);
        Paint pcolor1 = new Paint();
        Paint pcolor2 = new Paint();
        pcolor1.setColor(color1);
        pcolor2.setColor(color2);
        // Each step moves one column left and two rows down, giving slope 2 to match the storm
        // motion of 8 left, 16 down; i = 0 fills rows 0-1 ending at column 33, i = 31 fills rows
        // 62-63 down to column 0.
        for (int i = 0; i < 32; i++) {
            storm_canvas.drawRect(new Rect(33 - i, i * 2, 33 - i + 1, i * 2
                            + 2),
                    pcolor2);// 外部颜色
            storm_canvas.drawRect(new Rect(32 - i, i * 2, 33 - i + 1, i * 2
                    + 2), pcolor1);// 中间颜色
            storm_canvas.drawRect(new Rect(31 - i, i * 2, 33 - i + 1, i * 2
                            + 2),
                    pcolor2);// 外部颜色
        }
    }

    public void SetWeatherType(int ptype) {
        // Values outside 0 to 4 become type 0; types 0 and 4 leave no bitmap, which hides every
        // sprite below.
        if (ptype < 0 || ptype > 4) {
            type = 0;
            bitmap = null;
        } else {
            this.type = ptype;
            if (type == 1) {
                bitmap = storm_bitmap;
            } else if (type == 2) {
                bitmap = rain_bitmap;
            } else if (type == 3) {
                bitmap = snow_bitmap;
            } else {
                bitmap = null;
            }
        }
        for (int i = 0; i < max; i++) {
            sprites[i].visible = bitmap != null;
            if (bitmap != null) {
                sprites[i].setBitmap(bitmap);
            }
        }
    }

    @Override
    public void Init() {
        for (int i = 0; i < max; i++) {
            sprites[i] = new XSprite(XBitmap.CBitmap(30, 30));
            sprites[i].setZ(4999); // 天气的固定Z
            sprites[i].visible = false;
            sprites[i].opacity = 1f;
        }
        // Colors must exist before the three init calls that paint with them.
        color1 = new OColor(255, 255, 255, 255).GetColor();
        color2 = new OColor(255, 255, 255, 128).GetColor();
        color3 = new OColor(150, 180, 220, 255).GetColor();
        storm_init();
        snow_init();
        rain_init();
    }

    @Override
    public void update() {
        if (this.type == 0)
            return;
        // Stops at the first empty slot, so before Init nothing moves.
        for (int i = 0; i < max && sprites[i] != null; i++) {
            switch (this.type) {
                case 1: // 暴雨
                    sprites[i].x -= 8;
                    sprites[i].y += 16;
                    // With the 0.25 respawn threshold, a storm sprite lives about 16 frames (1 -
                    // 16 × 0.047 ≈ 0.248), rain about 25, snow about 69.
                    sprites[i].opacity -= 0.047;
                    if (sprites[i].opacity <= 0)
                        sprites[i].opacity = 0;
                    break;
                case 2:// 雨
                    sprites[i].y += 16;
                    sprites[i].opacity -= 0.031;
                    if (sprites[i].opacity <= 0)
                        sprites[i].opacity = 0;
                    break;
                case 3:// 雪
                    sprites[i].x -= 2;
                    sprites[i].y += 8;
                    sprites[i].opacity -= 0.011;
                    if (sprites[i].opacity <= 0)
                        sprites[i].opacity = 0;
                    break;
            }
            // Allowed box, relative to the origin: x from -50 to GWidth + 150, y from -300 to
            // GHeight.
            int box_x = sprites[i].x - ox;
            int box_y = sprites[i].y - oy;
            if (sprites[i].opacity < 1f * 0.25 || box_x < -50
                    || box_x > XVal.GWidth + 150
                    || box_y < -300 || box_y > XVal.GHeight) {
                // Respawn x lies in [-50, 2 × GWidth - 50) and y in [0, GHeight), both shifted by
                // the origin.
                sprites[i].x = (int) (Math.random() * XVal.GWidth * 2 - 50)
                        + ox;
                sprites[i].y = (int) (Math.random() * XVal.GHeight) + oy;
                sprites[i].opacity = 1f;
            }
        }
    }

    @Override
    public void dispose() {
        for (int j = 0; j < max; j++) {
            if (sprites[j].getBitmap() != null) {
                sprites[j].dispose();
            }
        }
    }

}

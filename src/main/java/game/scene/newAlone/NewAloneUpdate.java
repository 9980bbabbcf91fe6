/*
 * Shows a four-tab panel of update entries for the current game, lets the player open an entry,
 * start its download and watch the progress. Init shows a full-screen loading mask; the first
 * update() either uses the cached DRemberValue.listInfo or posts getServer, whose worker thread
 * fetches the list and sets isgetUrl. The next update() removes the mask and calls initShow, which
 * builds the tabs and the dialog and selects tab 0 through onButtonClick and setDialog. The
 * dialog's download button leads to showDownLoad, which builds the progress panel and runs
 * run_downLoadForUpdate on a new thread. That thread prepares files and then either raises the
 * data-usage prompt through the volatile flag isShowLiuMob, which update() turns into sprites, or
 * calls startUpdate, whose listener parses status text from UpdateForAlone. Worker threads and the
 * game loop share this object's flags and sprites.
 */
package game.scene.newAlone;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

import meltera.rt.XBitmap;
import meltera.rt.XButton;
import meltera.rt.XColor;
import meltera.rt.XInput;
import meltera.rt.XScrollbar;
import meltera.rt.XSprite;
import meltera.rt.XVal;

import weldavan.game.scene.SBase;

import game.scene.XSGame;
import game.update.MyDownLoadTextTip;
import game.update.UpdateForAlone;
import game.update.UpdateGetInfo;
import game.update.Upinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.box.DownGame.DDownOverData;
import main.box.DownGame.WebNet;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.rt.MXButton;
import main.rt.MXSprite;
import main.test.opalyer.OrgPlayerActivity;

/**
 * 联机更新类
 **/
public class NewAloneUpdate extends SBase {

    /**
     * Read when the object is built, and the no-arg constructor calls getType() on it, so
     * DRemberValue.alone must already be set before this scene is constructed. The retry path in
     * startUpdate replaces both this field and the static.
     */
    private UpdateForAlone alone = DRemberValue.alone;//升级类

    /**
     * Update category passed to startCheckForUpdate and compared with DRemberValue.type in
     * setDialog. onButtonClick sets 3 for tab 1, 1 for tab 2 and -1 for tabs 0 and 3, and
     * run_downLoadForUpdate throws when it finds -1.
     */
    private int type;
    //构造函数
    private boolean qiangzhi = false;///是否为强制更新
    /**
     * Takes the category from alone and folds any value other than 1 or 3 into 2, so 0 or 5 both
     * become 2.
     */
    public NewAloneUpdate() {
        type = alone.getType();
        if (type != 3 && type != 1) type = 2;
        qiangzhi = false;
        isgeturls = false;
    }

    /**
     * Runs the no-arg constructor first, so alone.getType() is still called, then overwrites type
     * with the argument, which skips the 1/3/2 folding.
     */
    public NewAloneUpdate(int sdtype) {
        this();
        type = sdtype;
    }

    /**
     * The boolean argument is not read; this behaves exactly like NewAloneUpdate(i).
     */
    public NewAloneUpdate(int i, boolean b) {
        this(i);
    }

    //属性
    private XColor bacColor, frontColor, text_Color, text_selxColor;
    /**
     * textheigth is 1.2 times the system font size and is used as the line height; textwidth is
     * the font size, used as an estimated per-character width; width is a quarter of the screen,
     * the width of one tab.
     */
    private int textheigth, width, textwidth;
    //四个按钮的背景与前景（落选中的）
    private MXSprite[] but_bac;
    /**
     * buts are transparent hit areas over the tabs; states are the tab icons, whose isMoved flag
     * setButSelected turns on for the selected tab.
     */
    private XButton[] buts;
    private XButton[] states;
    //四个标题文字
    private String[] str_title;
    private String[] img_bac, img_front;
    private MXSprite down_back, down_text_speek, down_text_loading,
            down_text_baifenbi;
    private XSprite down_text_jindu;
    private XScrollbar scrollbar;
    private MXSprite dialogBack, dialogTime, dialogZishu, dialogText;
    private MXSprite arrowLeft, arrowRight;
    private XSprite backSprite;//大背景
    private XButton backbut, but_colse;//返回主菜单用

    /**
     * Kept as a field so the failure branch in startUpdate can pass the same listener to the new
     * UpdateForAlone.
     */
    MyDownLoadTextTip.onTextChangeListener listener;
    /**
     * True after Init so the first update() chooses between the cached list and a network fetch;
     * it is cleared on that first frame.
     */
    private boolean isstartRun;
    private XSprite loadingwaitText;
    private XSprite loadingwaitBack;
    /**
     * Set by dispose; once set, setButSelected draws nothing.
     */
    private boolean isDispose;
    /**
     * Cleared by showDownLoad, which stops updateButton from running for the rest of the scene.
     */
    private boolean can_click_buts;
    private XButton chongshiButton, exitButton;
    /**
     * -2 means no tab chosen yet. onButtonClick uses it to ignore a repeat click on the current
     * tab, and showLiuMob uses it as the index into updateInfo.
     */
    private int lastSelected;
    /**
     * Set by the fetch thread or by update() and consumed by update(), so the tab UI is always
     * built on the game-loop thread.
     */
    private boolean isgetUrl;
    private List<Upinfo> updateInfo;
    private int titleX, titleY;
    private XColor colorTouming;
    private boolean isgeturls;
    /**
     * 查找服务器,并读取数据
     */
    private Runnable getServer = new Runnable() {
        // Posted to the activity's handler; run() only starts a worker thread, so the
        // UpdateGetInfo network call does not run on the handler's thread.
        public void run() {
            new Thread(new Runnable() {
                public void run() {
                    System.out.println("异步获取连载信息，防止界面假死");
                    isgeturls = true;
                    // 联机加载信息
                    if (DRemberValue.listInfo.size() < 1) {
                        UpdateGetInfo getInfo = new UpdateGetInfo();
                        DRemberValue.listInfo = getInfo
                                .getInfo(XGameValue.GameGindex);
                    }
                    // Four entries are required because the tabs read updateInfo at indexes 0 to
                    // 3. With fewer, the mask text is replaced by an error message and a retry
                    // button and a return button are added.
                    if (DRemberValue.listInfo.size() < 4) {
                        loadingwaitText.clearBitmap();
                        loadingwaitText.drawText("检查更新时网络异常", 0, 0,
                                text_selxColor, XGameValue.CurFontSize, 0, null);
                        loadingwaitText.updateBitmap();
                        // The button is two line heights wide and centred in the left half of the
                        // mask: x = mask.x + (mask.width / 2 - button.width) / 2, one line below
                        // the message.
                        chongshiButton = new XButton(
                                XBitmap.CBitmap(textheigth * 2, textheigth), null,
                                "重试", null, true, false, 0, frontColor);
                        chongshiButton.setX(loadingwaitBack.x
                                + (loadingwaitBack.width / 2 - chongshiButton
                                .width()) / 2);
                        chongshiButton.setY(loadingwaitText.y
                                + loadingwaitText.height + textheigth);
                        chongshiButton.setZ(loadingwaitBack.z + 1);
                        chongshiButton.setFade(1, 0);
                        chongshiButton.draw1.drawText("重试", 0, 0, text_selxColor,
                                XGameValue.CurFontSize, 0, null);
                        exitButton = new XButton(
                                XBitmap.CBitmap(textheigth * 2, textheigth), null,
                                "重试", null, true, false, 0, frontColor);
                        // Uses the same offset shifted by half the mask width, which places it in
                        // the right half; y and z follow the retry button.
                        exitButton.setX(loadingwaitBack.x
                                + (loadingwaitBack.width / 2 - chongshiButton
                                .width()) / 2
                                + loadingwaitBack.width / 2);
                        exitButton.setY(chongshiButton.getY());
                        exitButton.setZ(chongshiButton.draw1.z);
                        exitButton.setFade(1, 0);
                        exitButton.draw1.drawText("返回", 0, 0, text_selxColor,
                                XGameValue.CurFontSize, 0, null);
                        exitButton.update();

                    } else {
                        // Success hands the list to the UI; update() builds the tabs on its next
                        // frame.
                        updateInfo = DRemberValue.listInfo;
                        isgetUrl = true;
                    }
                }
            }).start();
        }
    };
    int aaa = 0;
    /**
     * 下载前准备本地文件并检查网络
     */
    Runnable run_downLoadForUpdate = new Runnable() {

        @Override
        public void run() {
            // -1 is the value onButtonClick sets for tabs 0 and 3; the thread stops with this
            // exception before touching any file.
            if (type == -1) {
                throw new NullPointerException("type 未赋值");
            } else {
                //更新目录缺少game.oge或map.oge时从根目录复制

                String srcGame = DRemberValue.upPathBase + XGameValue.GameGindex
                        + "/game.oge";
                String srcGameMap = DRemberValue.upPathBase + XGameValue.GameGindex
                        + "/map.oge";

                String upGame = DRemberValue.PathBase + "game.oge";
                String upGameMap = DRemberValue.PathBase + "map.oge";
                if (!new File(srcGame).exists()
                        || !new File(srcGameMap).exists()) {
                    OWRFile.oneCopySd(upGame, srcGame);
                    OWRFile.oneCopySd(upGameMap, srcGameMap);
                    File fh = new File(DRemberValue.PathBase + "game.in");
                    if (fh.exists()) {
                        try {
                            fh.delete();
                        } catch (Exception e) {
                        }
                    }
                }
                // When the update folder has no game.in, a DDownOverData is written with 0 as its
                // second value and the length of the folder's game.oge as the size. intValue keeps
                // only the low 32 bits of that length.
                if (!new File(DRemberValue.upPathBase + XGameValue.GameGindex
                        + "/game.in").exists()) {
                    Long length = new File(srcGame).length();

                    int size = length.intValue();

                    DDownOverData dataover = new DDownOverData(DRemberValue.guid,
                            0, size, DRemberValue.upPathBase + XGameValue.GameGindex
                            + "/");
                    dataover.WriteDownOverFile();

                }

                //开始更新，判断非wifi下载
                boolean isYD = WebNet.IsMobileNet(XVal.context), isWF = WebNet
                        .IsWIFI(XVal.context);
                if (!isYD && !isWF) {
                    // Only a flag is set here; the prompt sprites are built by update() on the
                    // game-loop thread.
                    isShowLiuMob = true;
                } else {
                    if (isYD && DRemberValue.inWifi) {
                        isShowLiuMob = true;
                    } else {
                        startUpdate();
                    }
                }
            }
        }
    };
    /**
     * volatile so the write made by the download thread is seen by the game loop.
     */
    private volatile boolean isShowLiuMob;//流量提示在游戏循环中显示
    MXSprite tSprite;/** 背景 **/
    MXSprite tTitleSprite;/** 标题 **/
    MXSprite tMsgSprite;/** 提示语 **/
    XButton wifiXBut, mobXBut;

    /**
     * Sets colours, text metrics and flags, creates DRemberValue.alone when absent, builds the
     * loading mask at z 10020 to 10021 and a full-screen backdrop at z 10001 that later holds the
     * advert image. If the list is already cached, the mask is removed at once and update() takes
     * the cached-list path.
     */
    public void Init() {

        bacColor = new XColor(55, 55, 55, 230);
        frontColor = new XColor(39, 39, 39, 230);
        text_Color = new XColor(213, 213, 213);
        text_selxColor = new XColor(0xff, 0xac, 0x28);
        // Example: font size 20 gives textheigth 24 and textwidth 20.
        textheigth = (int) (XGameValue.data.System.FontSize * 1.2);
        textwidth = XGameValue.data.System.FontSize;
        width = XVal.GWidth / 4;
        isDispose = false;
        can_click_buts = true;
        // With -2 stored, the first onButtonClick, made by initShow with 0, is never ignored as a
        // repeat.
        lastSelected = -2;
        isgetUrl = false;
        isstartRun = true;
        if (DRemberValue.alone == null) {
            DRemberValue.alone = new UpdateForAlone(XVal.context);
        }
        colorTouming = new XColor(0, 0, 0, 0);

        str_title = new String[]{"首发试玩", "免费章节",
                "最近更新", "下期预告"};

        img_bac = new String[]{"system/alone/tb1130_r1_c2.png",
                "system/alone/tb1130_r1_c5.png",
                "system/alone/tb1130_r1_c20.png",
                "system/alone/tb1130_r1_c24.png",};
        img_front = new String[]{"system/alone/tb1130_r3_c1.png",
                "system/alone/tb1130_r3_c5.png",
                "system/alone/tb1130_r3_c19.png",
                "system/alone/tb1130_r3_c24.png"};

        loadingwaitBack = new XSprite(XVal.GWidth, XVal.GHeight, bacColor);
        loadingwaitBack.x = 0;
        loadingwaitBack.y = 0;
        loadingwaitBack.setZ(10020);
        loadingwaitBack.fadeTo(1, 0);
        loadingwaitBack.visible = true;
        //	系统文字
        loadingwaitText = new XSprite((int) getAdvanceWidth("检查更新时网络异常"),
                textheigth, colorTouming);
        loadingwaitText.x = (XVal.GWidth - loadingwaitText.width) / 2;
        loadingwaitText.y = (XVal.GHeight - loadingwaitText.height) / 2;
        loadingwaitText.setZ(10021);
        loadingwaitText.fadeTo(1, 0);
        loadingwaitText.drawText("加载中...", 0, 0, text_selxColor, XGameValue.CurFontSize, 0, null);

        backSprite = new XSprite(XVal.GWidth, XVal.GHeight, colorTouming);
        backSprite.x = 0;
        backSprite.y = 0;
        backSprite.setZ(10001);
        backSprite.opacity = 0;
        backSprite.fade(XVal.GWidth / backSprite.width,
                XVal.GHeight / backSprite.height, 0);

        if (DRemberValue.listInfo.size() > 0) {
            dispTsp();//检查联机成功后移除等待界面
        }
    }

    /**
     * Builds per-tab backgrounds, hit buttons and icons, both arrows, the close button, the dialog
     * parts, the download button and backbut, then selects tab 0 and removes the loading mask. It
     * needs updateInfo to hold an entry for each tab, because tab clicks read
     * updateInfo.get(index).
     */
    private void initShow() {
        but_bac = new MXSprite[str_title.length];
        buts = new XButton[str_title.length];
        states = new XButton[str_title.length];
        for (int i = 0; i < buts.length; i++) {
            buts[i] = new XButton(XBitmap.CBitmap(width, 84), XBitmap.CBitmap(width, 84), "",
                    null, false, false, XGameValue.data.System.textYype,
                    XGameValue.data.System.teShadowColor);
            buts[i].tag = str_title[i];
            // Tabs sit edge to edge along the bottom: tab i starts at i * width, so on a 1280-wide
            // screen tab 2 starts at 640.
            buts[i].setX(buts[0].width() * i);
            buts[i].setY(XVal.GHeight - buts[i].height());
            buts[i].setZ(10003);
            buts[i].setOpactiy(0);
            buts[i].setFade(1, 0);
            buts[i].isMoved = false;
            buts[i].setVisible(true);

            but_bac[i] = new MXSprite(width, 84, bacColor);
            but_bac[i].x = but_bac[0].width * i;
            but_bac[i].y = XVal.GHeight - but_bac[i].height;
            but_bac[i].setZ(10002);
            but_bac[i].opacity = 0.8f;
            but_bac[i].fadeTo(1, 0);
            // Centres the label using the per-character estimate: (320 - 20 * 4) / 2 = 120. All
            // four titles have four characters, so every pass stores the same titleX and titleY,
            // which setButSelected reuses.
            titleX = (but_bac[i].width - (textwidth) * str_title[i].length()) / 2;
            titleY = (but_bac[i].height - textheigth) / 2;
            but_bac[i].drawText(str_title[i], titleX, titleY, text_Color, XGameValue.CurFontSize,
                    0, null);

            states[i] = new XButton(XBitmap.ABitmap(img_bac[i]),
                    XBitmap.ABitmap(img_front[i]), "", null, false, false,
                    XGameValue.data.System.textYype, XGameValue.data.System.teShadowColor);
            states[i].tag = str_title[i];
            // The icon is centred in the gap left of the label: x = tab x + (titleX - icon width)
            // / 2.
            states[i].setX(buts[i].getX() + (titleX - states[i].width()) / 2);
            states[i].setY(XVal.GHeight - states[0].height());
            states[i].setZ(10003);
            states[i].setOpactiy(0);
            states[i].setFade(1, 0);
            states[i].isMoved = false;
            states[i].setVisible(true);
        }
        // 箭头
        arrowLeft = new MXSprite(XBitmap.ABitmap("system/alone/tbleft.png"));
        // Both arrows start 10 px above tab 0; onButtonClick moves and shows one of them.
        arrowLeft.x = buts[0].getX() + buts[0].width() / 2;
        arrowLeft.y = buts[0].getY() - arrowLeft.height - 10;
        arrowLeft.setZ(but_bac[0].z);
        arrowLeft.opacity = 0;
        arrowLeft.fadeTo(1, 0);
        arrowLeft.visible = false;
        //
        arrowRight = new MXSprite(XBitmap.ABitmap("system/alone/tbright.png"));
        arrowRight.x = buts[0].getX() + buts[0].width() / 2;
        arrowRight.y = buts[0].getY() - arrowRight.height - 10;
        arrowRight.setZ(but_bac[0].z);
        arrowRight.opacity = 0;
        arrowRight.fadeTo(1, 0);
        arrowRight.visible = false;

        // Placed at the position of the canvas's xMenuOrg, at z 10017, above the tab layers.
        but_colse = new XButton(
                XBitmap.ABitmap("system/alone/tb1130_r11_c23.png"),
                XBitmap.ABitmap("system/alone/tb1130_r16_c23.png"), "", null,
                false, false, XGameValue.data.System.textYype,
                XGameValue.data.System.teShadowColor);
        but_colse.setX(XGameValue.canvas.xMenuOrg.getX());
        but_colse.setY(XGameValue.canvas.xMenuOrg.getY());
        but_colse.setZ(10017);
        but_colse.setOpactiy(0);
        but_colse.setFade(1, 0);
        but_colse.setVisible(true);

        // The dialog is a fixed 403 by 277 panel; its children are created 1 by 1 and resized in
        // setDialog.
        dialogBack = new MXSprite(403, 277, bacColor);
        dialogBack.setZ(but_bac[0].z);
        dialogBack.opacity = 0;
        dialogBack.fadeTo(1, 0);
        dialogBack.visible = false;

        dialogTime = new MXSprite(1, 1, colorTouming);
        dialogTime.setZ(dialogBack.z + 1);
        dialogTime.opacity = 0;
        dialogTime.fadeTo(1, 0);
        dialogTime.visible = false;
        //
        dialogZishu = new MXSprite(1, 1, colorTouming);
        dialogZishu.setZ(dialogBack.z + 2);
        dialogZishu.opacity = 0;
        dialogZishu.fadeTo(1, 0);
        dialogZishu.visible = false;

        dialogText = new MXSprite(1, 1, colorTouming);
        dialogText.setZ(dialogBack.z + 1);
        dialogText.opacity = 0;
        dialogText.fadeTo(1, 0);
        dialogText.visible = false;

        // Starts hidden; setDialog shows it only for certain type values.
        but_download = new MXButton(XBitmap.CBitmap(1, 1), null, "下载", null, false,
                false, XGameValue.data.System.textYype,
                XGameValue.data.System.teShadowColor);
        but_download.setZ(dialogBack.z + 1);
        but_download.setOpactiy(0);
        but_download.setFade(1, 0);
        but_download.isMoved = false;
        but_download.setVisible(false);

        down_back = new MXSprite(1, 1, bacColor);
        down_back.visible = false;
        // Covers the screen above the tab row; updateButton leaves the scene when it is clicked
        // while the dialog is hidden.
        backbut = new XButton(XBitmap.CBitmap(XVal.GWidth, XVal.GHeight
                - but_bac[0].height), null, "", null, false, false, 1,
                colorTouming);
        backbut.setX(0);
        backbut.setY(0);
        backbut.setZ(but_bac[0].z);

        backbut.setFade(1, 0);
        backbut.isMoved = false;
        // Selecting tab 0 fills the dialog and backdrop before the loading mask is removed.
        onButtonClick(0);
        dispTsp();
    }

    private MXButton but_download;

    /**
     * Marks the scene disposed, sets XGameValue.isNew, releases each sprite and button built by
     * Init, initShow and showDownLoad, then releases the mask and prompt through dispTsp. Array
     * elements are disposed but the arrays stay, so buts remains non-null.
     */
    public void dispose() {
        isDispose = true;
        XGameValue.isNew = true;
        if (arrowLeft != null) arrowLeft.dispose();
        arrowLeft = null;
        if (arrowRight != null) arrowRight.dispose();
        arrowRight = null;
        if (dialogBack != null) dialogBack.dispose();
        dialogBack = null;
        if (down_back != null) down_back.dispose();
        down_back = null;
        if (down_text_jindu != null) down_text_jindu.dispose();
        down_text_jindu = null;
        if (down_text_speek != null) down_text_speek.dispose();
        down_text_speek = null;
        if (down_text_loading != null) down_text_loading.dispose();
        down_text_loading = null;
        if (down_text_baifenbi != null) down_text_baifenbi.dispose();
        down_text_baifenbi = null;
        if (scrollbar != null) scrollbar.dispose();
        scrollbar = null;
        if (backSprite != null) backSprite.dispose();
        backSprite = null;
        if (dialogTime != null) dialogTime.dispose();
        dialogTime = null;
        if (dialogZishu != null) dialogZishu.dispose();
        dialogZishu = null;
        if (dialogText != null) dialogText.dispose();
        dialogText = null;
        if (but_download != null) but_download.dispose();
        but_download = null;
        if (but_bac != null) for (MXSprite x : but_bac)
            if (x != null) x.dispose();
        if (backbut != null) backbut.dispose();
        backbut = null;
        if (buts != null) for (XButton x : buts)
            if (x != null) x.dispose();
        if (states != null) for (XButton x : states)
            if (x != null) x.dispose();

        if (but_colse != null) but_colse.dispose();
        but_colse = null;
        dispTsp();

    }

    /**
     * Runs once per frame. It builds the tabs when the list is ready, shows the data prompt when
     * flagged, handles the mask and prompt buttons, and makes the first-run decision. Because that
     * decision comes after the isgetUrl check, a cached list is turned into tabs one frame later.
     * It returns early until the tabs exist and while a drag scrolls the dialog text.
     */
    public void update() {
        if (isgetUrl) {
            isgetUrl = false;
            dispTsp();
            initShow();
        }
        if (isShowLiuMob) {
            isShowLiuMob = false;
            showLiuMob();
        }
        updateTbut();
        // First frame only: a cached list sets isgetUrl for the next frame; an empty cache posts
        // getServer to the activity's handler.
        if (isstartRun) {
            if (DRemberValue.listInfo.size() > 0) {
                updateInfo = DRemberValue.listInfo;
                isstartRun = false;
                isgetUrl = true;
            } else {
                isstartRun = false;
                ((OrgPlayerActivity) XVal.context).hanUpdateHandler.post(getServer);
            }
        }
        if (buts == null) return;
        // A drag on the dialog text ends the frame here, so the same touch cannot also act as a
        // tab or background click.
        if (updateMove()) return;
        // The close button is handled only when qiangzhi is false, which every constructor here
        // sets.
        if (!qiangzhi && but_colse != null) {
            but_colse.update();
            if (but_colse.isClick()) {
                dispose();
                XVal.scene = new XSGame();
            }
        }
        if (can_click_buts) {
            updateButton();
        }

    }

    /**
     * Handles the buttons on the loading mask and on the data prompt; it runs every frame, before
     * the tabs exist.
     */
    private void updateTbut() {
        // Retry removes both buttons, restores the loading text and posts getServer again; the
        // mask stays up.
        if (chongshiButton != null && chongshiButton.isClick()) {
            //重试
            if (chongshiButton != null) chongshiButton.dispose();
            chongshiButton = null;
            if (exitButton != null) exitButton.dispose();
            exitButton = null;
            //
            loadingwaitText.clearBitmap();
            loadingwaitText.drawText("加载中...", 0, 0, text_selxColor, XGameValue.CurFontSize, 0, null);
            loadingwaitText.updateBitmap();
            ((OrgPlayerActivity) XVal.context).hanUpdateHandler.post(getServer);
        }
        if (exitButton != null && exitButton.isClick()) {
            //退出
            dispose();
            XVal.scene = new XSGame();
        }
        // While the prompt is up, connectivity is polled each frame. Once wifi is on, or mobile
        // data is on with inWifi false, the prompt closes and the download starts without a click.
        // Example: after choosing mobile data, inWifi becomes false, so the first frame with
        // mobile data on starts the update.
        if (wifiXBut != null) {
            boolean isOpenMb = WebNet.IsMobileNet(XVal.context);
            boolean isOpenWifi = WebNet.IsWIFI(XVal.context);
            if (isOpenMb || isOpenWifi) {
                // 开启了wifi，或仅移动网络且未要求等待wifi时，关闭提示并开始更新
                if (isOpenWifi || !DRemberValue.inWifi) {
                    dispTsp();
                    startUpdate();
                    return;
                }
            }
            if (wifiXBut.isClick()) {
                // Opens the system wifi picker; the polling above notices the new connection.
                Intent wifiSettingsIntent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                XVal.context.startActivity(wifiSettingsIntent);
            }
        }
        // Clearing inWifi lets the polling above accept a mobile connection.
        if (mobXBut != null && mobXBut.isClick()) {
            DRemberValue.inWifi = false;
            //移动网络
            Intent intent;
            // Above API level 10 the wireless settings action is used; older versions name the
            // settings component explicitly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                intent = new Intent("android.settings.WIRELESS_SETTINGS");
            } else {
                intent = new Intent();
                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                intent.setComponent(comp);
                intent.setAction("android.intent.action.VIEW");
            }
            XVal.context.startActivity(intent);
        }
    }

    /**
     * Releases the loading mask, its retry and return buttons and the data-usage prompt. Each
     * release is null-checked, so repeated calls from Init, initShow, update, updateTbut and
     * dispose are harmless.
     */
    private void dispTsp() {
        if (chongshiButton != null) chongshiButton.dispose();
        chongshiButton = null;
        if (exitButton != null) exitButton.dispose();
        exitButton = null;
        if (loadingwaitText != null) loadingwaitText.dispose();
        loadingwaitText = null;
        if (loadingwaitBack != null) loadingwaitBack.dispose();
        loadingwaitBack = null;
        if (tSprite != null) tSprite.dispose();
        tSprite = null;
        if (tTitleSprite != null) tTitleSprite.dispose();
        tTitleSprite = null;
        if (tMsgSprite != null) tMsgSprite.dispose();
        tMsgSprite = null;
        if (wifiXBut != null) wifiXBut.dispose();
        wifiXBut = null;
        if (mobXBut != null) mobXBut.dispose();
        mobXBut = null;
        System.out.println("加载遮罩释放完毕");
    }

    /**
     * Handles tab clicks, the background exit, icon updates and the download button; update()
     * stops calling it once a download panel is shown.
     */
    private void updateButton() {

        for (int i = 0; i < buts.length; i++) {
            if (buts[i] != null && buts[i].isClick()) {
                onButtonClick(i);
            }
        }
        // The background exits only while dialogBack is hidden.
        if (backbut != null && !dialogBack.visible && backbut.isClick()) {
            dispose();
            XVal.scene = new XSGame();
        }
        for (XButton b : states) {
            if (b != null) b.update();
        }
        // A download click goes to onButtonClick as -3.
        if (but_download != null && but_download.back.visible
                && but_download.isClick()) {
            onButtonClick(-3);
        }

    }


    /**
     * Selected tabs are redrawn with the front colour and highlighted label and get isMoved on
     * their icon; unselected tabs get the back colour, the normal label and isMoved off. Both use
     * the shared titleX and titleY.
     */
    private void setButSelected(int index, boolean isSelected) {
        if (!isDispose) {
            if (isSelected) {
                but_bac[index].clearBitmap();
                but_bac[index].setWH(width, 84, frontColor);
                but_bac[index].drawText(str_title[index], titleX, titleY,
                        text_selxColor, XGameValue.CurFontSize, 0, null);
                but_bac[index].updateBitmap();
                states[index].isMoved = true;
            } else {
                but_bac[index].clearBitmap();
                but_bac[index].setWH(width, 84, bacColor);
                but_bac[index].drawText(str_title[index], titleX, titleY, text_Color,
                        XGameValue.CurFontSize, 0, null);
                but_bac[index].updateBitmap();
                states[index].isMoved = false;
                states[index].update();
            }
        }

    }

    /**
     * Index 0 to 3 selects a tab, -3 starts a download and -1 closes the dialog. Example: clicking
     * tab 2 sets type to 1, moves the left arrow above tab 2 and opens the dialog at x = 2 * width
     * before setDialog clamps it.
     */
    private void onButtonClick(int index) {
        if (lastSelected == -2)
            lastSelected = index;
        else {
            // lastSelected is never set to -3, so download clicks always pass this check.
            if (lastSelected == index) return;
        }
        if (index == 1 || index == 2) {
            type = index == 1 ? 3 : 1;
        } else if (index == -3) {
        } else {
            type = -1;
        }
        if (index != -3) {
            lastSelected = index;
        }
        // -1 关闭对话框，-3 开始下载
        boolean isSel3 = false, isSel2 = false, isSel1 = false, isSel0 = false;
        switch (index) {
            case 0:
                isSel0 = true;
                arrowLeft.x = buts[0].getX() + buts[0].width() / 2;
                arrowLeft.y = buts[0].getY() - arrowLeft.height - 10;
                arrowLeft.visible = true;
                arrowRight.visible = false;
                setDialog(0, arrowLeft, index);
                break;
            case 1:
                isSel1 = true;
                arrowLeft.x = buts[1].getX() + buts[1].width() / 2;
                arrowLeft.y = buts[1].getY() - arrowLeft.height - 10;
                arrowLeft.visible = true;
                arrowRight.visible = false;
                setDialog(but_bac[index].width * index, arrowLeft, index);
                break;
            case 2:
                isSel2 = true;
                arrowLeft.x = buts[2].getX() + buts[2].width() / 2;
                arrowLeft.y = buts[2].getY() - arrowLeft.height - 10;
                arrowLeft.visible = true;
                arrowRight.visible = false;
                setDialog(but_bac[index].width * index, arrowLeft, index);
                break;
            // The last tab uses the right arrow; setDialog then clamps the dialog's position.
            case 3:
                isSel3 = true;
                arrowRight.x = buts[3].getX() + buts[3].width() / 2;
                arrowRight.y = buts[3].getY() - arrowRight.height - 10;
                arrowLeft.visible = false;
                arrowRight.visible = true;
                setDialog(but_bac[index].width * index, arrowRight, index);
                break;
            case -3:
                // 下载按钮部分
                setDialog(false);
                showDownLoad();
                break;
            case -1:
                setDialog(false);
                break;
            default:
                break;
        }

        // A new selection or closed dialog shows its text from the first row.
        startline = 0;
        // The selected entry's advert is stretched to full screen with separate x and y factors,
        // so its aspect ratio is not kept. Any exception is swallowed and the backdrop keeps its
        // previous image.
        if (index != -1 && index != -3) {
            try {
                Bitmap bitmap = XBitmap
                        .BBitmap(updateInfo.get(index).getAdvert());
                Bitmap bitmap_back = scaleBitmap(
                        bitmap,
                        (float) XVal.GWidth / bitmap.getWidth(),
                        (float) XVal.GHeight / bitmap.getHeight());
                backSprite.setBitmap(bitmap_back);
                backSprite.updateBitmap();
            } catch (Exception e) {

            }
        }

        setButSelected(0, isSel0);
        setButSelected(1, isSel1);
        setButSelected(2, isSel2);
        setButSelected(3, isSel3);

        updateText(null);

    }

    /**
     * Scales by the given factors; a 640 by 360 image with factors 2.0 and 2.0 becomes 1280 by
     * 720. createBitmap is called with filtering on.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float x, float y) {
        Matrix matrix = new Matrix();
        matrix.postScale(x, y);// 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private int jiange;

    /**
     * Turns off tab input, builds a 668-wide panel above the tabs with speed text, status text, a
     * label, a progress bar and a percentage, then starts run_downLoadForUpdate on a new thread.
     */
    @SuppressWarnings("static-access")
    private void showDownLoad() {
        can_click_buts = false;
        int loadingHeight;
        jiange = 20;
        // If the status text plus a sample speed is wider than 668 minus the label and padding,
        // the status wraps to two rows and the panel grows by one line.
        if (getAdvanceWidth("1000KB/S正在下载最新更新版本，请耐心等待...") > 668 - getAdvanceWidth("进度+1000kb/s") - jiange * 2) {
            loadingHeight = textheigth * 2;
        } else {
            loadingHeight = textheigth;
        }
        down_text_speek = new MXSprite(textwidth * 5, loadingHeight, colorTouming);
        down_text_speek.y = (buts[0].getY() - down_text_speek.height) / 2;
        down_text_speek.setZ(10011);
        down_text_speek.opacity = 0;
        down_text_speek.fadeTo(1, 0);
        //
        down_text_loading = new MXSprite((int) (668 - getAdvanceWidth("进度") - jiange * 2 - down_text_speek.width), loadingHeight, colorTouming);
        down_text_loading.y = down_text_speek.y;
        down_text_speek.x = (XVal.GWidth - down_text_speek.width - down_text_loading.width) / 2;
        down_text_loading.x = down_text_speek.x + down_text_speek.width;
        down_text_loading.setZ(10011);
        down_text_loading.opacity = 0;
        down_text_loading.fadeTo(1, 0);
        //
        down_text_jindu = new XSprite((int) getAdvanceWidth("进度"),
                textheigth, colorTouming);
        down_text_jindu.y = down_text_speek.y + down_text_speek.height + jiange;
        // The label sits jiange pixels left of the speed column, on the row below it.
        down_text_jindu.x = down_text_speek.x - down_text_jindu.width - jiange;
        down_text_jindu.setZ(10011);
        down_text_jindu.opacity = 0;
        down_text_jindu.fadeTo(1, 0);
        down_text_jindu.drawText("进度", 0, 0, text_Color, XGameValue.CurFontSize,
                0, null);
        down_text_speek.drawText("0kb/s", 0, 0, text_Color, XGameValue.CurFontSize,
                0, null);

        boolean tooLong = true;
        String[] strs1 = new String[2];
        String str1 = "正在下载最新更新版本，请耐心等待...";
        int lenth = str1.length();

        // 一行放不下时拆成两行
        if (loadingHeight > textheigth) {
            // Removes one character at a time until the prefix fits the status width; the rest of
            // the text goes on the second row.
            while (tooLong) {
                lenth--;
                strs1[0] = str1.substring(0, lenth);
                if (getAdvanceWidth(strs1[0]) < down_text_loading.width) {
                    strs1[1] = str1.substring(lenth);
                    tooLong = false;
                }
            }
            down_text_loading.drawText(strs1[0], 0, 0, text_Color,
                    XGameValue.CurFontSize, 0, null);
            down_text_loading.drawText(strs1[1], 0, textheigth, text_Color,
                    XGameValue.CurFontSize, 0, null);
            down_text_loading.updateBitmap();
        } else {
            down_text_loading.drawText("正在下载最新更新版本，请耐心等待...", 0, 0,
                    text_Color, XGameValue.CurFontSize, 0, null);
        }

        // A 480 by 15 bar with a light grey track and a highlight fill over the range 0 to 100,
        // centred vertically on the label row.
        scrollbar = new XScrollbar(colorToBitmap(480, 15,
                new XColor(0xed, 0xed, 0xed)), colorToBitmap(480, 15,
                text_selxColor), 0, 100);
        scrollbar.setX(down_text_speek.x);
        scrollbar.setY((down_text_jindu.height - scrollbar.height())
                / 2 + down_text_jindu.y);
        scrollbar.setZ(down_text_speek.z);
        scrollbar.SetVisible(true);
        //
        down_text_baifenbi = new MXSprite((int) getAdvanceWidth("100%"), textheigth, colorTouming);
        // The percentage sits 4 px right of the bar, sized to fit "100%".
        down_text_baifenbi.x = scrollbar.back.x + scrollbar.width() + 4;
        down_text_baifenbi.y = down_text_jindu.y;
        down_text_baifenbi.setZ(down_text_speek.z);
        down_text_baifenbi.opacity = 0;
        down_text_baifenbi.fadeTo(1, 0);
        down_text_baifenbi.drawText("0%", 0, 0, text_Color, XGameValue.CurFontSize, 0, null);

        // The panel is 130 high, plus one line when the status wraps, and starts jiange pixels
        // left of the label and above the speed text.
        down_back.setWH(668, loadingHeight > textheigth ? textheigth + 130 : 130, bacColor, true);
        down_back.x = down_text_jindu.x - jiange;
        down_back.y = down_text_speek.y - jiange;
        down_back.setZ(10010);
        down_back.opacity = 0;
        down_back.fadeTo(1, 0);
        down_back.visible = true;

        // File preparation and network checks run off the game-loop thread.
        new Thread(run_downLoadForUpdate).start();
    }


    /**
     * Builds the data-usage prompt: a panel as wide as a sample message and eight lines high, a
     * title, the size message and two buttons in the left and right halves. The size shown is the
     * entry's size minus the length of the base game.oge, formatted as a readable size.
     */
    private void showLiuMob() {
        tSprite = new MXSprite((int) getAdvanceWidth("您将使用流量下载扩展包（250.2MB）"), textheigth * 8, bacColor);
        tSprite.x = (XVal.GWidth - tSprite.width) / 2;
        tSprite.y = (XVal.GHeight - tSprite.height) / 2;
        tSprite.setZ(10020);
        tSprite.opacity = 0;
        tSprite.fadeTo(1, 0);
        tSprite.visible = true;

        tTitleSprite = new MXSprite(textwidth * 4, textheigth, colorTouming);
        tTitleSprite.x = tSprite.x + (tSprite.width - tTitleSprite.width) / 2;
        tTitleSprite.y = tSprite.y + 10;
        tTitleSprite.setZ(tSprite.z + 1);
        tTitleSprite.opacity = 0;
        tTitleSprite.fadeTo(1, 0);
        tTitleSprite.visible = true;
        tTitleSprite.drawText("温馨提示", 0, 0, text_Color, XGameValue.CurFontSize, 0, null);

        tMsgSprite = new MXSprite(tSprite.width, textheigth, colorTouming);
        tMsgSprite.x = tSprite.x;
        tMsgSprite.y = tTitleSprite.y + tTitleSprite.height * 3;
        tMsgSprite.setZ(tTitleSprite.z);
        tMsgSprite.opacity = 0;
        tMsgSprite.fadeTo(1, 0);
        tMsgSprite.visible = true;
        File file = new File(DRemberValue.PathBase + "game.oge");
        // lastSelected is used as the index into updateInfo here, so it must hold a tab index from
        // 0 to 3.
        tMsgSprite.drawText("您将使用流量下载扩展包（" + Formatter.formatFileSize(XVal.context, (updateInfo.get(lastSelected).getSize() - file.length())) + "）", 0, 0, text_Color, XGameValue.CurFontSize, 0, null);

        wifiXBut = new XButton(XBitmap.CBitmap((int) getAdvanceWidth("去开启WIFI"), textheigth), null, "去开启WIFI"
                , null, false, false, 1, colorTouming);
        wifiXBut.setX((tSprite.width / 2 - wifiXBut.width()) / 2 + tSprite.x);
        wifiXBut.setY(tMsgSprite.y + textheigth * 3);
        wifiXBut.setZ(tMsgSprite.z);
        wifiXBut.setOpactiy(0);
        wifiXBut.setFade(1, 0);
        wifiXBut.setVisible(true);
        wifiXBut.draw1.drawText("去开启WIFI", 0, 0, text_Color, XGameValue.CurFontSize, 0, null);

        mobXBut = new XButton(XBitmap.CBitmap((int) getAdvanceWidth("使用流量下载"), textheigth), null, "使用流量下载"
                , null, false, false, 1, colorTouming);
        // Both buttons are centred in their half using the wifi button's width.
        mobXBut.setX((tSprite.width / 2 - wifiXBut.width()) / 2 + tSprite.x + tSprite.width / 2);
        mobXBut.setY(wifiXBut.getY());
        mobXBut.setZ(tMsgSprite.z);
        mobXBut.setOpactiy(0);
        mobXBut.setFade(1, 0);
        mobXBut.setVisible(true);
        mobXBut.draw1.drawText("使用流量下载", 0, 0, text_Color, XGameValue.CurFontSize, 0, null);
    }


    /**
     * Fills a new bitmap with the colour; with a null colour the bitmap is returned as CBitmap
     * made it.
     */
    private Bitmap colorToBitmap(int width, int height, XColor color) {
        Bitmap bitmap = XBitmap.CBitmap(width, height);
        if (color != null) {
            Canvas c = new android.graphics.Canvas(bitmap);
            Paint p = new Paint();
            p.setColor(color.CColor());
            c.drawRect(new Rect(0, 0, width, height), p);
        }
        return bitmap;
    }

    /**
     * Shows or hides all dialog parts together, lets the download button follow dialogBack, and
     * hides both arrows either way. Exceptions are printed and logged, not thrown.
     */
    private void setDialog(boolean isopen) {
        try {
            dialogText.visible = isopen;
            dialogZishu.visible = isopen;
            dialogTime.visible = isopen;
            dialogBack.visible = isopen;
            but_download.setVisible(dialogBack.visible);
            arrowLeft.visible = false;
            arrowRight.visible = false;
        } catch (Exception e) {
            System.out.println("setDialog" + e.toString());
            Log.e("null", e.toString());
        }
    }

    /**
     * dialogBack 内有 dialogTime、dialogZishu、
     * but_download(下载按钮) 和 dialogText
     */
    private int startline;
    /**
     * maxnum is how many rows fit in dialogText; maxline is the largest allowed startline.
     */
    private int maxnum;
    private int maxline;

    /**
     * Places the dialog above the arrow at x, fills the time, word count, download button and
     * wrapped message, shows the dialog, and shows the download button only for certain type
     * values.
     */
    private void setDialog(int x, MXSprite ax, int index) {//显示信息
        // Keeps the dialog clear of the close button's width. Example: screen 1280, close button
        // 80, x 960: 960 + 403 exceeds 1200, so x becomes 1280 - 403 - 10 - 80 = 787.
        if (dialogBack.width + x > XVal.GWidth - but_colse.width()) {//防止数据显示位置过点，盖住退出按钮
            x = XVal.GWidth - dialogBack.width - 10 - but_colse.width();
        }
        dialogTime.clearBitmap();
        dialogZishu.clearBitmap();
        but_download.update();
        dialogText.clearBitmap();
        dialogBack.x = x;
        dialogBack.y = ax.y - dialogBack.height;
        dialogTime.setWH((int) (getAdvanceWidth(updateInfo.get(index).getTime())), textheigth, colorTouming, true);
        dialogTime.drawText(updateInfo.get(index).getTime(), 0, 0, text_selxColor, XGameValue.CurFontSize, 0, null);
        dialogTime.x = dialogBack.x + 10;
        dialogTime.y = dialogBack.y + 10;
        //
        dialogZishu.setWH((int) (getAdvanceWidth("10000字")), textheigth, colorTouming, true);
        dialogZishu
                .drawText(updateInfo.get(index).getTextnum(),
                        0, 0, text_selxColor, XGameValue.CurFontSize, 0, null);
        dialogZishu.x = dialogBack.x + dialogBack.width - 10 - dialogZishu.width;
        dialogZishu.y = dialogTime.y;
        // The button spans from the time's left edge to the word count's right edge, is 61 high
        // and sits 20 px above the dialog's bottom.
        but_download.setWH(dialogZishu.x + dialogZishu.width - dialogTime.x,
                61,
                text_selxColor, text_Color, true);
        but_download.setX(dialogTime.x);
        but_download.setY(dialogBack.y + dialogBack.height - but_download.height() - 20);
        but_download.drawTitles("下载", new XColor(0xff, 0xff, 0xff), XGameValue.CurFontSize, 0, null);
        // The text area fills the space between the time row and the button, with 10 px margins.
        dialogText.setWH(
                (dialogZishu.x + dialogZishu.width) - dialogTime.x,
                but_download.getY() - 10 - (dialogTime.y + dialogTime.height + 10),
                colorTouming, false);

        dialogText.x = dialogTime.x;
        dialogText.y = dialogTime.y + dialogTime.height + 10;
        updateTextSize(updateInfo.get(index).getMsg(), dialogText.width);
        // Example: a 150 px area with 24 px lines gives 6 rows; 10 wrapped lines give maxline 4,
        // and 5 lines give 0.
        maxnum = (int) (dialogText.height * 1.0f / textheigth);//最大行数
        maxline = Math.max(textLines.size() - maxnum, 0);
        updateText(dialogText);

        dialogText.visible = true;
        dialogZishu.visible = true;
        dialogTime.visible = true;
        dialogBack.visible = true;
        //
        System.out.println("type:" + type);
        System.out.println("DRemberValue.type:" + DRemberValue.type);
        // Shown when type is 3 and DRemberValue.type is 2, or when type is 1 and DRemberValue.type
        // is 2 or 3. Example: tab 2 gives type 1, so with DRemberValue.type 3 the button is shown.
        if ((type == 3 && DRemberValue.type == 2) ||
                ((type == 1) && (DRemberValue.type == 2 || DRemberValue.type == 3))) {
            but_download.setVisible(true);
        } else {
            but_download.setVisible(false);
        }

    }


    List<String> textLines;

    /**
     * Cuts the text into chunks of with / textwidth characters without measuring them. Example:
     * 383 / 20 = 19, so 45 characters become rows of 19, 19 and 7. An empty string gives one empty
     * row.
     */
    private void updateTextSize(String string, int with) {
        textLines = new ArrayList<String>();
        int maxnumHorizontal = with / (textwidth);
        while (string.length() > maxnumHorizontal) {
            textLines.add(string.substring(0, maxnumHorizontal));
            string = string.substring(maxnumHorizontal);
        }
        textLines.add(string);
    }

    /**
     * Draws rows startline through startline + maxnum inclusive, clipped at the last row, with a
     * spacing of CurFontSize * 1.2. A missing or recycled bitmap is replaced first. The return
     * value is always 0. Example: startline 2, maxnum 6 and 10 rows draw rows 2 to 8.
     */
    private float updateText(MXSprite top) {
        if (top == null) top = dialogText;
        List<String> ss = new ArrayList<String>();
        int tonum = startline + maxnum;
        if (tonum > textLines.size() - 1)
            tonum = textLines.size() - 1;
        for (int i = startline; i <= tonum; i++) {
            ss.add(textLines.get(i));
        }
        top.clearBitmap();
        if (top.getBitmap() == null || top.getBitmap().isRecycled())
            top.loadBitmap(XBitmap.CBitmap(top.width, top.height));
        int height = (int) (XGameValue.CurFontSize * 1.2);
        for (int i = 0; i < ss.size(); i++) {
            top.drawText(ss.get(i),
                    0,
                    i * height + 0,
                    text_Color, XGameValue.CurFontSize, 0, null);
            top.updateBitmap();
        }
        return 0;
    }

    /**
     * While a finger moves over dialogText, scrolls by (TouchDY - TouchY) / 10 rows, clamped to
     * 0..maxline. Integer division drops the remainder: -35 gives -3. TouchDY is reset to TouchY
     * so each frame measures only new movement.
     */
    private boolean updateMove() {
        boolean ismoved = false;
        if (XInput.OnTouchMove) {
            if (dialogText.isSelected()) {
                ismoved = true;
                int temp = (int) (XInput.TouchDY - XInput.TouchY);
                temp /= 10;
                startline += temp;
                if (startline >= maxline) startline = maxline;
                if (startline <= 0) startline = 0;
                updateText(null);
                //
                XInput.TouchDY = XInput.TouchY;
            }
        }
        return ismoved;
    }

    /**
     * 获取字符串宽度
     **/
    private float getAdvanceWidth(String value) {
        // A new anti-aliased Paint at CurFontSize is created per call; all layout widths in this
        // class come from this measurement.
        Paint mTextPaint;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(XGameValue.CurFontSize);
        mTextPaint.setColor(Color.WHITE);
        return mTextPaint.measureText(value);
    }

    /**
     * Creates the listener and starts UpdateForAlone's check with the current type. Progress
     * messages start with "1"; other messages mark connection phases, completion or failure.
     */
    private void startUpdate() {
        listener = new MyDownLoadTextTip.onTextChangeListener() {
            @Override
            public void onTextChange(String mText, int progress) {

                if (mText == null || "".equals(mText)) return;

                System.out.println("mText" + mText);

                String numbterstr;
                // Progress format: after the leading 1, fields are split on "//", letters are
                // stripped from all but the last, the first two are done and total, and the last
                // is shown as speed. Example: "1512kb//1024kb//80kb/s" gives 512, 1024 and 50
                // percent.
                if (mText.subSequence(0, 1).equals("1")) {
                    // 下载进度
                    numbterstr = mText.substring(1);
                    String[] strings = numbterstr.split("//");
                    for (int a = 0; a < strings.length - 1; a++) {
                        strings[a] = strings[a].replaceAll("[a-zA-Z]", "");
                    }
                    float progress_f = Float.valueOf(strings[0]);
                    float progress_max = Float.valueOf(strings[1]);
                    // The cast truncates: 333 of 1000 gives 33.
                    int percent = (int) (progress_f / progress_max * 100);
                    down_text_speek.clearBitmap();
                    down_text_speek.drawText(strings[strings.length - 1], 0, 0, text_Color, XGameValue.CurFontSize, 0, null);
                    down_text_speek.updateBitmap();

                    down_text_baifenbi.clearBitmap();
                    down_text_baifenbi.drawText(percent + "%", 0, 0, text_Color, XGameValue.CurFontSize, 0, null);
                    down_text_baifenbi.updateBitmap();

                    scrollbar.setValue(percent, 100);
                    scrollbar.update();

                    return;
                }

                // Connection and preparation messages leave the display unchanged.
                if (mText.contains("连接中") || mText.contains("正在准备连接服务器") || mText.equals("开始更新") || mText.contains("空闲存储需要大于")) {//连接中
                    // 连接阶段的消息不处理
                } else if ((mText.contains("更新") || mText.contains("暂停")) && mText.contains("肛")) {
                    alone.updateForPager();
                } else if (mText.contains("等待WIFI网络后自动继续下载")) {//继续下载  数字/数字
                    // The field after the first slash is parsed as a count and formatted; the
                    // result is only printed.
                    numbterstr = mText.split("/")[1];
                    Integer hasDown = Integer.valueOf(numbterstr);

                    String temp = Formatter.formatFileSize(XVal.context, hasDown);
                    numbterstr = mText.split("/")[0];
                    System.out.println(numbterstr + ":" + temp);
                } else if (mText.equals("开始游戏")) {
                    // Finished: marks the update, stores -1 under "isup", disposes this scene and
                    // asks the activity to reload.
                    DRemberValue.update = true;
                    SPUtils.put(XVal.context, "isup", -1);
                    dispose();
                    ((OrgPlayerActivity) XVal.context).han_reload.sendEmptyMessage(0);
                } else if (mText.contains("免积分下载") || mText.equals("下载") || mText.equals("error")
                        || mText.equals("游戏更新失败") || mText.equals("")) {
                    // Failure: deletes game.in and both .oge files in the update folder, then on
                    // the reload handler builds a new UpdateForAlone and restarts the check with
                    // the same listener and type.
                    File deleteFile = new File(DRemberValue.upPathBase
                            + XGameValue.GameGindex + "/" + "game.in");
                    if (deleteFile.exists()) {
                        deleteFile.delete();
                    }

                    // 失败时删除标识文件，尝试进行重新下载
                    String oget = DRemberValue.upPathBase + XGameValue.GameGindex
                            + "/" + "game.oge";
                    String oget_map = DRemberValue.upPathBase
                            + XGameValue.GameGindex + "/" + "map.oge";

                    File file_game = new File(oget);
                    if (file_game.exists())
                        file_game.delete();
                    File file_map = new File(oget_map);
                    if (file_map.exists())
                        file_map.delete();

                    ((OrgPlayerActivity) XVal.context).han_reload.post(new Runnable() {

                        @Override
                        public void run() {
                            System.out.println("更新游戏失败，正在重试");
                            // The new instance replaces both the static and this field, so later
                            // callbacks and calls use it.
                            DRemberValue.alone = null ;
                            DRemberValue.alone = new UpdateForAlone(XVal.context);
                            alone = DRemberValue.alone;
                            alone.startCheckForUpdate(listener,type);
                        }
                    });
                }
            }
        };
        alone.startCheckForUpdate(listener,type);
    }
}

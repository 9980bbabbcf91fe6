/*
 * Keeps the record of one fully downloaded game: its title, description, icon, folder path, guid,
 * version, server index, play time and size, plus the file list parsed from the folder's map.oge.
 * Records are saved into the game folder as game.in, with side files ot.in (last play time), g.in
 * (server index) and gameIcon.png0 (icon). They are read back by the file-path constructor or by
 * ReadDownOverFile. Update checks compare ver with the fetched gameData version, and UpdateGame
 * builds a merged map on a daemon thread that reuses the offsets of files whose md5 is unchanged,
 * queues the rest for download and reports through onStartDownData or onFailUpdate.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import main.box.data.DFileData;
import main.box.data.DGameSource;
import main.box.data.DRemberValue;
import main.flower.SendFlower;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

/**
 * 已经下载完的数据
 */
public class DDownOverData {
    public Bitmap image;// 游戏的图标
    public String title;// 游戏的标题
    public String msg;// 游戏的描述
    public String path;// 路径
    public String guid;// guid
    public int ver;// 旧版本号
    public List<DFileData> files;// 下载完文件的的信息
    /**
     * Built from files by DGameSource.HashRes in GetHashRes, so it has to be rebuilt whenever
     * files is replaced.
     */
    public HashMap<String, DFileData> resFiles; //文件数组【按小写文件名索引】
    public boolean isNeedUpdate = false;// 是否需要更新

    public int gindex;// 游戏id
    public DGameDataRe gameData;// 游戏的获取后台信息类
    /**
     * Set by GetLoadingCount to the number of entries in the game folder whose name ends in .jpg0.
     */
    public int lcount = 0;// 加载图片的个数
    public boolean isNew;// 是否是添加下载的状态
    /**
     * Holds "0" when the game was never played or ot.in could not be read; readOpenTime replaces
     * it with the ot.in value whenever it runs.
     */
    public String LGameTime = "0";// 最近一次游戏时间

    /**
     * Stored in game.in; the constructors set it to the play-time argument, or to "1" for a record
     * created when a download is added.
     */
    public String finishDownTime = "";
    public int gameSize;// 游戏的大小

    // 花花的数量
    public int gameFlowerCon = 0;
    /**
     * Both callbacks may be null and are checked before use; they must be set before UpdateGame's
     * worker finishes for the callback to fire.
     */
    public onStartDownData startDownData; // 游戏开始下载接口
    public onFailUpdate faliUpDate;


    // 数据读取化
    public DDownOverData(String title, String msg, Bitmap image, String path,
            String guid, int ver) {
        // Builds a record for a game already on disk without reading game.in. gindex comes from
        // g.in through ReadGindex (-1 if missing), and because gameData is still null at that
        // point only gindex is set. This is the only constructor that leaves isNew false.
        this.title = title;
        this.msg = msg;
        this.image = image;
        this.path = path;
        this.guid = guid;
        this.ver = ver;
        ReadGindex();
        GetLoadingCount();
        isNew = false;
        isNeedUpdate = false;
    }

    public DDownOverData(String title, String msg, Bitmap image, String path,
            String guid, int ver, String playTime, int gindex, int size) {
        // Takes every value from the caller and reads no file; playTime fills both LGameTime and
        // finishDownTime.
        this.title = title;
        this.msg = msg;
        this.image = image;
        this.path = path;
        this.guid = guid;
        this.ver = ver;
        this.gindex = gindex;
        this.gameSize = size;
        this.isNew = true;
        this.LGameTime = playTime;
        this.finishDownTime = playTime;
        isNeedUpdate = false;
    }

    // 添加下载进来时使用的构造方法
    public DDownOverData(String guid, int ver, int gameSize, String path) {
        // Used when a download is added: the icon and name come from the shared DRemberValue
        // values and gindex from XGameValue.GameGindex, and LGameTime "0" marks the game as never
        // played.
        this.image = DRemberValue.LoadBitmap;
        this.title = DRemberValue.gameName;
        this.msg = "";
        this.path = path;
        this.guid = guid;
        this.ver = ver;
        this.gindex = XGameValue.GameGindex;
        this.gameSize = gameSize;
        this.isNew = true;
        LGameTime = "0";
        finishDownTime = "1";
        isNeedUpdate = false;
    }

    // 对象直接使用
    public DDownOverData(String path) {
        // Reads a game.in written by WriteDownOverFile in exactly the write order, so a field
        // added to one side must be added to the other at the same position; the header tag
        // returned by readMs is not compared.
        OWRFile r = new OWRFile(path, false);
        r.readMs();
        this.title = r.read_string();
        this.msg = r.read_string();
        this.path = r.read_string();
        this.guid = r.read_string();
        this.ver = r.read_int32();
        this.gindex = r.read_int32();
        // gameData is created here because gindex is now known; it loads from its own cache and
        // does not read from r.
        gameData = new DGameDataRe();
        gameData.gindex = gindex;
        gameData.readGameCache();
        LGameTime = r.read_string();
        gameSize = r.read_int32();
        finishDownTime = r.read_string();
        r.close_read();
        // The icon is looked up under the name with a trailing "0", the name WriteDownOverFile and
        // GetGameIcon save to. Otherwise the shared placeholder bitmap is used, which GetGameIcon
        // later recognises by reference.
        String gameIconPath = this.path + "gameIcon.png";
        File f = new File(gameIconPath + "0");
        if (f.exists()) {
            image = OBitmap.LoadBitampAllPath(gameIconPath, null);
        } else {
            image = DRemberValue.LoadBitmap;
        }

        GetLoadingCount();// 这里有点耗时
        // GetAllFiles overwrites ver with the version stored in map.oge, and readOpenTime
        // overwrites the LGameTime just read with the value from ot.in, or "0" if that file is
        // absent.
        GetAllFiles();
        readOpenTime();
        isNew = true;
        isNeedUpdate = false;


    }

    // 写入到文件中
    public void WriteDownOverFile() {
        List<Byte> bytes = new ArrayList<Byte>();
        // The header tag is ORGDAT when SendFlower.GetIsOldGame reports the folder as an old game,
        // and ORGFAT otherwise; the readers in this class skip it either way.
        if (SendFlower.GetIsOldGame(path)) {
            OWRFile.writeMs("ORGDAT", bytes);
        } else {
            OWRFile.writeMs("ORGFAT", bytes);
        }

        OWRFile.writeString(title, bytes);
        OWRFile.writeString(msg, bytes);
        OWRFile.writeString(path, bytes);
        OWRFile.writeString(guid, bytes);
        OWRFile.writeInt(ver, bytes);
        OWRFile.writeInt(gindex, bytes);
        OWRFile.writeString(LGameTime, bytes);// 最近一次游戏时间
        OWRFile.writeInt(gameSize, bytes);// 游戏的大小
        OWRFile.writeString(finishDownTime, bytes);
        // path is joined without a separator, so it must already end with one, as every file name
        // built in this class assumes.
        String writePath = path + "game.in";
        OWRFile.writeFile(writePath, bytes);
        String gameIconPath = path + "gameIcon.png" + 0;
        // LGameTime is also written to ot.in, which readOpenTime treats as the source of the play
        // time.
        writeOpenTime();
        // Reference comparison: the placeholder bitmap is never saved, so a missing gameIcon.png0
        // keeps telling GetGameIcon to fetch the real icon.
        if (image != DRemberValue.LoadBitmap) {
            // 保存图标
            OBitmap.saveALLPathBmp(gameIconPath, image, Bitmap.CompressFormat.PNG);
        }
    }

    public void ReadDownOverFile(String path) {
        // Same layout as the file-path constructor, but it fills this object in place, does not
        // touch gameData or lcount, and leaves isNew and isNeedUpdate as they are.
        OWRFile r = new OWRFile(path, false);
        r.readMs();
        title = r.read_string();
        msg = r.read_string();
        this.path = r.read_string();
        guid = r.read_string();
        ver = r.read_int32();
        gindex = r.read_int32();
        LGameTime = r.read_string();
        gameSize = r.read_int32();
        finishDownTime = r.read_string();
        r.close_read();
        String gameIconPath = this.path + "gameIcon.png";
        File f = new File(gameIconPath + "0");
        if (f.exists()) {
            image = OBitmap.LoadBitampAllPath(gameIconPath, null);
        } else {
            image = DRemberValue.LoadBitmap;
        }
        GetAllFiles();
        readOpenTime();

    }

    // 得到所有的文件信息
    public void GetAllFiles() {
        // Parses map.oge in the game folder; its version replaces ver, so a later
        // GetGameUpDateSign compares the version recorded in map.oge.
        DGameSource source = new DGameSource(new OWRFile(path + "map.oge", false));
        ver = source.ver;
        files = source.files;
        GetHashRes();
    }

    public void GetHashRes() {
        resFiles = DGameSource.HashRes(files);
    }

    // 获取游戏的最近时间
    public void getGameOpenTime() {
        // Stamps LGameTime with the current time as yyyy-MM-dd_HH:mm:ss, then writes it to ot.in
        // on a new thread so the caller does not wait for disk I/O. The field is set before the
        // thread starts, so the calling thread sees the new value at once.
        Date dt = new Date();// 如果不需要格式,可直接用dt,dt就是当前系统时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss",
                Locale.CHINA);
        LGameTime = df.format(dt);
        new Thread(new Runnable() {

            @Override
            public void run() {
                writeOpenTime();

            }
        }).start();

    }

    /** 把游戏时间放到文件中 */
    private void writeOpenTime() {
        // Only the bare string is written, with no header, which is the layout readOpenTime
        // expects.
        List<Byte> bytes = new ArrayList<Byte>();
        OWRFile.writeString(LGameTime, bytes);
        OWRFile.writeFile(path + "ot.in", bytes);
    }

    public void readOpenTime() {
        try {
            File f = new File(path + "ot.in");
            if (!f.exists()) {
                LGameTime = "0";
            } else {
                OWRFile r = new OWRFile(path + "ot.in", false);
                LGameTime = r.read_string();
                r.close_read();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LGameTime = "0";
        }
    }

    /**
     * 读取花花的数量，读取失败时返回-1
     */
    public int readFlowersCon() {
        // fc.in must start with the tag orgflw followed by an int. A missing file, a different tag
        // or any exception yields -1, so callers can tell a failed read from a real count of 0.
        int con = -1;
        String path = this.path + "fc.in";
        File f = new File(path);
        if (!f.exists()) {
            return -1;
        } else {
            try {
                OWRFile r = new OWRFile(path, true);
                String s = r.readMs();
                if (s.equals("orgflw")) {
                    con = r.read_int32();
                    r.close_read();
                    return con;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;

    }

    public void GetLoadingCount() {
        // Recounts from zero on each call, and an empty path skips the scan and leaves 0. For
        // example, a folder holding a.jpg0, b.jpg0 and map.oge gives lcount 2.
        lcount = 0;
        if (!path.equals("")) {
            File f = new File(path);
            if (f.exists()) {
                String[] loadPic = f.list();
                for (int i = 0; i < loadPic.length; i++) {
                    String filePath = path + loadPic[i];
                    File f1 = new File(filePath);
                    if (f1.exists()) {
                        if (f1.getAbsolutePath().endsWith(".jpg0")) {
                            lcount++;
                        }
                    }
                }
            }
        }
    }

    // 将游戏的gindex回写到文件中去
    public void WriteGindex() {
        // g.in holds only the int gindex, with no header, which ReadGindex reads back.
        List<Byte> bytes = new ArrayList<Byte>();
        OWRFile.writeInt(gindex, bytes);
        OWRFile.writeFile(path + "g.in", bytes);
    }

    // 游戏gindex值的读取
    public void ReadGindex() {
        // A missing g.in or a read error sets gindex to -1, the value GetGameData treats as having
        // no server entry. gameData is synced only if it already exists.
        try {
            File f = new File(path + "g.in");
            if (f.exists()) {
                OWRFile r = new OWRFile(path + "g.in", false);
                gindex = r.read_int32();
                r.close_read();
                if (gameData != null) {
                    gameData.gindex = gindex;
                }
            }else
            {
            	gindex=-1;
            }
        } catch (Exception e) {
        	gindex=-1;
            e.printStackTrace();
        }
    }

    // 从后台得到游戏的数据信息
    public void GetGameData() {
        // Skips the fetch when gindex is -1; an exception from LoadBitmap is printed and
        // swallowed, so gameData may be left unloaded.
        if (gindex != -1) {
            try {
                gameData.LoadBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 获取游戏的图标
    public void GetGameIcon() {
        // Acts only while image is still the shared placeholder, so an icon that was already saved
        // is not fetched again. The old gameIcon.png0 is deleted before the new bitmap is saved
        // under that name.
        if (gameData != null) {
            if (image == DRemberValue.LoadBitmap) {
                gameData.LoadBitmap();
                image = gameData.UseBitmap();
                String gameIconPath = path + "gameIcon.png";
                File f = new File(gameIconPath + 0);
                if (f.exists()) {
                    f.delete();
                }
                OBitmap.saveBmp(gameIconPath + 0, image, Bitmap.CompressFormat.PNG);
            }

        }
    }

    public void GetGameUpDateSign() {
        if (gameData != null) {
            // Only ever sets the flag, never clears it; for example ver 3 against a server version
            // of 4 sets it to true.
            if (ver < gameData.ver) {
                isNeedUpdate = true;
            }
        }
    }

    //游戏更新
    public void UpdateGame(DGameDataAll allGameData) {
        // Builds the download task from the server data but keeps the current icon; the version is
        // passed as a string.
        DDownFileList dUpdate = new DDownFileList(allGameData.guid, allGameData.ver + "",
                allGameData.gameName, allGameData.msg, image, allGameData.picPath,
                allGameData.gindex);
        // The merge runs on a daemon thread, so it does not keep the JVM alive and UpdateGame
        // returns at once; results arrive only through the callbacks.
        Thread tUpdate = new Thread(new updateCheck(dUpdate));
        tUpdate.setDaemon(true);
        tUpdate.start();

    }

    /**
     * Runs on the worker thread and reads the outer object's path, files and gameData directly, so
     * those must not be replaced while it runs.
     */
    class updateCheck implements Runnable {
        private DDownFileList dupdate;

        public updateCheck(DDownFileList d) {
            dupdate = d;
        }

        @Override
        public void run() {
            // Fetches the new map, measures the old game.oge, marks which new files can reuse old
            // data, and writes the merged map and queues the task only if new bytes must be
            // downloaded. If DownFileMap fails, neither callback is invoked.
            if (dupdate.DownFileMap()) {
                dupdate.GetGameData();
                gameData.LoadBitmap();
                Log.d("UPDATE", "更新后");
                int len = GetOldGameResLen(dupdate);
                int addLen = ChangeMapFile(dupdate, len);
                if (addLen != 0) {
                    Log.d("UPDATE", "合成版");
                    MakeNewMap(dupdate);
                    Log.d("UPDATE", "len:" + len);
                    Log.d("UPDATE", "addLen:" + addLen);
                    // Progress starts at the old length: for example len 1000 and addLen 350 give
                    // maxLength 1350, with nowLength and afterlength at 1000, so only the 350 new
                    // bytes remain to fetch.
                    dupdate.maxLength = len + addLen;
                    dupdate.nowLength = len;
                    dupdate.afterlength = len;
                    dupdate.type = 1;
                    dupdate.isDownLogExist = true;
                    // Removing game.in drops the finished-download record written by
                    // WriteDownOverFile, since the game is now back in the download queue.
                    File fgamein = new File(path + "game.in");
                    if (fgamein.exists()) {
                        fgamein.delete();
                    }
                    DRemberValue.dService.dwonMulControl.AddDownTask(dupdate,
                            false);// 添加下载
                    // 删除下载完成列表中已经更新的游戏
                    RmoveOverDataList(dupdate);
                    if (startDownData != null) {
                        startDownData.OnDown();
                    }
                } else {
                    // addLen is 0 either when no old game.oge was found or when every new file's
                    // md5 already exists in the old list; both cases report failure and change
                    // nothing on disk.
                    if (faliUpDate != null) {
                        faliUpDate.OnDo();
                    }
                }

            } else {
                System.out.println("down map faile");

            }

        }

        // 删除下载完成列表中已经更新的游戏
        private void RmoveOverDataList(DDownFileList d) {
            // remove(i--) steps the index back so the element shifted into slot i is also checked,
            // which removes every entry with a matching gindex.
            for (int i = 0; i < DRemberValue.DownGameList.size(); i++) {
                if (DRemberValue.DownGameList.get(i).gindex == d.gindex) {
                    DRemberValue.DownGameList.remove(i--);
                }
            }
        }

        // 构造新的map文件
        private void MakeNewMap(DDownFileList d) {
            // 先删除原来的文件夹下的map.oge文件
            String fileParh = path + "map.oge";
            // The old map.oge under path is deleted, while the new one is written under
            // d.BasePath, creating that folder first if needed.
            File mapFile = new File(fileParh);
            if (mapFile.exists()) {
                mapFile.delete();
            }
            List<Byte> bytes = new ArrayList<Byte>();
            // Layout is the tag ORGRES, the version, the file count, then the name, md5, size and
            // start offset of each file, using the offsets set by ChangeMapFile.
            OWRFile.writeMs("ORGRES", bytes);// 版本标识
            OWRFile.writeInt(d.ver, bytes);// 大版本信息

            int fileCount = d.files.size();
            OWRFile.writeInt(fileCount, bytes);// 文件数量
            for (int i = 0; i < fileCount; i++) {
                OWRFile.writeString(d.files.get(i).fileName, bytes);// 写入每一个文件的名字
                OWRFile.writeString(d.files.get(i).md5, bytes);// 写入每一个文件的md5
                OWRFile.writeInt(d.files.get(i).fileSize, bytes);
                OWRFile.writeInt(d.files.get(i).startPos, bytes);
            }
            File file = new File(d.BasePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            OWRFile.writeFile(d.BasePath + "map.oge", bytes);
        }

        /**
         * A new file whose md5 is in the old list keeps its old startPos with type 1; any other
         * file is appended after the current end with type -1. Example: len 1000 with A (old, size
         * 200), B (new, 300) and C (new, 50) keeps A's old offset, starts B at 1000 and C at 1300,
         * and returns addLen 350. A len of 0 skips the loop and returns 0, leaving d.files
         * unmarked.
         */
        private int ChangeMapFile(DDownFileList d, int len) {
            int addLen = 0;
            int lenT = len;
            if (len != 0) {
                for (int i = 0; i < d.files.size(); i++) {
                    int pos = FilesContain(files, d.files.get(i));
                    if (pos == -1) {// 如果这个文件没有在旧的版本中需要下载
                        d.files.get(i).type = -1;
                        d.files.get(i).startPos = lenT;
                        lenT = lenT + d.files.get(i).fileSize;
                        addLen = addLen + d.files.get(i).fileSize;
                    } else {// 旧版本中包含的文件直接copy原数据
                        d.files.get(i).type = 1;
                        d.files.get(i).startPos = files.get(pos).startPos;
                    }
                }
                return addLen;
            }
            return 0;
        }

        /**
         * Compares md5 values case-insensitively, so ABC matches abc, and returns the last
         * matching index or -1.
         */
        private int FilesContain(List<DFileData> ds, DFileData d) {
            int pos = -1;
            for (int i = 0; i < ds.size(); i++) {
                if (ds.get(i).md5.toLowerCase().equals(d.md5.toLowerCase())) {
                    pos = i;
                }
            }
            return pos;
        }

        // 得到原来游戏的game.oge长度
        private int GetOldGameResLen(DDownFileList d) {
            // Returns the length of game.oge under d.BasePath, or 0 when the file is missing or
            // the read throws, which makes ChangeMapFile report no additions.
            try {
                String fileGameResS = d.BasePath + "game.oge";
                File fileGameRes = new File(fileGameResS);
                if (fileGameRes.exists()) {
                    return OWRFile.GetFileLen(fileGameResS);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public void SetDownData(onStartDownData s) {
        startDownData = s;
    }

    public interface onStartDownData {
        public void OnDown();
    }

    public interface onFailUpdate {
        public void OnDo();
    }

    public void SetFailUpdate(onFailUpdate f) {
        faliUpDate = f;
    }

    private void DisPlay(List<DFileData> fs) {
        // Logs each file's name, md5, type and start offset under the UPDATE tag.
        for (int i = 0; i < fs.size(); i++) {
            Log.d("UPDATE", "文件名:" + fs.get(i).fileName + "_md5:"
                    + fs.get(i).md5 + "_type" + fs.get(i).type + "_start:"
                    + fs.get(i).startPos);
        }
    }
}

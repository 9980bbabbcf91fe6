/*
 * Holds one game's server metadata, filled from a listing JSON object, from a game_info response,
 * or from a per-game binary cache file. WriteCache() serialises every field to
 * upPathBase/GameInfoCache/<gindex>.UCache, and ReadCache(int) reloads it only while that file is
 * less than a week old. WriteCache(List) and ReadCache(OWRFile) together define the cache layout
 * and must keep the same field order.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.util.Log;

import meltera.rt.XVal;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OWRFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据url得到的游戏的全部信息
 */
public class DGameDataAll {
    public int width; // 游戏开发的宽度
    public int height; // 游戏开发的高度
    public String userName; // 游戏开发者的用户名
    public String gameName; // 游戏的名称
    public String msg; // 游戏的描述
    public String guid; // 游戏guid
    public int ver; // 游戏的版本号（游戏的后台版本号，而不是版本的显示）
    public String picPathBig;
    public String picPath; // 游戏图标的hash路径（游戏的图标路径）
    public int gindex; // 游戏的gindex
    public int userId; // 游戏开发者的id
    public int price; // 游戏的价格
    public String updateTime; // 游戏的更新时间
    public String minMsg; // 游戏的hot_description
    public String status; // 游戏的状态
    public float score; // 游戏的适合人群打分
    public int scoreNum; // 游戏打分的人数
    public int entergame; // 游戏被玩了的次数
    public int wordNum; // 游戏点赞的个数
    public int size; // 游戏的size
    public int isNew; // 是否是最新的游戏

    public String[] bigPicList;
    public int completeFlag; // 是否破关（-1为未解锁，0未破关，1破关）
    public int buyTime;
    public int gameFlowerCon;// 游戏花朵数(当用户确实有这个花花个数时候正常显示)

    /**
     * One week in milliseconds: 60 × 60 × 1000 × 24 × 7 = 604,800,000, which fits in an int.
     */
    private final int CACHE_TIME = 60 * 60 * 1000 * 24 * 7;

    public boolean imageShowed = false;


    public DGameDataAll() {
        isNew = -1;
    }

    public DGameDataAll(JSONObject json) {
        // Set before the try so that a parse failing before the new key leaves isNew at -1.
        isNew = -1;
        try {
            Random r = new Random();
            // Keys are read in order with getInt and getString, so the first missing or mistyped
            // key throws, is logged, and leaves every later field at its default.
            width = json.getInt("width");
            height = json.getInt("height");
            userName = json.getString("author_name");
            gameName = json.getString("name");
            msg = json.getString("description");
            guid = json.getString("guid");
            ver = json.getInt("version");
            // Image URLs are the title value with a size suffix: 640x360 for the large picture and
            // the thumbs, 230x130 for the icon.
            picPathBig = json.getString("title") + "!640x360";
            picPath = json.getString("title") + "!230x130";
            gindex = json.getInt("gindex");
            userId = json.getInt("author_uid");
            price = json.getInt("price");
            // update_time is in seconds; multiplying by 1000L gives milliseconds, so 1,000 becomes
            // 1,000,000, which is formatted as yyyy-MM-dd in the default time zone.
            long updateTimeStamp = Long.parseLong(json.getInt("update_time")
                    + "") * 1000L;
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd");
            updateTime = sdf.format(updateTimeStamp);
            minMsg = json.getString("hot_description");
            status = json.getString("status");
            // The score arrives scaled by ten, so dividing by 10.0 turns 87 into 8.7.
            score = (float) (json.getInt("score") / 10.0);
            scoreNum = json.getInt("score_num");
            entergame = json.getInt("entergame");
            wordNum = json.getInt("word_num");
            size = json.getInt("size");
            isNew = json.getInt("new");
            JSONArray ja = json.getJSONArray("thumbs");
            bigPicList = new String[ja.length()];
            for (int i = 0; i < ja.length(); i++) {
                bigPicList[i] = ja.getString(i) + "!640x360";
            }
            // A lone thumb that yields nothing but the suffix is dropped, leaving an empty array
            // instead of one unusable URL.
            if (bigPicList.length == 1 && bigPicList[0].equals("!640x360")) {
                bigPicList = new String[0];
            }
            completeFlag = json.getInt("complete_flag");
            buyTime = json.getInt("buy_time");
            gameFlowerCon = json.getInt("flower_unlock");

        } catch (Exception e) {

            Log.e("WEB", e.toString());
        }
    }

    public DGameDataAll(JSONObject json, boolean isDaBao) throws JSONException {
        isNew = -1;
        // Reads only data.game_info. gindex is parsed from a string, so a missing or non-numeric
        // value throws NumberFormatException, while a missing version gives 0; fields not set here
        // keep their defaults.
        JSONObject data = json.getJSONObject("data");
        JSONObject gameInfo = data.getJSONObject("game_info");
        gindex = Integer.valueOf(gameInfo.optString("gindex"));
        guid = gameInfo.optString("guid");
        gameName = gameInfo.optString("gname");
        ver = gameInfo.optInt("version");
        msg = "";
        picPath = "";
        // When isDaBao is true, the version is also stored through SPUtils under the key dabver.
        if (isDaBao) {
            SPUtils.put(XVal.context, "dabver", ver);
        }
    }

    // 写入缓存信息
    public void WriteCache() {
        // mkdir creates only the last folder, so upPathBase must already exist. Writing the file
        // also refreshes its modification time, which restarts the one-week window checked in
        // ReadCache.
        String pathCache = DRemberValue.upPathBase
                + "/GameInfoCache/" + gindex + ".UCache";
        File file = new File(DRemberValue.upPathBase
                + "/GameInfoCache/");
        if (!file.exists()) {
            file.mkdir();
        }
        List<Byte> list = new ArrayList<Byte>();
        WriteCache(list);
        OWRFile.writeFile(pathCache, list);
    }

    // 缓存读取
    public Boolean ReadCache(int gindex) {
        // gindex is set first, so the object keeps the requested index even on a false result. The
        // method returns false when the file is missing, when lastModified is older than
        // CACHE_TIME (for example written eight days ago), or when reading throws; a read that
        // fails partway may already have changed some fields.
        this.gindex = gindex;
        Boolean res = true;
        String pathCache = DRemberValue.upPathBase
                + "/GameInfoCache/" + gindex + ".UCache";
        File file = new File(pathCache);
        if (!file.exists()) {
            res = false;
        } else {
            long time = file.lastModified(); // 获取记录的时间
            Date dt = new Date();
            long nowTime = dt.getTime();
            if (nowTime - time > CACHE_TIME) // 超出保存时间一周
            {
                res = false;
            } else {
                try {
                    OWRFile openReader = new OWRFile(pathCache, false);
                    ReadCache(openReader);
                    openReader.close_read();
                } catch (Exception e) {
                    e.printStackTrace();
                    res = false;
                }
            }
        }
        return res;
    }

    // 缓存写
    public void WriteCache(List<Byte> list) {
        // bigPicList must be non-null here; its length is written before the entries so the reader
        // can size the array. score is stored as text and parsed back with Float.valueOf.
        OWRFile.writeInt(width, list); // 游戏开发的宽度
        OWRFile.writeInt(height, list); // 游戏开发的高度
        OWRFile.writeString(userName, list); // 游戏开发者的用户名
        OWRFile.writeString(gameName, list); // 游戏的名称
        OWRFile.writeString(msg, list); // 游戏的描述
        OWRFile.writeString(guid, list);
        OWRFile.writeInt(ver, list);
        OWRFile.writeString(picPathBig, list);
        OWRFile.writeString(picPath, list); // 游戏图标的hash路径
        OWRFile.writeInt(gindex, list); // 游戏的gindex
        OWRFile.writeInt(userId, list); // 游戏开发者的id
        OWRFile.writeInt(price, list); // 游戏的价格
        OWRFile.writeString(updateTime, list); // 游戏的更新时间
        OWRFile.writeString(minMsg, list); // 游戏的hot_description
        OWRFile.writeString(status, list); // 游戏的状态
        OWRFile.writeString(String.valueOf(score), list); // 游戏的适合人群打分
        OWRFile.writeInt(scoreNum, list); // 游戏打分的人数
        OWRFile.writeInt(entergame, list); // 游戏被玩了的次数
        OWRFile.writeInt(wordNum, list); // 游戏点赞的个数
        OWRFile.writeInt(size, list); // 游戏的size
        OWRFile.writeInt(isNew, list); // 是否是最新的游戏
        int count = bigPicList.length;
        OWRFile.writeInt(count, list);
        for (int i = 0; i < count; i++) {
            OWRFile.writeString(bigPicList[i], list);
        }
        OWRFile.writeInt(completeFlag, list);
        OWRFile.writeInt(buyTime, list);
        OWRFile.writeInt(gameFlowerCon, list);
    }

    public void ReadCache(OWRFile openReader) {
        // Reads the fields in exactly the order WriteCache(List) writes them, so a change on
        // either side must be mirrored on the other.
        width = openReader.read_int32();
        height = openReader.read_int32();
        userName = openReader.read_string();
        gameName = openReader.read_string();
        msg = openReader.read_string();
        guid = openReader.read_string();
        ver = openReader.read_int32();
        picPathBig = openReader.read_string();
        picPath = openReader.read_string();
        gindex = openReader.read_int32();
        userId = openReader.read_int32();
        price = openReader.read_int32();
        updateTime = openReader.read_string();
        minMsg = openReader.read_string();
        status = openReader.read_string();
        score = Float.valueOf(openReader.read_string());
        scoreNum = openReader.read_int32();
        entergame = openReader.read_int32();
        wordNum = openReader.read_int32();
        size = openReader.read_int32();
        isNew = openReader.read_int32();
        int count = openReader.read_int32();

        bigPicList = new String[count];
        for (int i = 0; i < count; i++) {
            bigPicList[i] = openReader.read_string();
        }
        completeFlag = openReader.read_int32();
        buyTime = openReader.read_int32();
        gameFlowerCon = openReader.read_int32();
    }


    public Bitmap UseBitmap() {
        // Always returns null; this class holds no bitmap.
        return null;

    }
}

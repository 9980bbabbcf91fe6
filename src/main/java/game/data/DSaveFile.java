/*
 * Saves and restores game state as flat byte streams built with OWRFile, either in a numbered slot
 * under the game path or in a temporary slot under DRemberValue.PathBase. Each save writes a
 * header of the current time and the story name, then the logic, vars, string, canvas and replay
 * sections, and ends with CUIFromIndex. Loads skip the two header strings and read those sections
 * back in the same order, so any change to one side must be matched on the other. SaveOther keeps
 * unlocked BGM and CG indices in a separate file, and SaveReplay holds a capped message history.
 */
package game.data;

import game.canvas.CMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class DSaveFile {

    /**
     * Writes to a slot file named from the index, so index 3 gives "save3.oge" under GamePath.
     */
    public static void SaveData(int index) {
        String data_filename = XGameValue.GamePath + "save" + index + ".oge";
        List<Byte> list = new ArrayList<>();
        Date now = new Date();
        // The formatted time becomes the first header string, which ReadHead returns for display.
        SimpleDateFormat s = new SimpleDateFormat("yy/MM/dd HH:mm", Locale.getDefault());
        String t = s.format(now);
        OWRFile.writeString(t, list);
        OWRFile.writeString(XGameValue.logic.StoryName, list);
        XGameValue.logic.SaveLogic(list);
        XGameValue.system.vars.SaveData(list);
        XGameValue.system.string.SaveData(list);
        XGameValue.canvas.SaveData(list);
        XGameValue.system.replay.SaveData(list);
        OWRFile.writeInt(XGameValue.CUIFromIndex, list);
        OWRFile.writeFile(data_filename, list);
        list.clear();
    }

    /**
     * Uses the same layout as the numbered save, but always writes to the single saveTemp.oge
     * under PathBase.
     */
    public static void SaveData() {
        String data_filename = DRemberValue.PathBase + "saveTemp.oge";
        List<Byte> list = new ArrayList<>();
        Date now = new Date();
        SimpleDateFormat s = new SimpleDateFormat("yy/MM/dd HH:mm", Locale.getDefault());
        String t = s.format(now);
        OWRFile.writeString(t, list);
        OWRFile.writeString(XGameValue.logic.StoryName, list);
        XGameValue.logic.SaveLogic(list);
        XGameValue.system.vars.SaveData(list);
        XGameValue.system.string.SaveData(list);
        XGameValue.canvas.SaveData(list);
        XGameValue.system.replay.SaveData(list);
        OWRFile.writeInt(XGameValue.CUIFromIndex, list);
        OWRFile.writeFile(data_filename, list);
        list.clear();
    }

    /**
     * Returns false when no temporary save exists. Otherwise it restores every section and returns
     * true, passing 1 as an extra argument to LoadLogic.
     */
    public static boolean LoadData() {
        boolean b = false;
        String data_filename = DRemberValue.PathBase + "saveTemp.oge";
        File f = new File(data_filename);
        if (f.exists()) {
            OWRFile read = new OWRFile(data_filename, false);
            // Reads past the time and story-name header without using it, so the reader is at the
            // logic section.
            read.read_string();
            read.read_string();
            XGameValue.logic.LoadLogic(read, 1);
            XGameValue.system.vars.LoadData(read);
            XGameValue.system.string.LoadData(read);
            XGameValue.canvas.LoadData(read);
            XGameValue.system.replay.LoadData(read);
            XGameValue.CUIFromIndex = read.read_int32();
            read.close_read();
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    /**
     * Returns -2 when the slot file is missing and 0 after a full restore. It stays -1 when
     * LoadLogic returns -1, and in that case the later sections are not read.
     */
    public static int LoadData(int index) {
        int re = -1;
        String data_filename = XGameValue.GamePath + "save" + index + ".oge";
        File f = new File(data_filename);
        if (!f.exists()) {
            re = -2;
        } else {
            OWRFile read = new OWRFile(data_filename, false);
            read.read_string();
            read.read_string();
            int rr = XGameValue.logic.LoadLogic(read);
            if (rr != -1) {
                XGameValue.system.vars.LoadData(read);
                XGameValue.system.string.LoadData(read);
                XGameValue.canvas.LoadData(read);
                XGameValue.system.replay.LoadData(read);
                XGameValue.CUIFromIndex = read.read_int32();
                read.close_read();
                re = 0;
            }
        }
        return re;
    }

    /**
     * Returns null for a missing slot; otherwise returns the time in element 0 and the story name
     * in element 1.
     */
    public static String[] ReadHead(int index) {
        String[] head = new String[2];
        String data_filename = XGameValue.GamePath + "save" + index + ".oge";
        File f = new File(data_filename);
        if (!f.exists()) {
            head = null;
        } else {
            OWRFile read = new OWRFile(data_filename, true);
            head[0] = read.read_string();
            head[1] = read.read_string();
            read.close_read();
        }
        return head;
    }

    /**
     * Holds unlocked BGM and CG indices, each list kept free of duplicates by the Add methods.
     */
    public static class SaveOther {

        public List<Integer> cg_index = new ArrayList<Integer>();
        public List<Integer> bgm_index = new ArrayList<Integer>();

        public void AddBGM(int bgm) {
            // indexOf returns -1 when the value is absent, so each index is added only the first
            // time it is seen.
            if (bgm_index.indexOf(bgm) <= -1) {
                bgm_index.add(bgm);
            }
        }

        public void AddCG(int cg) {
            if (cg_index.indexOf(cg) <= -1) {
                cg_index.add(cg);
            }
        }

        /**
         * Writes a BGM count followed by each BGM index, then a CG count with each CG index, then
         * varsEx. For example, BGM [4,7] and no CGs gives the ints 2, 4, 7, 0.
         */
        public void SaveData() {
            String data_filename = XGameValue.GamePath + "huge.oge";
            List<Byte> list = new ArrayList<>();
            OWRFile.writeInt(bgm_index.size(), list);
            for (int i = 0; i < bgm_index.size(); i++) {
                OWRFile.writeInt(bgm_index.get(i), list);
            }
            OWRFile.writeInt(cg_index.size(), list);
            for (int i = 0; i < cg_index.size(); i++) {
                OWRFile.writeInt(cg_index.get(i), list);
            }
            XGameValue.system.varsEx.SaveData(list);
            OWRFile.writeFile(data_filename, list);
        }

        public void LoadData() {
            String data_filename = XGameValue.GamePath + "huge.oge";
            File f = new File(data_filename);
            // With no file, both lists keep their current contents.
            if (!f.exists()) {
                return;
            }
            OWRFile read = new OWRFile(data_filename, true);
            bgm_index.clear();
            cg_index.clear();
            int len = read.read_int32();
            for (int i = 0; i < len; i++) {
                bgm_index.add(read.read_int32());
            }
            len = read.read_int32();
            for (int i = 0; i < len; i++) {
                cg_index.add(read.read_int32());
            }
            XGameValue.system.varsEx.LoadData(read);
        }
    }

    public static class SaveReplay {

        public List<String> replay = new ArrayList<String>();

        public void Add(String msg) {
            // Removes the oldest entry only when the size is over 50 before the add, so the list
            // holds at most 51 messages.
            if (replay.size() > 50) {
                replay.remove(0);
            }

            replay.add(CMessage.TextAnalysisNull(msg));
        }

        /**
         * Writes a count followed by each string, which is the layout LoadData reads back.
         */
        public void SaveData(List<Byte> ar) {
            OWRFile.writeInt(replay.size(), ar);
            for (int i = 0; i < replay.size(); i++) {
                OWRFile.writeString(replay.get(i), ar);
            }
        }

        public void LoadData(OWRFile read) {
            // Clearing first makes a load replace the history instead of appending to it.
            replay.clear();
            int len = read.read_int32();
            for (int i = 0; i < len; i++) {
                replay.add(read.read_string());
            }
        }
    }
}

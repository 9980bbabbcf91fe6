/*
 * Holds 9999 indexed game strings and writes them to or reads them from a byte stream behind a
 * marker int.
 */
package game.data;

import java.util.List;

import main.rbrs.OWRFile;

public class DGameString
{
    private String[] data = new String[9999];

    /**
     * 设置指定下标变量的值
     *
     * @param id    string index
     * @param value string
     */
    public void SetString(int id, String value)
    {
        data[id] = value;
    }

    /**
     * 取指定下标变量的值
     *
     * @param id string index
     * @return string
     */
    public String GetString(int id)
    {
        // Unset slots read as an empty string, so SaveData writes "" for them.
        return data[id] != null ? data[id] : "";
    }

    public void SaveData(List<Byte> os)
    {
        OWRFile.writeInt(2013122016, os);
        for (int i = 0; i < data.length; i++)
            OWRFile.writeString(GetString(i), os);
    }

    public void LoadData(OWRFile read)
    {
        int size = 999;
        int marker = read.read_int32();
        if (marker == 2013122016)
            size = data.length;
        // Without the marker the four bytes are put back and only the first 999 slots are read
        // from that position.
        if (marker != 2013122016)
            read.m_rpos -= 4;
        for (int i = 0; i < size; i++)
            data[i] = read.read_string();
    }
}

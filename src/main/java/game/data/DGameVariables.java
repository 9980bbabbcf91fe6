/*
 * Holds 9999 indexed integer variables and saves or loads them behind the same marker int, either
 * as bytes or as a list of boxed values.
 */
package game.data;

import java.util.List;

import main.rbrs.OWRFile;

public class DGameVariables {
	private int[] data;

	public DGameVariables() {
		data = new int[9999];
	}
	
	/**
	 * 设置指定下标变量的值
	 * @param id variable index
	 * @param value variable value
	 */
	public void SetVar(int id, int value) {
		data[id] = value;
	}
	
	/**
	 * 取指定下标变量的值
	 * @param id variable index
	 * @return variable value
	 */
	public int GetVar(int id) {
		return data[id];
	}
	
	public int[] getData() {
		// Returns the backing array itself, so writes through it change the stored variables.
		return data;
	}
	
	public void SaveData(List<Byte> os) {
		OWRFile.writeInt(2013122016, os);
		for (int i = 0; i < data.length; i++)
			OWRFile.writeInt(data[i], os);
	}
	
	public void SaveData(List<Object> v,int r) {
		v.add(2013122016);
		for (int i = 0; i < data.length; i++)
			v.add(data[i]);
	}
	
	public void LoadData(OWRFile read) {
		int size = 999;
		int marker=read.read_int32();
		if(marker == 2013122016)
			size = data.length;
		// Data lacking the marker is rewound by four bytes and read as 999 values.
		if(marker != 2013122016)
			read.m_rpos -= 4;

                for (int i = 0; i < size; i++)
                    data[i] = read.read_int32();
	}
}

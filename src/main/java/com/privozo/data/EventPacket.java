package com.privozo.data;

import com.privozo.util.ByteUtil;

/**
 * 剧情数据(plot.fat)中的一条脚本事件, 由ScriptEventQueue执行
 * type 0: 对话文字; type 2: 脚本参数(同short[]事件); type 3: 对象命令(args)及其文字(strings)
 */
public class EventPacket {
	public int type;
	public String text;
	public short[] args;
	public String[] strings;

	/**
	 * 读取一条事件(不含条目类型字节). 格式: [u8 type], 然后
	 * type 0: [i16 n][n字节文字]; type 2: [i16 n][n个i16];
	 * type 3: [i16 n][n个i16][i16 m][m个([i16 len][len字节文字])]
	 */
	public void readFrom(byte[] buf) {
		type = buf[0];
		int pos = 1;
		if (type == 0) {
			int n = ByteUtil.readShort(buf, pos);
			text = ByteUtil.decodeString(buf, pos + 2, n);
		} else if (type == 2 || type == 3) {
			int n = ByteUtil.readShort(buf, pos);
			pos += 2;
			args = new short[n];
			for (int i = 0; i < n; i++) {
				args[i] = ByteUtil.readShort(buf, pos);
				pos += 2;
			}
			if (type == 3) {
				int m = ByteUtil.readShort(buf, pos);
				pos += 2;
				strings = new String[m];
				for (int i = 0; i < m; i++) {
					int len = ByteUtil.readShort(buf, pos);
					strings[i] = ByteUtil.decodeString(buf, pos + 2, len);
					pos += 2 + len;
				}
			}
		}
	}
}

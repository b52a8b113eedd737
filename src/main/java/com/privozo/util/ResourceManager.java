/*
 * Gives the game one static entry point for resources: most methods forward to the platform
 * ResourceImpl in impl and mostly return null or 0 when it is unset, while saveData and
 * readAllBytes switch to altImpl when GameCore.currentIndex is 1. On top of raw bytes it decodes
 * the game's length-prefixed binary layouts into UnitData arrays, chunk lists, frame tables,
 * string arrays and task templates, running Codec on the chunk lists first when useCompression is
 * set. Each parser walks a cursor through the bytes, advancing it by the size of every field it
 * reads, so one wrong length shifts everything after it.
 */
package com.privozo.util;

import com.privozo.data.Bitmap;
import com.privozo.data.EventPacket;
import com.privozo.data.GameDataLoader;
import com.privozo.data.TaskTemplate;
import com.privozo.data.UnitData;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.util.codec.Codec;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * 资源管理器类 负责处理游戏中的资源加载、管理和访问。 包括图像资源、数据文件、字符串资源等的加载和解析功能。 可以根据不同平台类型加载相应的资源文件。
 */
public final class ResourceManager {

	public static com.privozo.util.com.ResourceImpl impl = null;
	// currentIndex为1时使用的实现类
	public static com.privozo.util.com.ResourceImpl altImpl = null;

	/**
	 * When true, chunk files are passed through Codec.decompress before splitting, and compress
	 * and decompress apply Codec; when false bytes pass through unchanged.
	 */
	public static boolean useCompression = true;
	// 是否使用压缩

	/**
	 * 释放资源
	 */
	public static void release() {
		if (impl != null) {
			impl.release();
		}
	}

	/**
	 * Writes go to altImpl when currentIndex is 1 and to impl otherwise; if the chosen
	 * implementation is null the data is dropped without notice.
	 */
	public static void saveData(String path, byte[] data) {
        if (GameCore.currentIndex == 1) {
            if (altImpl != null) {
                altImpl.saveData(path, data);
            }
        } else if (impl != null) {
            impl.saveData(path, data);
        }
    }

	/**
	 * 根据路径名保存字符串或界面文本
	 * @param path 保存的路径
	 * @param text 要保存的文本内容
	 */
	public static void saveText(String path, String text) {
		// The encoded bytes follow the same altImpl or impl choice as saveData, so text saved with
		// currentIndex 1 goes to altImpl.
		byte[] data = ByteUtil.encode(text);
		saveData(path, data);
	}

	/**
	 * 加载资源文件
	 * @param resourcePath 图片文件路径
	 * @return 图片对象
	 */
	public static Bitmap loadResource(String resourcePath,
			Graphics callback) {
		return impl != null ? impl.loadResource(resourcePath, callback) : null;
	}

	/**
	 * 为图片包装Graphics
	 * 
	 * @param image
	 *            图片
	 * @return 图片对应的Graphics
	 */
	public static Graphics getGraphics(
			Bitmap image) {
		return impl != null ? impl.getGraphics(image) : null;
	}

	/**
	 * 生成一张纯色图片
	 * @param rgb 颜色
	 * @return 图片对象
	 */
	public static Bitmap createColorImage(int rgb, int alpha) {
		return impl != null ? impl.createColorImage(rgb, alpha) : null;
	}

	/**
	 * 根据读入的字节数据 获取image对象
	 * @param image 图片的字节数据
	 * @return 图片对象
	 */
	public static Bitmap createImage(byte[] image) {
		return impl != null ? impl.createImage(image) : null;
	}

		public static Bitmap createImage(int width, int height) {
					return impl != null ? impl.createImage(width, height) : null;
		}

	/**
	 * 根据图片名称加载图片资源
	 * @param imageName 图片名称
	 * @return 图片对象
	 */
	public static Bitmap createImage(String imageName) {
		return impl != null ? impl.createImage(imageName) : null;
	}

	/**
	 * 打开资源文件的数据流
	 * @param path 文件路径
	 * @return 从文件系统中读取数据流
	 */
	public static DataInputStream openStream(String path) {
		return impl != null ? impl.openStream(path) : null;
	}

	/**
	 * 读出从文件系统中读取数据 返回一个字节数组
	 * @param path 要读取数据文件的路径
	 * @return 文件数据 或null
	 */
	public static byte[] readBytes(String path) {
		return impl != null ? impl.readBytes(path) : null;
	}

	/**
	 * 读取字节数组
	 * @param path 对象文件路径
	 * @return 读取的字节数组
	 */
	// 读取字节数
	public static byte[] readAllBytes(String path) {
		// Chooses the same implementation as saveData, so with currentIndex 1 data written by
		// saveData is read back from altImpl.
		if (GameCore.currentIndex == 1) {
			return altImpl != null ? altImpl.readAllBytes(path)
					: null;
		}
		return impl != null ? impl.readAllBytes(path) : null;
	}

	/**
	 * 根据文件读取现字符序列
	 * @param path 对象路径文件
	 * @return 字符序列 或null
	 */
	// 根据文件读取现字符序列
	public static String readText(String path) {
		// A missing file or unset implementation gives null, not an empty string.
		byte[] data = readAllBytes(path);
		return data != null ? ByteUtil.decodeString(data) : null;
	}

	/**
	 * 将字节数据解析为UnitData数组
	 * @param bytes 字节数据
	 * @return 解析出的UnitData数组
	 */
	public static UnitData[] parseCellArray(byte[] bytes) {
		int index = 0;
		// The record count is assembled by hand from four bytes, most significant first; e.g. 00
		// 00 00 03 gives three records, each then read as a 4-byte length and that many bytes.
		int amount = bytes[index++] << 24 & 0xff000000 | bytes[index++] << 16
				& 16711680 | bytes[index++] << 8 & 65280 | bytes[index++]
				& 255;
		UnitData[] maps = new UnitData[amount];

		for (int i = 0; i < maps.length; ++i) {
			amount = ByteUtil.readInt(bytes, index);
			index += 4;

			// Copying the record into temp lets its sections be parsed from offset 0, while index
			// moves on to the next record.
			byte[] temp = new byte[amount];
			System.arraycopy(bytes, index, temp, 0, amount);
			index += amount;

			UnitData map = new UnitData();
			int offset = 0;
			// A record is a sequence of sections, each a 4-byte size and that many bytes; a size
			// of 0 leaves that UnitData field unset and consumes nothing more. Sections 0 to 6
			// fill bytes, shorts, ints, longs, strings, byteRows and shortRows in that order.
			for (int j = 0; j < 7; ++j) {
				amount = ByteUtil.readInt(temp, offset);
				offset += 4;

				switch (j) {
				case 0:
					if (amount != 0) {
						byte[] clone = new byte[amount];
						System.arraycopy(temp, offset, clone, 0, amount);
						offset += amount;
						map.bytes = clone;
					}
					break;
				case 1:
					if (amount != 0) {
						byte[] clone = new byte[amount];
						System.arraycopy(temp, offset, clone, 0, amount);
						offset += amount;
						// Sizes count bytes, so a size of 6 yields three shorts read two bytes
						// apart.
						short[] shorts = new short[amount / 2];

						for (int n = 0; n < clone.length; n += 2) {
							shorts[n / 2] = ByteUtil.readShort(clone, n);
						}

						map.shorts = shorts;
					}
					break;
				case 2:
					if (amount != 0) {
						byte[] clone = new byte[amount];
						System.arraycopy(temp, offset, clone, 0, amount);
						offset += amount;
						// Four bytes per int: a size of 12 yields three ints.
						int[] ints = new int[amount / 4];

						for (int n = 0; n < clone.length; n += 4) {
							ints[n / 4] = ByteUtil.readInt(clone, n);
						}

						map.ints = ints;
					}
					break;
				case 3:
					if (amount != 0) {
						byte[] clone = new byte[amount];
						System.arraycopy(temp, offset, clone, 0, amount);
						offset += amount;
						// Eight bytes per long: a size of 16 yields two longs.
						long[] longs = new long[clone.length / 8];

						for (int n = 0; n < clone.length; n += 8) {
							longs[n / 8] = ByteUtil.readLong(clone, n);
						}

						map.longs = longs;
					}
					break;
				case 4:
					if (amount != 0) {
						byte[] clone = new byte[amount];
						System.arraycopy(temp, offset, clone, 0, amount);
						offset += amount;
						int n = 0;
						Vector vector = new Vector();

						// The section is a run of 4-byte length plus text bytes until it ends;
						// e.g. a size of 9 can hold one 5-byte string after its 4-byte length.
						while (n < clone.length) {
							int count = ByteUtil.readInt(clone, n);
							n += 4;
							byte[] text = new byte[count];
							System.arraycopy(clone, n, text, 0, count);
							n += text.length;
							vector.addElement(ByteUtil.decodeString(text));
						}

						String[] strings = new String[vector.size()];

						for (int cursor = 0; cursor < strings.length; ++cursor) {
							strings[cursor] = (String) vector.elementAt(cursor);
						}

						map.strings = strings;
						vector.removeAllElements();
					}
					break;
				case 5:
					if (amount != 0) {
						byte[] clone = new byte[amount];
						System.arraycopy(temp, offset, clone, 0, amount);
						offset += amount;
						// Row sections start with a 4-byte row count, then per row a 4-byte length
						// and that many bytes; here the bytes are copied one at a time while
						// cursor advances in the loop header.
						int n = ByteUtil.readInt(clone, 0);
						byte[][] bytesArray = new byte[n][];
						int cursor = 4;

						for (int count = 0; count < bytesArray.length; ++count) {
							n = ByteUtil.readInt(clone, cursor);
							bytesArray[count] = new byte[n];
							cursor += 4;

							for (int index1 = 0; index1 < bytesArray[count].length; ++cursor) {
								bytesArray[count][index1] = clone[cursor];

								++index1;
							}
						}

						map.byteRows = bytesArray;
					}
					break;
				case 6:
					if (amount != 0) {
						byte[] clone = new byte[amount];
						System.arraycopy(temp, offset, clone, 0, amount);
						offset += amount;
						// Same row layout, but each row length counts bytes and is halved for the
						// short count, e.g. a length of 8 gives four shorts.
						int n = ByteUtil.readInt(clone, 0);
						short[][] array = new short[n][];
						int cursor = 4;

						for (int count = 0; count < array.length; ++count) {
							n = ByteUtil.readInt(clone, cursor);
							array[count] = new short[n / 2];
							cursor += 4;

							for (int index1 = 0; index1 < array[count].length; ++index1) {
								array[count][index1] = ByteUtil.readShort(clone,
										cursor);
								cursor += 2;
							}
						}

						map.shortRows = array;
					}
					break;
				case 7:
					if (amount != 0) {
						byte[] clone = new byte[amount];
						System.arraycopy(temp, offset, clone, 0, amount);
						offset += amount;
						int n = ByteUtil.readInt(clone, 0);
						int[][] array = new int[n][];
						int cursor = 4;

						for (int count = 0; count < array.length; ++count) {
							n = ByteUtil.readInt(clone, cursor);
							array[count] = new int[n / 4];
							cursor += 4;

							for (int index1 = 0; index1 < array[count].length; ++index1) {
								array[count][index1] = ByteUtil.readInt(clone,
										cursor);
								cursor += 4;
							}
						}

						map.intRows = array;
					}
					break;
				case 8:
					if (amount != 0) {
						byte[] clone = new byte[amount];
						System.arraycopy(temp, offset, clone, 0, amount);
						offset += amount;
						int n = ByteUtil.readInt(clone, 0);
						long[][] array = new long[n][];
						int cursor = 4;

						for (int count = 0; count < array.length; ++count) {
							n = ByteUtil.readInt(clone, cursor);
							array[count] = new long[n / 8];
							cursor += 4;

							for (int index1 = 0; index1 < array[count].length; ++index1) {
								array[count][index1] = ByteUtil.readLong(clone,
										cursor);
								cursor += 8;
							}
						}

						map.longRows = array;
					}
				}
			}

			maps[i] = map;
		}

		return maps;
	}

	/**
	 * 读取文件并按长度前缀拆分为字节块
	 * @param path 文件名
	 * @return 字节块列表, 文件不存在时为null, 出错时为空列表
	 */
	public static Vector loadRawChunks(String path) {
		// A missing file gives null; any exception while reading or splitting, including an unset
		// impl, throws away the chunks read so far and returns the empty collection.
		int index = 0;
		Vector collection = new Vector();

		Vector vector = null;
		try {
			byte[] data = impl.readBytes(path);
			if (data == null) {
				vector = null;
			} else {
				if (useCompression)
					data = Codec.decompress(data);
				vector = new Vector();
				int n;
				// Each chunk is a 4-byte length and that many bytes; the body skips the length and
				// the loop header adds n, e.g. a length of 2 puts the next chunk at index 6.
				for (; index < data.length; index += n) {
					n = ByteUtil.readInt(data, index);
					byte[] chunk = new byte[n];
					index += 4;
					System.arraycopy(data, index, chunk, 0, n);
					vector.addElement(chunk);
				}
			}
		} catch (Exception ex) {
			vector = collection;
		}
		return vector;
	}

	/**
	 * 加载帧表
	 * @param path 文件地址
	 * @return 帧表, 文件不存在时为null
	 */
	public static Vector loadFrameTable(String path) {
		Vector frames = null;
		Vector tempFramesLine = new Vector();
		Vector tempFrameTable = new Vector();

		// The table is pre-filled with 100 null slots so lines can be placed by frame index with
		// setElementAt; frame indices must stay below 100.
		for (int i = 0; i < 100; ++i) {
			tempFrameTable.addElement(null);
		}

		byte[] data = impl.readBytes(path);
		if (data != null) {
			int n;
			// The file is a run of lines, each a 4-byte length and that many bytes; offset
			// advances by 4 + n.
			for (int offset = 0; offset < data.length; offset += 4 + n) {
				n = ByteUtil.readInt(data, offset);
				byte[] temp = new byte[n];
				System.arraycopy(data, offset + 4, temp, 0, temp.length);
				tempFramesLine.addElement(temp);
			}

			for (int i = 0; i < tempFramesLine.size(); ++i) {
				byte[] lineData = (byte[]) tempFramesLine.elementAt(i);
				Vector frameLine = new Vector();
				short frameIndex = 0;
				int cursor = 0;

				// Within a line each entry is a 2-byte length and payload; a first payload byte of
				// 0 makes a two-short frame read at offsets 1 and 3, any other value an
				// EventPacket built from the bytes after it.
				while (cursor < lineData.length) {
					n = ByteUtil.readShort(lineData, cursor);
					byte[] temp = new byte[n];
					System.arraycopy(lineData, cursor + 2, temp, 0, temp.length);
					cursor += n + 2;
					int type = temp[0];
					if (type == 0) {
						short[] frame = new short[2];
						frame[0] = ByteUtil.readShort(temp, 1);
						frameIndex = frame[0];
						frame[1] = ByteUtil.readShort(temp, 3);
						frameLine.addElement(frame);
					} else {
						EventPacket event = new EventPacket();
						byte[] buffer = new byte[temp.length - 1];
						System.arraycopy(temp, 1, buffer, 0, buffer.length);
						event.readFrom(buffer);
						frameLine.addElement(event);
					}
				}

				// The line lands at the index of its last type-0 frame, or at 0 when it has none,
				// so a later line with the same index replaces an earlier one.
				tempFrameTable.setElementAt(frameLine, frameIndex);
			}

			frames = tempFrameTable;
		}

		return frames;
	}

	/**
	 * 读取字节数据中的字符串
	 * @param data 每项以一个长度字节开头的数据
	 * @return 数据中的字符串
	 */
	public static String[] readStrings(byte[] data) {
		Vector strings = new Vector();
		byte[] text;

		// Each entry is one length byte then the text; the length is read as a signed byte, so
		// usable lengths are 0 to 127. E.g. length 2 plus two bytes gives one string and moves
		// cursor to 3.
		for (int cursor = 0; cursor < data.length; cursor += text.length) {
			text = new byte[data[cursor]];
			++cursor;
			System.arraycopy(data, cursor, text, 0, text.length);
			strings.addElement(ByteUtil.decodeString(text));
		}

		String[] list = new String[strings.size()];

		for (int i = 0; i < list.length; ++i) {
			list[i] = (String) strings.elementAt(i);
		}

		return list;
	}

	/**
	 * 读取任务模板数据并存入GameDataLoader.taskTemplates
	 * @param path 文件路径
	 */
	public static void loadTaskTemplates(String path) {
		int i = 0;
		byte[] data = impl.readBytes(path);
		if (data != null) {
			GameDataLoader.taskTemplates = new Vector();
			// Layout is a 2-byte count from ByteUtil.readCount, then per template a 4-byte length
			// and its bytes; a missing file leaves taskTemplates as it was, but an existing one
			// replaces the whole list.
			short count = ByteUtil.readCount(data, 0);
			int offset = 2;
			for (; i < count; i++) {
				int n = ByteUtil.readInt(data, offset);
				TaskTemplate template = new TaskTemplate();
				template.load(data, offset + 4, n);
				// Writes the template's position in the new list into template.data at
				// TaskTemplate.idIndex, so the first template gets 0, the second 1, and so on.
				ByteUtil.putIndex(template.data, TaskTemplate.idIndex,
						(short) GameDataLoader.taskTemplates.size());
				GameDataLoader.taskTemplates.addElement(template);
				offset += 4;
				offset += n;
			}
		}
	}

	public static boolean isReady() {
		// Unlike the other forwarding getters, an unset impl reports true rather than null or 0.
		return impl != null ? impl.isReady() : true;
	}

	public static void releaseGraphics(Graphics dc) {
		if (impl != null) {
			impl.releaseGraphics(dc);
		}
	}

	public static int getProgress() {
		return impl != null ? impl.getProgress() : 0;
	}

	/**
	 * 以压缩的方式压数据进行压缩
	 * @param data 要压缩的数据
	 * @return 返回压缩之后的数据
	 */
	public static byte[] compress(byte[] data) {
		return useCompression ? Codec.compress(data) : data;
	}

	/**根据路径读入数据
	 * @param path 对象文件路径
	 * @return 读入的对象
	 */
	public static Vector loadChunkList(String path) {
		int index = 0;
		Vector vector = new Vector();
		// The path is stored in GameManager.debugStatus before reading, so the last path attempted
		// is kept there even if parsing fails.
		GameManager.debugStatus = "path=" + path;
		try {
			byte[] data = impl.readBytes(path);
			if (data == null) {
				vector = null;
			} else {
				if (useCompression)
					data = Codec.decompress(data);
				// Same chunk format as loadRawChunks, but an exception only prints its trace and
				// returns the chunks gathered so far; a missing file gives null.
				while (index < data.length) {
					int n = ByteUtil.readInt(data, index);
					index += 4;
					byte[] chunk = new byte[n];
					System.arraycopy(data, index, chunk, 0, chunk.length);
					index += chunk.length;
					vector.addElement(chunk);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return vector;
	}

	/**
	 * 对压缩数据进行解压
	 * @param data 要解压的数据
	 * @return 返回解压后的数据
	 */
	public static byte[] decompress(byte[] data) {
		return useCompression ? Codec.decompress(data) : data;
	}

	/**
	 * 在路径前加上平台目录
	 * @param path 名称路径
	 * @return 拼写之后的路径
	 */
	public static String getPrefixedPath(String path) {
		// The profile number is inserted as it is, e.g. profile 4 and /a.bin give /m4/a.bin;
		// getLocalizedPath instead maps several profiles to shared directories.
		return "/m" + ByteUtil.profile + path;
	}

	/**
	 * 读入对象 转换成以平台适合的对象
	 * @param data 读入的对象
	 * @return 转换成的对象
	 */
	public static Object parseObjectArray(byte[] data)

	{
		int cursor = 0;
		UnitData[] arrays = null;

		byte index = 0;

		if (data != null) {

			// The first byte selects the layout: 5 builds UnitData records, 0 to 4 build arrays of
			// strings, byte rows, short rows, int rows or long rows; null data or any other type
			// gives null.
			int dataType = data[cursor++];

			if (dataType == 5) {
				// For type 5 the next two signed bytes are the sections per record and the record
				// count.
				index = (byte) data[cursor++];
				arrays = new UnitData[data[cursor++]];
			}

			Vector lines = new Vector();

			if (dataType == 5) {
				if (arrays != null) {
					for (int i = 0; i < arrays.length; ++i) {
						arrays[i] = new UnitData();
						for (int j = 0; j < index; ++j) {
							// A section length includes the 2-byte value type, so its payload is
							// len - 2 bytes; e.g. len 10 with type 3 holds two ints, and type 2
							// with len 8 holds three shorts.
							int len = ByteUtil.readShort(data, cursor);
							cursor += 2;
							int valueType = ByteUtil.readShort(data, cursor);
							cursor += 2;
							int n = 0;

							// Type 0 payload is a run of 2-byte length plus text; the collected
							// strings become the record's strings and lines is emptied for the
							// next section.
							if (valueType == 0) {
								byte[] temp = new byte[len - 2];
								System.arraycopy(data, cursor, temp, 0,
										len - 2);
								cursor += temp.length;
								int endCursor = 0;
								for (; endCursor < temp.length; endCursor += n) {
									n = ByteUtil.readShort(temp, endCursor);
									endCursor += 2;
									String str = ByteUtil.decodeString(temp,
											endCursor, n);
									lines.addElement(str);
								}
								if (!lines.isEmpty()) {
									arrays[i].strings = new String[lines.size()];
									for (int m = 0; m < lines.size(); ++m) {
										arrays[i].strings[m] = (String) lines
												.elementAt(m);
									}
									lines.removeAllElements();
								}
							} else if (valueType == 2) {
								arrays[i].shorts = new short[(len - 2) / 2];
								for (int k = 0; k < len / 2 - 1; ++k) {
									arrays[i].shorts[k] = ByteUtil.readShort(
											data, cursor);
									cursor += 2;
								}
							} else if (valueType == 1) {
								arrays[i].bytes = new byte[len - 2];
								for (int k = 0; k < arrays[i].bytes.length; ++k) {
									arrays[i].bytes[k] = data[cursor++];
								}
							} else if (valueType == 3) {
								arrays[i].ints = new int[(len - 2) / 4];
								for (int k = 0; k < arrays[i].ints.length; ++k) {
									arrays[i].ints[k] = ByteUtil.readInt(data,
											cursor);
									cursor += 4;
								}
							} else if (valueType == 4) {
								arrays[i].longs = new long[(len - 2) / 8];
								for (int k = 0; k < arrays[i].longs.length; ++k) {
									arrays[i].longs[k] = ByteUtil.readLong(data,
											cursor);
									cursor += 8;
								}
							}
						}
					}
					return arrays;
				}
			} else {
				// Types 0 to 4 are runs of 2-byte row length plus bytes until the data ends;
				// lengths count bytes, so a short row of length 6 holds three values.
				if (dataType == 0) {
					while (cursor < data.length) {
						int len = ByteUtil.readShort(data, cursor);
						cursor += 2;
						byte[] temp = new byte[len];
						System.arraycopy(data, cursor, temp, 0, len);
						String str = ByteUtil.decodeString(temp);
						cursor += len;
						lines.addElement(str);
					}
					String[] strings = new String[lines.size()];
					for (int m = 0; m < lines.size(); ++m) {
						strings[m] = (String) lines.elementAt(m);
					}
					lines.removeAllElements();
					return strings;
				} else if (dataType == 1) {
					while (cursor < data.length) {
						int len = ByteUtil.readShort(data, cursor);
						cursor += 2;
						byte[] temp = new byte[len];
						System.arraycopy(data, cursor, temp, 0, len);
						cursor += len;
						lines.addElement(temp);
					}
					byte[][] bytes = new byte[lines.size()][];
					for (int m = 0; m < lines.size(); ++m) {
						bytes[m] = (byte[]) lines.elementAt(m);
					}
					lines.removeAllElements();
					return bytes;
				} else if (dataType == 2) {
					UnitData temp = new UnitData();
					while (cursor < data.length) {
						int len = ByteUtil.readShort(data, cursor);
						cursor += 2;
						byte[] row = new byte[len];
						System.arraycopy(data, cursor, row, 0, len);
						cursor += len;
						short[] shorts = new short[row.length / 2];
						for (int x = 0; x < row.length;) {
							for (int k = 0; k < shorts.length; ++k) {
								shorts[k] = ByteUtil.readShort(row, x);
								x += 2;
							}
						}
						lines.addElement(shorts);
					}
					short[][] shorts = new short[lines.size()][];
					for (int m = 0; m < shorts.length; ++m) {
						shorts[m] = (short[]) lines.elementAt(m);
					}
					lines.removeAllElements();
					return shorts;
				} else if (dataType == 3) {
					while (cursor < data.length) {
						int len = ByteUtil.readShort(data, cursor);
						cursor += 2;
						byte[] row = new byte[len];
						System.arraycopy(data, cursor, row, 0, len);
						cursor += len;
						int[] ints = new int[row.length / 4];
						for (int x = 0; x < row.length;) {
							for (int k = 0; k < ints.length; ++k) {
								ints[k] = ByteUtil.readInt(row, x);
								x += 4;
							}
						}
						lines.addElement(ints);
					}
					int[][] ints = new int[lines.size()][];
					for (int m = 0; m < ints.length; ++m) {
						ints[m] = (int[]) lines.elementAt(m);
					}
					lines.removeAllElements();
					return ints;
				} else if (dataType == 4) {
					while (cursor < data.length) {
						int len = ByteUtil.readShort(data, cursor);
						cursor += 2;
						byte[] row = new byte[len];
						System.arraycopy(data, cursor, row, 0, len);
						cursor += len;
						long[] longs = new long[row.length / 8];
						for (int x = 0; x < row.length;) {
							for (int k = 0; k < longs.length; ++k) {
								longs[k] = ByteUtil.readLong(row, x);
								x += 8;
							}
						}
						lines.addElement(longs);
					}
					long[][] longs = new long[lines.size()][];
					for (int m = 0; m < longs.length; ++m) {
						longs[m] = (long[]) lines.elementAt(m);
					}
					lines.removeAllElements();
					return longs;
				}
			}
		}
		return null;
	}

	/**
	 * 根据文件路径读入文件 返回对象列表
	 * @param path 文件路径
	 * @return 返回读入的对象列表
	 */
	public static Vector readRecordList(String path) {
		Vector frames = new Vector();
		byte[] data = readBytes(path);
		// A missing file prints a message and gives null; an empty file gives an empty list.
		if (data == null) {
			System.out.println("找不到文件 -" + path);
		} else {
			int cursor = 0;
			int n = 0;

			while (cursor < data.length) {
				// Each record has a 10-byte header: the first byte is skipped, the second becomes
				// frame[0], a 4-byte integer is ignored and a 4-byte length n precedes n payload
				// bytes; e.g. n = 3 gives a 4-byte frame and moves cursor 13 bytes.
				cursor++;
				int lengthPos = cursor + 1;
				// 此处的整数被跳过
				ByteUtil.readInt(data, lengthPos);
				lengthPos += 4;
				n = ByteUtil.readInt(data, lengthPos);
				int dataPos = lengthPos + 4;
				byte[] frame = new byte[n + 1];
				System.arraycopy(data, cursor, frame, 0, 1);
				System.arraycopy(data, dataPos, frame, 1, n);
				cursor = dataPos + n;
				frames.addElement(frame);
			}

			return frames;
		}

		return null;
	}

	/**
	 * 根据文件名读入 得到文件的路径 并根据平台获得不同的文件
	 * @param path 文件名
	 * @return 文件的完整名
	 */
	public static String getLocalizedPath(String path) {
		String dir = "";

		// Profiles 1, 2, 3, 10, 11 and 12 share /m0, profile 5 uses /m4 and every other profile
		// its own number; e.g. profile 5 with /x.png gives /m4/x.png.
		if ((ByteUtil.profile != 3 && ByteUtil.profile != 1)
				&& ByteUtil.profile != 10 && ByteUtil.profile != 2
				&& ByteUtil.profile != 11 && ByteUtil.profile != 12) {
			if (ByteUtil.profile == 5) {
				dir = dir + "/m" + 4;

			} else {
				dir = dir + "/m" + ByteUtil.profile;
			}

		} else {
			dir = dir + "/m" + 0;
		}

		return dir + path;
	}
}

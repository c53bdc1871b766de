/*
 * Loads map data from packed resources into static tables and keeps per-sector and per-tile data
 * resident only while it is needed. loadTables reads the global tables once, enqueue records
 * sector and tile pairs that flushQueue later hands to loadSector and then loadTile, and
 * unloadTile reverses this. Each of the 972 entries maps through tileIndex to one of 621 shared
 * Atlas states, whose flags hold one bit per layer at bit 24 plus the layer. A state loses a layer
 * bit only when no loaded tile in any loaded sector still has that entry's bit set in its mask.
 */
import java.io.DataInputStream;

public final class MapLoader {
	/**
	 * Holds pairs of sector and tile bytes, so the 40 bytes fit 20 queued requests, and both
	 * values are cut to a byte when enqueued.
	 */
	private static byte[] queue = new byte[40];
	private static int queueSize = 0;
	public static boolean loading = false;
	private static short[] groupSizes;
	private static byte[][] patches;
	private static short[] tileIds;
	private static Atlas[] tileStates;
	private static byte[] patchIndex;
	private static short[] tileIndex;
	private static byte[] tileLayers;
	private static byte[] tileExtras;
	public static int[] objectKeys;
	public static short[] objectWidths;
	public static short[] objectHeights;
	public static byte[] objectFlags;
	private static short[] groupLengths;
	private static short[][] groupIds;
	public static short[][] groupValues;
	private static boolean[] loaded;
	private static short[] layerCounts;
	public static byte[][] layerASizes;
	public static short[][][] layerAIndices;
	public static int[][][] layerAValues;
	private static short[] layerBCounts;
	public static byte[][] layerBSizes;
	public static short[][][] layerBIndices;
	public static int[][][] layerBValues;
	private static short[] layerCCounts;
	private static short[][] layerCIds;
	public static short[][][] layerCIndices;
	public static int[][][] layerCValues;
	private static byte[] layerDCounts;
	public static boolean[][] tileLoaded;
	private static byte[][][] tileMasks;
	public static byte[][] tileGroups;

	/**
	 * loaded is assigned only after every table has been read, so it also serves as the done flag.
	 * A later call returns at once, while a call that ended in an exception leaves it null and the
	 * next call reads again.
	 */
	public static void loadTables() {
		if (loaded != null) {
			return;
		}
		try {
			DataInputStream in = Strings.openStream(50332240);
			Strings.release(50332240);
			patches = new byte[1][];
			for (int i = 0; i <= 0; i++) {
				// Each patch is a short length followed by that many bytes.
				patches[i] = new byte[in.readShort()];
				in.read(patches[i]);
			}
			groupSizes = new short[6];
			for (int i = 0; i < 6; i++) {
				groupSizes[i] = in.readShort();
			}
			tileIds = new short[621];
			patchIndex = new byte[621];
			tileStates = new Atlas[621];
			for (int i = 0; i < 621; i++) {
				tileIds[i] = in.readShort();
				patchIndex[i] = in.readByte();
			}
			// Entries 0 to 971 reach the 621-slot tables through tileIndex, so several entries can
			// share one tile id, patch and Atlas state.
			tileIndex = new short[972];
			tileLayers = new byte[972];
			tileExtras = new byte[972];
			for (int i = 0; i < 972; i++) {
				tileIndex[i] = in.readShort();
				tileLayers[i] = in.readByte();
				tileExtras[i] = in.readByte();
			}
			objectKeys = new int[52];
			objectWidths = new short[52];
			objectHeights = new short[52];
			objectFlags = new byte[52];
			for (int i = 0; i < 52; i++) {
				objectKeys[i] = in.readInt();
				objectWidths[i] = in.readShort();
				objectHeights[i] = in.readShort();
				objectFlags[i] = in.readByte();
			}
			groupLengths = new short[1];
			groupIds = new short[1][];
			groupValues = new short[1][];
			for (short i = 0; i <= 0; i++) {
				short count = in.readShort();
				groupLengths[i] = count;
				groupIds[i] = new short[count];
				groupValues[i] = new short[count];
				for (int j = 0; j < count; j++) {
					groupIds[i][j] = in.readShort();
					groupValues[i][j] = in.readShort();
				}
			}
			// These per-sector tables for nine sectors start empty; loadSector fills them and
			// unloadTile clears them.
			loaded = new boolean[9];
			layerCounts = new short[9];
			layerASizes = new byte[9][];
			layerAIndices = new short[9][][];
			layerAValues = new int[9][][];
			layerBCounts = new short[9];
			layerBSizes = new byte[9][];
			layerBIndices = new short[9][][];
			layerBValues = new int[9][][];
			layerCCounts = new short[9];
			layerCIds = new short[9][];
			layerCIndices = new short[9][][];
			layerCValues = new int[9][][];
			layerDCounts = new byte[9];
			tileLoaded = new boolean[9][];
			tileMasks = new byte[9][][];
			tileGroups = new byte[9][];
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests run in queue order, each sector before its tile, because loadTile reads the
	 * sector's tile masks. loading stays true for the whole run, and the queue is emptied only at
	 * the end.
	 */
	public static void flushQueue() {
		loading = true;
		for (int i = 0; i < queueSize; i++) {
			byte sector = queue[i << 1];
			byte tile = queue[(i << 1) + 1];
			loadSector(sector);
			loadTile(sector, tile);
			System.gc();
		}
		queueSize = 0;
		loading = false;
	}

	public static void enqueue(int sector, int tile) {
		queue[queueSize << 1] = (byte) sector;
		queue[(queueSize << 1) + 1] = (byte) tile;
		queueSize++;
	}

	public static boolean isQueued() {
		return queueSize > 0;
	}

	public static void unloadTile(int sector, int tile) {
		// A value of -1 in either argument means there is nothing to unload.
		if (sector == -1 || tile == -1) {
			return;
		}
		if (loaded[sector]) {
			boolean unloaded;
			// The tile's flag is cleared before the scan, so its own mask no longer counts as a
			// user of any entry.
			if (unloaded = tileLoaded[sector][tile]) {
				tileLoaded[sector][tile] = false;
				// An entry keeps its layer bit while any loaded tile of any loaded sector has that
				// entry's bit set in its mask.
				for (int obj = 0; obj < 972; obj++) {
					Atlas state;
					if ((state = getTileState(obj, false)) != null) {
						boolean used = false;
						for (int l = 0; l < 9 && !used; l++) {
							if (loaded[l]) {
								for (int k = 0; k < layerDCounts[l]; k++) {
									if (tileLoaded[l][k]) {
										if (BitSets.get(tileMasks[l][k], obj)) {
											used = true;
											break;
										}
									}
								}
							}
						}
						if (!used) {
							byte layer = tileLayers[obj];
							// Shifts by layer plus 24, so layer 2 clears bit 26.
							state.flags &= ~(1 << layer + 24);
							if (!state.hasFlags()) {
								state.data = null;
							}
							if (!state.hasFlags()) {
								setTileState(obj, null);
							}
						}
					}
				}
			}
			if (unloaded) {
				// empty ends true when some tile of the sector is still loaded, so the sector's
				// arrays are freed only once none is.
				boolean empty = false;
				for (int i = 0; i < layerDCounts[sector]; i++) {
					if (tileLoaded[sector][i]) {
						empty = true;
						break;
					}
				}
				if (!empty && loaded[sector]) {
					loaded[sector] = false;
					layerASizes[sector] = null;
					layerAIndices[sector] = null;
					layerAValues[sector] = null;
					layerBSizes[sector] = null;
					layerBIndices[sector] = null;
					layerBValues[sector] = null;
					layerCIds[sector] = null;
					layerCIndices[sector] = null;
					layerCValues[sector] = null;
					tileLoaded[sector] = null;
					tileMasks[sector] = null;
					tileGroups[sector] = null;
				}
			}
		}
	}

	public static boolean isTile(int id) {
		return id < 972;
	}

	/**
	 * Ids from 972 upward index the object tables at id minus 972, and a key of -1 there marks an
	 * empty object.
	 */
	public static boolean isEmptyObject(int id) {
		return (id >= 972) && (objectKeys[id - 972] == -1);
	}

	private static void loadSector(int sector) {
		try {
			// The sector is flagged before its stream is read, so a second request for it returns
			// without reading.
			if (!loaded[sector]) {
				loaded[sector] = true;
				DataInputStream in = Strings.openStream(sector + 50332241);
				Strings.release(sector + 50332241);
				short layerACount = in.readShort();
				layerCounts[sector] = layerACount;
				layerASizes[sector] = new byte[layerACount];
				layerAIndices[sector] = new short[layerACount][];
				layerAValues[sector] = new int[layerACount][];
				for (int i = 0; i < layerACount; i++) {
					byte count = in.readByte();
					layerASizes[sector][i] = count;
					layerAValues[sector][i] = new int[count];
					layerAIndices[sector][i] = new short[count];
					for (int j = 0; j < count; j++) {
						layerAIndices[sector][i][j] = in.readShort();
						// The low short is masked so its sign bits do not spill into the high
						// half: high 1 and low -1 give 0x0001FFFF, which is 131071.
						layerAValues[sector][i][j] = in.readShort() << 16
								| (0xFFFF & in.readShort());
					}
				}
				short layerBCount = in.readShort();
				layerBCounts[sector] = layerBCount;
				layerBSizes[sector] = new byte[layerBCount];
				layerBIndices[sector] = new short[layerBCount][];
				layerBValues[sector] = new int[layerBCount][];
				for (int i = 0; i < layerBCount; i++) {
					byte count = in.readByte();
					layerBSizes[sector][i] = count;
					layerBIndices[sector][i] = new short[count];
					layerBValues[sector][i] = new int[count];
					for (int j = 0; j < count; j++) {
						layerBIndices[sector][i][j] = in.readShort();
						layerBValues[sector][i][j] = in.readShort() << 16
								| (0xFFFF & in.readShort());
					}
				}
				short layerCCount = in.readShort();
				layerCCounts[sector] = layerCCount;
				layerCIds[sector] = new short[layerCCount];
				layerCIndices[sector] = new short[layerCCount][];
				layerCValues[sector] = new int[layerCCount][];
				for (int i = 0; i < layerCCount; i++) {
					byte count = in.readByte();
					// For this layer the per-entry count byte is what layerCIds keeps.
					layerCIds[sector][i] = (short) count;
					layerCIndices[sector][i] = new short[count];
					layerCValues[sector][i] = new int[count];
					for (int j = 0; j < count; j++) {
						layerCIndices[sector][i][j] = in.readShort();
						layerCValues[sector][i][j] = in.readShort() * 10;
					}
				}
				byte tileCount = in.readByte();
				layerDCounts[sector] = tileCount;
				tileLoaded[sector] = new boolean[tileCount];
				tileMasks[sector] = new byte[tileCount][];
				tileGroups[sector] = new byte[tileCount];
				for (int i = 0; i < tileCount; i++) {
					int bitCount = in.readUnsignedShort();
					byte[] mask;
					// the bit count is stored at offset 0, the rest of the mask is read after it
					ByteWriter.writeShort(mask = new byte[4 + (bitCount + 7) / 8], 0,
							(short) bitCount);
					// The 2 + n bytes read fill offset 2 through the end of the 4 + n byte array;
					// with 972 bits, n is 122, the array is 126 bytes and 124 bytes are read.
					// loadTile builds the same layout, with bits starting at byte 4.
					in.readFully(mask, 2, 2 + (bitCount + 7) / 8);
					tileMasks[sector][i] = mask;
					tileGroups[sector][i] = in.readByte();
				}
				// Each layer A index row grows to size times tileCount slots. The first size slots
				// keep the indices as read and serve tile 0, and each later tile k gets a block of
				// size slots. For each original index, that block holds its position in groupIds
				// for the tile's group, or -1 when it is absent. With size 3 and two tiles, slots
				// 3 to 5 hold tile 1's positions.
				for (int i = 0; i < layerACount; i++) {
					byte size = layerASizes[sector][i];
					short[] oldIndices = layerAIndices[sector][i];
					layerAIndices[sector][i] = new short[size * tileCount];
					short[] newIndices = layerAIndices[sector][i];
					for (int j = 0; j < size; j++) {
						newIndices[j] = oldIndices[j];
					}
					int offset = size;
					for (int k = 1; k < tileCount; k++) {
						byte group = tileGroups[sector][k];
						short[] groupIndices = groupIds[group];
						for (int y = 0; y < size; y++) {
							int index = 0;
							while ((index < groupIndices.length)
									&& (groupIndices[index] != newIndices[y])) {
								index++;
							}
							if (index < groupIndices.length) {
								newIndices[offset] = (short) index;
							} else {
								newIndices[offset] = -1;
							}
							offset++;
						}
					}
				}
				in.close();
				try {
					// Gives other threads a turn once a whole sector has been read.
					Thread.yield();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes two passes over the entries selected by the tile's mask. Pass 0 sets, in a 516-bit
	 * usage set, the tile id of each entry whose state has no data yet, and calls state.load with
	 * null for the others; the matching object keys are then locked. Pass 1 reads, patches and
	 * loads data for each entry whose layer bit is still clear, then unlocks the keys.
	 */
	private static void loadTile(int sector, int tile) {
		if (tileLoaded[sector][tile]) {
			return;
		}
		tileLoaded[sector][tile] = true;
		byte[] data;
		// The usage set has 516 as its bit count at offset 0, a short at offset 2, and bits from
		// byte 4, so 516 bits need 4 + 65 = 69 bytes.
		ByteWriter.writeShort(data = new byte[69], 0, (short) 516);
		byte[] usage = data;
		int[] indices = null;
		int count = 0;
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 972; i++) {
				if (BitSets.get(tileMasks[sector][tile], i)) {
					// Yields on the 1st, 16th, 31st matching entry and so on, since count runs on
					// across both passes.
					if (count % 15 == 0) {
						try {
							Thread.yield();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					count++;
					short id = tileIds[tileIndex[i]];
					Atlas state = getTileState(i, true);
					byte layer = tileLayers[i];
					// An entry whose layer bit is already set in its shared state is skipped in
					// both passes.
					if ((state.flags & 0x1 << layer + 24) != 0) {
						continue;
					}
					if (t == 0) {
						if (state.data == null) {
							data = usage;
							int key = id;
							boolean changed = false;
							// For example, tile id 13 sets byte 5, bit 5 of the usage set.
							int byteIndex = 4 + key / 8;
							int bitIndex = key % 8;
							if (!BitSets.get(data, key)) {
								data[byteIndex] = (byte) (data[byteIndex] | 0x1 << bitIndex);
								changed = true;
							}
							// Offset 2 receives BitSets.count of the set, plus one when this call
							// set a new bit.
							ByteWriter.writeShort(data, 2,
									(short) (BitSets.count(data)
											+ (changed ? 1 : 0)));
							continue;
						}
					} else {
						data = Strings.readBytes(objectKey(id));
						// A patch index of -1 means the entry has no patch; otherwise the same
						// patch is applied both before and after state.load.
						if (patchIndex[tileIndex[i]] != -1) {
							PatchApplier.apply(data,
									patches[patchIndex[tileIndex[i]]]);
						}
						state.load(data, layer);
						if (patchIndex[tileIndex[i]] != -1) {
							PatchApplier.apply(data,
									patches[patchIndex[tileIndex[i]]]);
						}
						continue;
					}
					state.load(null, layer);
				}
			}
			if (t == 0) {
				indices = new int[BitSets.count(usage)];
				int k = 0;
				// Walks ids 0 to 515 in order, so indices lists object keys in ascending id order.
				// lockAll runs before any readBytes in pass 1, and unlockAll runs after the last
				// one.
				for (int i = 0; i < 516; i++) {
					if (BitSets.get(usage, i)) {
						indices[(k++)] = objectKey(i);
					}
				}
				Strings.lockAll(indices);
			} else {
				Strings.unlockAll(indices);
			}
		}
	}

	private static void setTileState(int tileIndex0, Atlas state) {
		tileStates[tileIndex[tileIndex0]] = state;
	}

	/**
	 * Entries that share a tileIndex slot share one Atlas. With create true, a missing state is
	 * made and stored, so later lookups through any sharing entry find it.
	 */
	public static Atlas getTileState(int tileIndex0, boolean create) {
		Atlas state = tileStates[tileIndex[tileIndex0]];
		if (create && state == null) {
			state = new Atlas();
			setTileState(tileIndex0, state);
		}
		return state;
	}

	public static byte getTileLayer(int tileIndex0) {
		return tileLayers[tileIndex0];
	}

	/**
	 * Walks groupSizes until the remainder fits a group, then adds group times 65536 and the
	 * original index (not the remainder) to a fixed base. If groupSizes began 100, 200, index 150
	 * gives group 1 and returns base + 65536 + 150.
	 */
	private static int objectKey(int index) {
		int group = 0;
		int key = index;
		while (key >= groupSizes[group]) {
			key -= groupSizes[group];
			group++;
		}
		return 571015770 + (group << 16) + index;
	}
}

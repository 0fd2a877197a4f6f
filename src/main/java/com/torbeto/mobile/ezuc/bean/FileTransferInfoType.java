package com.torbeto.mobile.ezuc.bean;

/**
 * The <code>FileTransferInfoType</code> enumeration defines the type of file
 * transfer operation.
 */
public enum FileTransferInfoType {
	INIT(0), FORWARD(1);

	private final int id;

	private FileTransferInfoType(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Maps a stored id back to its constant; any id other than 0 or 1 returns null.
	 */
	public static FileTransferInfoType getValue(int id) {
		switch (id) {
		case 0:
			return INIT;
		case 1:
			return FORWARD;
		}

		return null;
	}
}

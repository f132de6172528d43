package com.braveto.stickers;

/**
 * One cell of the editor's sticker grid: an image the ImageLoader can show, and whether it may be
 * placed.
 */
public class HsItem {
	public String path;
	public boolean isAvailable;

	public HsItem(String path, boolean isAvailable) {
		this.path = path;
		this.isAvailable = isAvailable;
	}
}

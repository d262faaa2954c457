package kr.co.lanleno.dmpcontrol.util;

/**
 * Width and height of a view or an image, in pixels. Utils.downloadImage fills it from the
 * decoded image bounds.
 */
public class ViewSize {
	public int width;
	public int height;
}

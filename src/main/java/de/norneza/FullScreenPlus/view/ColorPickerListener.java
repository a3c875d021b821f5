package de.norneza.FullScreenPlus.view;

/**
 * ColorPickerListener
 */
public interface ColorPickerListener {
	
	/**
	 * if a color was picked.
	 * @param color .
	 */
	public void onColorSelected(int color);
	
}

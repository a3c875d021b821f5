/*
 * Holds attribute id arrays for custom views and preferences, with index constants giving each
 * attribute's position in its array. The constants are read against a TypedArray obtained with the
 * matching array, so each constant must equal that attribute's position. Reordering an array
 * without updating its constants would read the wrong attributes.
 */
package de.norneza.FullScreenPlus;

public final class StyleableAttrs {
	/**
	 * Five ids, read through indices 0 to 4; the three preset colors come before the preset key
	 * and the default color.
	 */
	public static final int[] ColorPickerPreference = {
		0x7f010004, 0x7f010005, 
		0x7f010006, 0x7f010014, 0x7f010015
	};
	public static final int ColorPickerPreference_preset1Color = 0;
	public static final int ColorPickerPreference_preset2Color = 1;
	public static final int ColorPickerPreference_preset3Color = 2;
	public static final int ColorPickerPreference_presetColorKey = 3;
	public static final int ColorPickerPreference_defaultColor = 4;
	/**
	 * Two ids: the color at index 0 and the alpha pattern flag at index 1.
	 */
	public static final int[] ColorView = {
		0x7f010016, 0x7f010017
	};
	public static final int ColorView_color = 0;
	public static final int ColorView_showAlphaPattern = 1;
	/**
	 * Two ids; an attribute's index depends on its array, so entries is 1 here but 0 in
	 * MultiColorPickerPreference.
	 */
	public static final int[] MultiCheckBoxPreference = {
		0x7f010000, 0x7f010001
	};
	public static final int MultiCheckBoxPreference_widgetWeight = 0;
	public static final int MultiCheckBoxPreference_entries = 1;
	/**
	 * Six ids: three for the entries, then three preset colors, indices 0 to 5.
	 */
	public static final int[] MultiColorPickerPreference = {
		0x7f010001, 0x7f010002, 0x7f010003, 
		0x7f010004, 0x7f010005, 0x7f010006
	};
	public static final int MultiColorPickerPreference_entries = 0;
	public static final int MultiColorPickerPreference_entryKeys = 1;
	public static final int MultiColorPickerPreference_entryColors = 2;
	public static final int MultiColorPickerPreference_preset1Color = 3;
	public static final int MultiColorPickerPreference_preset2Color = 4;
	public static final int MultiColorPickerPreference_preset3Color = 5;
	/**
	 * Six ids for the app list view, indices 0 to 5.
	 */
	public static final int[] OptionApplistView = {
		0x7f01001b, 0x7f01001c, 
		0x7f01001d, 0x7f01001e, 0x7f01001f, 
		0x7f010020
	};
	public static final int OptionApplistView_showAppsSelector = 0;
	public static final int OptionApplistView_defaultApps = 1;
	public static final int OptionApplistView_showSortSelector = 2;
	public static final int OptionApplistView_defaultSort = 3;
	public static final int OptionApplistView_listMode = 4;
	public static final int OptionApplistView_fullComponentNames = 5;
	/**
	 * Seven ids; widgetWeight sits at index 0 here, as it does in the two spinner arrays and
	 * MultiCheckBoxPreference.
	 */
	public static final int[] SeekBarPreference = {
		0x7f010000, 0x7f010007, 
		0x7f010008, 0x7f010009, 0x7f01000a, 
		0x7f01000b, 0x7f01000c
	};
	public static final int SeekBarPreference_widgetWeight = 0;
	public static final int SeekBarPreference_min = 1;
	public static final int SeekBarPreference_max = 2;
	public static final int SeekBarPreference_steps = 3;
	public static final int SeekBarPreference_minLabel = 4;
	public static final int SeekBarPreference_maxLabel = 5;
	public static final int SeekBarPreference_formatSummary = 6;
	/**
	 * Five ids; entries and entryValues come before the optional summaries and icons.
	 */
	public static final int[] SpinnerPreference = {
		0x7f010000, 0x7f010001, 
		0x7f01000d, 0x7f01000e, 0x7f01000f
	};
	public static final int SpinnerPreference_widgetWeight = 0;
	public static final int SpinnerPreference_entries = 1;
	public static final int SpinnerPreference_entryValues = 2;
	public static final int SpinnerPreference_entrySummaries = 3;
	public static final int SpinnerPreference_entryIcons = 4;
	/**
	 * Three ids: the title, then two entries.
	 */
	public static final int[] TextSelectView = {
		0x7f010018, 0x7f010019, 
		0x7f01001a
	};
	public static final int TextSelectView_title = 0;
	public static final int TextSelectView_entry1 = 1;
	public static final int TextSelectView_entry2 = 2;
	/**
	 * Five ids: widgetWeight, then the true and false entries, then the true and false summaries.
	 */
	public static final int[] TwoStateSpinnerPreference = {
		0x7f010000, 0x7f010010, 
		0x7f010011, 0x7f010012, 0x7f010013
	};
	public static final int TwoStateSpinnerPreference_widgetWeight = 0;
	public static final int TwoStateSpinnerPreference_entryTrue = 1;
	public static final int TwoStateSpinnerPreference_entryFalse = 2;
	public static final int TwoStateSpinnerPreference_summaryTrue = 3;
	public static final int TwoStateSpinnerPreference_summaryFalse = 4;
}

/*
 * Shows a title above a two-entry radio group, with texts read from the title, entry1 and entry2
 * XML attributes. Changes in the radio group go to a TextSelectCheckedListener built on this view,
 * and the view keeps the OptionSelectListener set through setOnTextSelectListener in a
 * package-visible field.
 */
package de.norneza.FullScreenPlus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.StyleableAttrs;

/**
 * The Class TextSelectView, shows a custom select-option switch view.
 */
public class TextSelectView extends LinearLayout {
    private Context context;
    private String title;
    private String firstEntry;
    private String secondEntry;
    OptionSelectListener listener;

    public TextSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is inflated into this view first, because the findViewById calls below need
        // its children.
        this.inflate(this.context, R.layout.text_select_view, this);

        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.TextSelectView, 0, 0);
        try {
            // An attribute left out of the XML yields null here.
            this.title = a.getString(StyleableAttrs.TextSelectView_title);
            this.firstEntry = a.getString(StyleableAttrs.TextSelectView_entry1);
            this.secondEntry = a.getString(StyleableAttrs.TextSelectView_entry2);
        }
        finally {
            a.recycle();
        }

        final TextView _title = (TextView) this.findViewById(R.id.textSelectTitle);
        _title.setText(this.title);

        final TextView t1 = (TextView) this.findViewById(R.id.textSelectEntry1);
        t1.setText(this.firstEntry);
        final TextView t2 = (TextView) this.findViewById(R.id.textSelectEntry2);
        t2.setText(this.secondEntry);
        
        final RadioGroup rg = (RadioGroup) this.findViewById(R.id.textSelectRadioGroup);
        rg.setOnCheckedChangeListener(new TextSelectCheckedListener(this));
    }


    /**
     * Sets the on text select listener.
     *
     * @param listener the new on text select listener
     */
    public void setOnTextSelectListener(OptionSelectListener listener) {
        // Replaces any earlier listener; only one is held at a time.
        this.listener = listener;
    }
}

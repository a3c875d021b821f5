/*
 * Relays check changes of a TextSelectView's radio group to that view's OptionSelectListener as
 * option number 1 or 2.
 */
package de.norneza.FullScreenPlus.view;

import android.widget.RadioGroup;

import de.norneza.FullScreenPlus.R;

class TextSelectCheckedListener implements RadioGroup.OnCheckedChangeListener
{
    final TextSelectView selectView;

    TextSelectCheckedListener(TextSelectView selectView)
    {
        this.selectView = selectView;
    }

    /**
     * Entry 1 checked gives option 1, entry 2 gives option 2. Nothing is told while the view has
     * no listener.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The listener is read on each change, so one set on the view later is still used.
        if (selectView.listener == null)
        {
            return;
        }
        // Any other id, such as the -1 a cleared group reports, tells the listener nothing.
        if (checkedId == R.id.textSelectEntry1)
        {
            selectView.listener.onOptionSelected(1);
        }
        else if (checkedId == R.id.textSelectEntry2)
        {
            selectView.listener.onOptionSelected(2);
        }
    }
}

/*
 * Turns a chosen sort option into a sort mode for the options view. Option 2 selects mode 1, while
 * option 1 and any other id select mode 0.
 */
package de.norneza.FullScreenPlus.view;

class SortModeSelectListener implements OptionSelectListener
{
    final OptionApplistView optionsView;

    SortModeSelectListener(OptionApplistView optionsView)
    {
        this.optionsView = optionsView;
    }

    @Override
    public void onOptionSelected(int optionId)
    {
        // Option ids start at 1 and modes at 0. In AppEntry, mode 0 orders entries by label and
        // mode 1 by descending sort key.
        switch (optionId)
        {
            case 1:
                {
                    optionsView.setSortMode(0);
                    break;
                }
            case 2:
                {
                    optionsView.setSortMode(1);
                    break;
                }
            default:
                {
                    optionsView.setSortMode(0);
                    break;
                }
        }
    }
}

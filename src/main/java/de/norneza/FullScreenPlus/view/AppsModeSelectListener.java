/*
 * Turns a chosen option into an apps mode for the options view. Option 2 selects mode 1, while
 * option 1 and any other id select mode 0.
 */
package de.norneza.FullScreenPlus.view;

class AppsModeSelectListener implements OptionSelectListener
{
    final OptionApplistView optionsView;

    AppsModeSelectListener(OptionApplistView optionsView)
    {
        this.optionsView = optionsView;
    }

    @Override
    public void onOptionSelected(int optionId)
    {
        // Option ids start at 1 while modes start at 0. An unknown id falls back to mode 0 instead
        // of being ignored.
        switch (optionId)
        {
            case 1:
                {
                    optionsView.setAppsMode(0);
                    break;
                }
            case 2:
                {
                    optionsView.setAppsMode(1);
                    break;
                }
            default:
                {
                    optionsView.setAppsMode(0);
                    break;
                }
        }
    }
}

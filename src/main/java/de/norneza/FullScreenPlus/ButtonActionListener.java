/*
 * Handles trigger presses: when the recents panel, notification panel or pie is open, a press
 * closes all three instead of running its action; otherwise the action goes to performAction.
 */
package de.norneza.FullScreenPlus;

class ButtonActionListener implements TriggerActionListener {
    final ActionController controller;
    ButtonActionListener(ActionController controller) {
        this.controller = controller;
    }

    @Override
    public void onActionSelected(ActionItem action) {
        if(controller.recentPanel.isShowing() || controller.notificationPanel.isShowing() || controller.pieController.isVisible()) {
            controller.recentPanel.hide();
            controller.notificationPanel.dismiss();
            controller.pieController.hide();
        }
        else {
            controller.performAction(action);
        }
    }
}

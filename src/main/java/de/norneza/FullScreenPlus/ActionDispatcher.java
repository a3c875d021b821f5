/*
 * Forwards a pie menu selection to its ActionController, which runs the action with the usual
 * feedback.
 */
package de.norneza.FullScreenPlus;

class ActionDispatcher implements PieActionListener {
    final ActionController controller;

    ActionDispatcher(ActionController controller) {
        this.controller = controller;
    }

    @Override
    public void onActionSelected(ActionItem action) {
        controller.performAction(action);
    }
}

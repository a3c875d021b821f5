/*
 * Copies each animated color value into the button's currentColor and invalidates the button, so
 * its next onDraw paints that color.
 */
package de.norneza.FullScreenPlus.view;

import android.animation.ValueAnimator;

class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ActionButtonView owner;

    /**
     * Instantiates a new color update listener.
     *
     * @param owner the owner
     */
    ColorUpdateListener(ActionButtonView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs the animator to produce Integer values.
        this.owner.currentColor = (Integer) animation.getAnimatedValue();
        this.owner.invalidate();
    }
}

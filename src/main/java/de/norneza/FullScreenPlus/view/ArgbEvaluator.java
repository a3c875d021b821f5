package de.norneza.FullScreenPlus.view;

import android.animation.TypeEvaluator;

/**
 * Evaluator used for fading in action button colors. The colors
 * for fading in the button color in an out are stored in preferences.
 */
class ArgbEvaluator implements TypeEvaluator {
    final ActionButtonView owner; 

    /**
     * Instantiates a new argb evaluator.
     *
     * @param owner the owner
     */
    ArgbEvaluator(ActionButtonView owner) {
        this.owner = owner;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        final int startInt = (Integer) startValue;
        final int startRed = (startInt >> 16) & 255;
        final int startGreen = (startInt >> 8) & 255;
        final int startBlue = startInt & 255;
        final int startAlpha = (startInt >> 24) & 255;

        final int endInt = (Integer) endValue;
        final int endRed = (endInt >> 16) & 255;
        final int endGreen = (endInt >> 8) & 255;
        final int endBlue = endInt & 255;
        final int endAlpha = (endInt >> 24) & 255;
               
        // Each channel is interpolated linearly, with truncation toward zero. For example, alpha
        // from 64 to 255 at fraction 0.5 gives 64 + (int) 95.5, which is 159.
        return (startAlpha + (int)(fraction * (endAlpha - startAlpha))) << 24 |
                   (startRed + (int)(fraction * (endRed - startRed))) << 16 |
                   (startGreen + (int)(fraction * (endGreen - startGreen))) << 8 |
                              startBlue + (int)(fraction * (endBlue - startBlue));
    }
}

/*
 * Holds one slice of a pie menu: the view it stands for, a scale, a selection flag and its
 * geometry, which is position, start and sweep angles and an outline path. setSelected keeps the
 * view's own selected state in step with the flag.
 */
package de.norneza.FullScreenPlus.view;

import android.graphics.Path;
import android.view.View;

public class PieMenuItem
{
    private View view;
    private float scale;
    private boolean selected;

    private float x;
    private float y;
    private int startAngle;
    private int sweepAngle;
    private Path path;

    public PieMenuItem(View view)
    {
        this.view = view;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    /**
     * All geometry is replaced together. Until the first call the angles are 0 and the path is
     * null.
     */
    public void setGeometry(float x, float y, int startAngle, int sweepAngle, Path path)
    {
        this.x = x;
        this.y = y;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.path = path;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
        // The view may be null, and selection is then only recorded here.
        if (view != null)
        {
            view.setSelected(selected);
        }
    }

    public boolean isSelected()
    {
        return selected;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public int getStartAngle()
    {
        return startAngle;
    }

    public int getSweepAngle()
    {
        return sweepAngle;
    }

    public View getView()
    {
        return view;
    }
    public Path getPath()
    {
        return path;
    }
    public float getScale()
    {
        return scale;
    }
}

/*
 * Lets the user pick up an item of the pie by touching it and drag it elsewhere. A touch on an
 * item copies its drawable and tag into a hidden image that acts as drag source and local state,
 * puts a shared placeholder into the item's slot and lays the pie out again. Drops go to the
 * PieMenuDragListener registered on this view, and notifyConfigChanged informs an optional
 * Refreshable.
 */
package de.norneza.FullScreenPlus.view;

import android.content.ClipData;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.ViewDragShadow;

import java.util.List;

/**
 * Pie view that allows editing the assignment of items
 * by drag and drop.
 */
public class PieMenuEditView extends PieView {
    protected Refreshable configChangedListener;
    private Context context;
    PieMenuItem placeholderItem;
    private ImageView dragImage;
    
    boolean editing;

    public PieMenuEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PieMenuEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PieMenuEditView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The placeholder wraps a zero-sized ImageView tagged "EMPTY", so the vacated slot shows
        // nothing.
        ImageView empty = new ImageView(this.context);
        empty.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        empty.setTag("EMPTY");
        placeholderItem = new PieMenuItem(empty);
        
        dragImage = new ImageView(this.context);
        dragImage.setPadding(2, 2, 2, 2);

        // The drag image stays invisible and only carries the picked item's drawable and tag into
        // the drag.
        dragImage.setVisibility(INVISIBLE);
        int image_size = (int) context.getResources().getDimension(R.dimen.list_icon_size);
        addView(dragImage, image_size, image_size);
        
        this.setOnDragListener(new PieMenuDragListener(this));
    }

    final void notifyConfigChanged() {
        // With no listener set, changes are simply not reported.
        if (configChangedListener != null) {
            configChangedListener.refresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            PointF touchPos = toPieCoordinates(event.getX(), event.getY());
            
            if (isInsidePie(touchPos) == true) {
                
                PieMenuItem selectedItem = getItemAt(touchPos);
                
                if (selectedItem != null) {
                    // The cast requires the touched item's view to be an ImageView.
                    dragImage.setImageDrawable(((ImageView) selectedItem.getView()).getDrawable());
                    dragImage.setTag(selectedItem.getView().getTag());
                    ClipData data = ClipData.newPlainText("", "");
                    ViewDragShadow dragShadow = new ViewDragShadow(dragImage);
                    // The clip data is empty; the dragged item travels as the local state,
                    // dragImage.
                    dragImage.startDrag(data, dragShadow, dragImage, 0);
                    
                    // replace selected slot with empty slot now
                    this.getItems().set(this.getItems().indexOf(selectedItem), placeholderItem);
                    // Only the placeholder ends up selected, marking the slot the item left.
                    for (PieMenuItem pi : (List<PieMenuItem>) this.getItems()) {
                        pi.setSelected(pi == placeholderItem);
                    }
                    
                    layoutItems();
                    this.invalidate();
                    
                    // The down event is consumed only when a drag starts; touches outside the pie
                    // or where no item is found return false.
                    result = true;
                }
            }
        }

        return result;
    }

    
    public void setOnConfigChangedListener(Refreshable listener) {
        this.configChangedListener = listener;
    }
}

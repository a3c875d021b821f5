package de.norneza.FullScreenPlus.view;

import android.graphics.PointF;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drop target for the pie editor. While the pointer is over the menu, a placeholder marks the
 * insert slot. A drop inserts a real item, and the end of the drag removes the placeholder.
 */
class PieMenuDragListener implements View.OnDragListener
{
    final PieMenuEditView editView;

    PieMenuDragListener(PieMenuEditView editView)
    {
        this.editView = editView;
    }

    @Override
    public boolean onDrag(View view, DragEvent e)
    {
        int action = e.getAction();

        // Drag coordinates are mapped into the menu's own space before hit-testing.
        PointF pos = editView.toPieCoordinates(e.getX(), e.getY());
        PieMenuItem overItem = editView.getItemAt(pos);
        boolean overMenu = editView.isInsidePie(pos);

        switch (action)
        {
            case DragEvent.ACTION_DRAG_STARTED:
                // editing records whether the drag entered the menu. Only then is a config change
                // reported when the drag ends.
                editView.editing = false;
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                if (overMenu)
                {
                    editView.editing = true;
                    // The placeholder moves only when the pointer is over a different item, so
                    // hovering the placeholder itself leaves the layout alone.
                    if (overItem != editView.placeholderItem)
                    {
                        int overPos = editView.getItems().indexOf(overItem);
                        // When the pointer is over no item, indexOf gives -1 and the placeholder
                        // goes first.
                        if (overPos < 0)
                        {
                            overPos = 0;
                        }

                        // remove placeholder and insert it at the new position
                        editView.getItems().remove(editView.placeholderItem);
                        editView.getItems().add(overPos, editView.placeholderItem);
                        editView.layoutItems();

                        // Hit-tests again after the relayout. If a different item is now under the
                        // pointer, the slot at overPos is selected.
                        PieMenuItem realItem = editView.getItemAt(pos);
                        if (overItem != realItem || realItem == null)
                        {
                            // The update has moved the item, reset selection
                            for (int i = 0; i < editView.getItems().size(); i++)
                            {
                                ((PieMenuItem) editView.getItems().get(i)).setSelected(i == overPos);
                            }
                            editView.invalidate();
                        }
                    }
                }
                else
                {
                    // we are outside of the drag-target try to remove the placeholder in case it was there
                    // (the user is moving the drag-item outside)
                    if (editView.getItems().remove(editView.placeholderItem))
                    {
                        editView.layoutItems();
                        editView.invalidate();
                    }
                }
                break;

            case DragEvent.ACTION_DROP:
                if (overMenu)
                {
                    // insert the dropped item at the position of the item below it
                    ImageView imageView = (ImageView) e.getLocalState();
                    // DROP arrives before DRAG_ENDED, so the placeholder is still in the list
                    // here. The new item goes in at the slot under the pointer, and ENDED then
                    // removes the placeholder. Over no item, it goes first, where the placeholder
                    // went.
                    int overPos = editView.getItems().indexOf(overItem);
                    if (overPos < 0)
                    {
                        overPos = 0;
                    }
                    PieMenuItem newItem = editView.createItem(imageView.getDrawable(), imageView.getTag());
                    editView.getItems().add(overPos, newItem);

                    for (int i = 0; i < editView.getItems().size(); i++)
                    {
                        ((PieMenuItem) editView.getItems().get(i)).setSelected(i == overPos);
                    }
                }
                break;

            // Runs after every drag, whether it was dropped or cancelled.
            case DragEvent.ACTION_DRAG_ENDED:
                // remove placeholder
                editView.getItems().remove(editView.placeholderItem);
                editView.layoutItems();
                editView.invalidate();

                if (editView.editing)
                {
                    editView.notifyConfigChanged();
                }
                break;

            default:
                break;

        }
        // Returning true for every event, including DRAG_STARTED, keeps this view receiving the
        // rest of the drag.
        return true;
    }
}

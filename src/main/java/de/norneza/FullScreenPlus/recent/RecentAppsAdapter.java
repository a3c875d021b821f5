/*
 * Supplies the rows of the recent apps list from RecentAppItem entries, using the row layout
 * chosen by the container and wiring each row to the shared SwipeTouchListener so gestures reach
 * RecentAppsContainerView. The item is stored as the row's tag, which is how the container's
 * gesture handlers find it.
 */
package de.norneza.FullScreenPlus.recent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.SwipeTouchListener;

class RecentAppsAdapter extends ArrayAdapter<RecentAppItem> {

    private Context context;

    /**
     * Changing it affects only rows built afterwards, so applyGravity must run before a reload for
     * the new side to show.
     */
    private int layoutResource;

    private SwipeTouchListener touchListener;

    public RecentAppsAdapter(Context context, int layoutResource, SwipeTouchListener touchListener) {
        super(context, layoutResource);
        this.context = context;
        this.layoutResource = layoutResource;
        this.touchListener = touchListener;
    }

    public void setLayoutResource(int resId) {
        this.layoutResource = resId;
    }

    /**
     * A new row is inflated on every call and convertView is never reused, so the green colours
     * set below cannot carry over to another item's row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        /* create a new view of my layout and inflate it in the row */
        View rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResource, null);

        /* Extract the items to gain reference */
        RecentAppItem item = getItem(position);

        if (item != null) {
            ((TextView) rowView.findViewById(R.id.app_label)).setText(item.getLabel());
            TextView descriptionTV = (TextView)rowView.findViewById(R.id.app_description);
            TextView labelTV = ((TextView) rowView.findViewById(R.id.app_label));
            descriptionTV.setText(item.getDescription());
            if(item.getTaskId() == -42) {
                labelTV.setTextColor(0xFF00FF00);
                descriptionTV.setTextColor(0xFF008800);
            }
            ((ImageView) rowView.findViewById(R.id.app_icon)).setImageDrawable(item.getIcon());

            // With a null listener the row gets no gesture handling at all.
            if(touchListener!=null) {
                rowView.setOnTouchListener(touchListener);
                rowView.setOnClickListener(touchListener);
                rowView.setOnLongClickListener(touchListener);
            }
        }

        rowView.setTag(item);

        return rowView;
    }
}

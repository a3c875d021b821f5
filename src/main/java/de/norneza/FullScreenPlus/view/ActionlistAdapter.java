package de.norneza.FullScreenPlus.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import de.norneza.FullScreenPlus.ActionItem;
import de.norneza.FullScreenPlus.R;

/**
 * The Class ActionlistAdapter.
 */
public class ActionlistAdapter extends ArrayAdapter {
    /**
     * The rows come straight from owner.actions and not from the ArrayAdapter's own storage. For
     * that reason getCount, getItem and getView all read owner.actions.
     */
    final ActionlistView owner;

    /**
     * Instantiates a new actionlist adapter.
     * @param owner the owner
     */
    public ActionlistAdapter(ActionlistView owner, Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.owner = owner;
    }

    private String logTag = "ActionListAdapter";


    public ActionItem getActionAt(int pos) {
        return (ActionItem) owner.actions.get(pos);
    }

    @Override
    public int getCount() {
        return owner.actions.size();
    }

    @Override
    public Object getItem(int pos) {
        return getActionAt(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position serves as the id, so ids follow the current order of owner.actions and are
        // not stable across changes to it.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused as is, and only a missing row is inflated. Every field is set
        // again below, so nothing from an earlier position remains.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(owner.context);
            v = vi.inflate(R.layout.icon_list_item, null);
        }

        final ActionItem action = (ActionItem) owner.actions.get(position);
        ImageView icon_view = (ImageView) v.findViewById(R.id.icon1);
        icon_view.setImageResource(action.getIconResId());
        // The tag lets the shared touch listener get the action from the touched icon view.
        icon_view.setTag(action);
        icon_view.setOnTouchListener(owner.dragStartListener);

        CheckedTextView text_view = (CheckedTextView) v.findViewById(R.id.text1);
        text_view.setText(action.getLabel());

        return v;
    }
}

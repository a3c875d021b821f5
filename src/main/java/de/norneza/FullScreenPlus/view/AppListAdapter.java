/*
 * Binds AppEntry items to list rows for the options view, reusing rows inflated from the given
 * layout. At inflation the owner's listMode decides whether the icon starts a drag (mode 2) or the
 * row shows a check mark. On each bind appsMode decides whether the subtitle line appears.
 */
package de.norneza.FullScreenPlus.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import de.norneza.FullScreenPlus.DragStartListener;
import de.norneza.FullScreenPlus.R;

import java.util.List;

class AppListAdapter extends ArrayAdapter
{
    private LayoutInflater inflater;
    private List items;
    private int layoutResId;
    private String tag = "AppListAdapter";
    final OptionApplistView optionsView;

    /**
     * One drag listener is shared by the icons of every inflated row.
     */
    private DragStartListener iconTouchListener;

    public AppListAdapter(OptionApplistView optionsView, Context context, int textViewResourceId, List items)
    {
        super(context, textViewResourceId, items);
        this.optionsView = optionsView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iconTouchListener = new DragStartListener();
        layoutResId = textViewResourceId;
        this.items = items;
    }

    public AppEntry getEntry(int pos)
    {
        return (AppEntry) items.get(pos);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int pos)
    {
        return getEntry(pos);
    }

    /**
     * The position doubles as the id, so ids change whenever the list is re-sorted.
     */
    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        TextView text2;
        // Setup that depends on listMode runs only when a row is first inflated. A recycled row
        // keeps the listener or check mark it got then.
        if (view == null)
        {
            view = inflater.inflate(layoutResId, viewGroup, false);
            if (optionsView.listMode == 2)
            {
                ImageView iconView = view.findViewById(R.id.icon1);
                iconView.setOnTouchListener(iconTouchListener);
            }
            else
            {
                CheckedTextView checkedTextView = view.findViewById(R.id.checkBox1);
                checkedTextView.setCheckMarkDrawable(optionsView.choiceIndicatorRes);
            }
        }

        AppEntry item = (AppEntry) items.get(position);
        ImageView image = view.findViewById(R.id.icon1);
        image.setImageDrawable(item.getIcon());
        // In drag mode the icon's tag identifies the entry: the package name, or the subtitle when
        // the package name is null.
        if (optionsView.listMode == 2)
        {
            if (item.getPackageName() != null)
            {
                image.setTag(item.getPackageName());
            }
            else
            {
                image.setTag(item.getSubtitle());
            }
        }


        TextView text1 = view.findViewById(R.id.text1);
        text1.setText(item.getLabel());
        // The subtitle shows only in appsMode 1. Otherwise it is set to GONE, so it takes up no
        // space.
        if (optionsView.appsMode != 1)
        {
            text2 = view.findViewById(R.id.text2);
            text2.setVisibility(View.GONE);
        }
        else
        {
            text2 = view.findViewById(R.id.text2);
            text2.setText(item.getSubtitle());
            text2.setVisibility(View.VISIBLE);
        }

        // This is set on every bind because a recycled row would otherwise keep the previous
        // entry's check state.
        CheckedTextView checkBox = view.findViewById(R.id.checkBox1);
        checkBox.setChecked(item.isChecked());

        return view;
    }
}

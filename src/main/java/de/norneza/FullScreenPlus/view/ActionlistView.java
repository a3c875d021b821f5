package de.norneza.FullScreenPlus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.norneza.FullScreenPlus.ActionList;
import de.norneza.FullScreenPlus.DragStartListener;
import de.norneza.FullScreenPlus.R;

public class ActionlistView extends LinearLayout {

    ActionList actions;
    DragStartListener dragStartListener;
    private ActionlistAdapter adapter;

    Context context;

    /**
     * Instantiates a new action list view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public ActionlistView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ActionlistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        actions = new ActionList(this.context);
        // The list offers every action except types 7, 0 and 100. The adapter indexes this
        // filtered list, so row positions refer to the list after these removals.
        actions.removeActionByType(7);
        actions.removeActionByType(0);
        actions.removeActionByType(100);

        // This one listener is shared by the icon of every row that the adapter creates.
        dragStartListener = new DragStartListener();
        
        adapter = new ActionlistAdapter(this, this.context, R.layout.icon_list_item);

        // the layout is inflated after the adapter exists, so onFinishInflate() can attach it
        inflate(this.context, R.layout.pref_actionlist_layout, this);
        // The inflate above does not call this view's onFinishInflate, so a view built in code
        // attaches its adapter here.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        
        // The adapter must already exist here, because it is attached as soon as the inflated
        // children are complete.
        ListView listView = (ListView) findViewById(R.id.prefActionListView);
        listView.setAdapter(adapter);

        super.onFinishInflate();
    }
}

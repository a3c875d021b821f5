/*
 * Shows an overlay that lists current notifications under a header. show marks the overlay shown,
 * registers the header's receivers, registers itself with the notification service through the
 * bridge and fills the list. hide reverses these steps and empties the list. refresh rebuilds only
 * while the overlay is shown: it pulls notification views from the service and appends a warning
 * row when the service is not running. Item gestures come back through the ViewTouchListener
 * callbacks, where a tap launches, a long press opens a menu and a swipe dismisses clearable
 * items.
 */
package de.norneza.FullScreenPlus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.SwipeTouchListener;
import de.norneza.FullScreenPlus.ViewTouchListener;
import de.norneza.FullScreenPlus.notification.NotificationInfo;
import de.norneza.FullScreenPlus.notification.NotificationService;

import java.util.ArrayList;

public class NotificationContainerView extends LinearLayout implements ViewTouchListener
{
    /**
     * Guards show, hide and refresh so each does its work only in the matching state.
     */
    private boolean shown = false;

    private boolean alignBottom = true;
    private boolean alignLeft = false;

    /**
     * One swipe listener is shared by every item view, and it reports back to this view.
     */
    private SwipeTouchListener itemGestures;

    /**
     * Package-private so the listeners in this package can start activities and read preferences
     * with it.
     */
    Context context;

    NotificationHeader header;
    private LinearLayout scrollContainer;

    public NotificationContainerView(Context context)
    {
        this(context, null, 0);
    }

    public NotificationContainerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;

        inflate(this.context, R.layout.notification_container, this);

        // The header is built in code and inserted at index 0 so it sits above the inflated scroll
        // area.
        header = new NotificationHeader(context);
        header.setHeaderCallback(new ContainerHeaderCallback(this));

        ((LinearLayout) findViewById(R.id.notification_container)).addView(header, 0);

        scrollContainer = findViewById(R.id.notificationScrollView);

        itemGestures = new SwipeTouchListener(this.context, this);
    }

    public void refresh()
    {
        if (this.shown)
        {
            // The bridge returns an empty list when the service is not running, so the loop below
            // is skipped.
            ArrayList<NotificationInfo> notificationInfos = NotificationServiceBridge.getNotifications();

            // Everything is removed first so each refresh rebuilds from the service's current
            // list.
            scrollContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each row gets a 5 pixel top gap, since setMargins takes pixels.
            params.setMargins(0, 5, 0, 0);

            // Clear-all is shown only when at least one notification is clearable.
            boolean hasClearable = false;
            for (int i = 0; notificationInfos.size() > i; i++)
            {
                if (notificationInfos.get(i).isClearable())
                {
                    hasClearable = true;
                }

                View view = notificationInfos.get(i).layout;

                // A View can have only one parent, and adding one that still has a parent throws
                // IllegalStateException.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null)
                {
                    parent.removeAllViews(); // detach from the previous container before adding it again
                }

                scrollContainer.addView(view, params);
                view.setOnTouchListener(itemGestures);
                view.setOnClickListener(itemGestures);
                view.setOnLongClickListener(itemGestures);
            }
            header.setClearAllVisible(hasClearable);
            // This check runs after the loop, so the warning row always comes last.
            if (NotificationService.getInstance() == null)
            {
                View warnView = createWarningView();
                scrollContainer.addView(warnView, params);
            }
        }
    }

    private View createWarningView()
    {
        // The view is inflated without a root, and the layout params are supplied later by addView
        // in refresh.
        View itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notification_template, null);

        TextView titleView = itemView.findViewById(R.id.noti_title);
        titleView.setText(R.string.notification_warn_no_accessibility_title);
        titleView.setTextColor(0xFFFF0000);

        TextView text = itemView.findViewById(R.id.noti_text);
        text.setText(R.string.notification_warn_no_accessibility_message);
        text.setTextColor(0xFF880000);

        ImageView iconView = itemView.findViewById(R.id.noti_icon);
        iconView.setImageResource(android.R.drawable.ic_menu_preferences);

        // Tapping the warning opens accessibility settings and hides the overlay.
        itemView.setOnClickListener(new AccessibilityWarningClickListener(this));

        return itemView;
    }

    private void showItemMenu(View view)
    {
        // Each item view must carry its NotificationInfo as its tag, and a missing tag is treated
        // as a programming error.
        NotificationInfo info = (NotificationInfo) view.getTag();
        if (info == null)
        {
            throw new IllegalStateException("Oops, no tag on view " + view);
        }

        // Highlights the row that the menu belongs to.
        view.setSelected(true);

        PopupMenu menu = new PopupMenu(context, view);
        menu.getMenuInflater().inflate(R.menu.notification_popup_menu, menu.getMenu());
        // The listener keeps both the view and its info, so a menu choice acts on this row.
        menu.setOnMenuItemClickListener(new ItemMenuClickListener(this, view, info));
        menu.show();
    }

    public void setGravity(int gravity, int y)
    {
        // Only the vertical and horizontal parts are compared: BOTTOM|LEFT sets both flags true,
        // and CENTER sets both false.
        alignBottom = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        alignLeft = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    /**
     * Only clearable items can be swiped away.
     */
    @Override
    public boolean isDismissable(View view)
    {
        NotificationInfo info = (NotificationInfo) view.getTag();
        return info.isClearable();
    }

    public void show()
    {
        if (!this.shown)
        {
            this.shown = true;

            // The service registration is skipped by the bridge when the service is not running,
            // and the warning row then appears.
            header.registerReceivers();
            NotificationServiceBridge.setContainer(this);
            refresh();

            // The overlay becomes visible only after its content has been filled.
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A completed swipe dismisses the item with a click sound.
     */
    @Override
    public void onDismiss(View view)
    {
        view.playSoundEffect(SoundEffectConstants.CLICK);
        removeItem(view);
    }

    public void hide()
    {
        if (this.shown)
        {
            // shown is cleared first, so any refresh during the remaining steps does nothing.
            this.shown = false;
            this.setVisibility(View.GONE);
            header.unregisterReceivers();
            scrollContainer.removeAllViews();

            // Passing null undoes the registration made in show.
            NotificationServiceBridge.setContainer(null);
        }
    }

    /**
     * A click on an item launches its notification and closes the overlay. A long click opens the
     * item menu instead.
     */
    @Override
    public void onItemClick(View view)
    {
        launchItem(view);
    }

    @Override
    public void onItemLongClick(View view)
    {
        showItemMenu(view);
    }


    public boolean isOpen()
    {
        return shown;
    }

    public void launchItem(View view)
    {
        // The launch is skipped by the bridge when the service is gone, but the overlay hides
        // either way.
        NotificationServiceBridge.launchNotification((NotificationInfo) view.getTag());
        hide();
    }

    public void removeItem(View view)
    {
        // The list is rebuilt from the service afterwards, so the row disappears only if the
        // service dropped the notification.
        NotificationServiceBridge.removeNotification((NotificationInfo) view.getTag());
        refresh();
    }
}

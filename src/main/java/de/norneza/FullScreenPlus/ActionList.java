/*
 * Holds every selectable action, built once from three parallel resource arrays of labels, values
 * and icons, and answers lookups by stored value.
 */
package de.norneza.FullScreenPlus;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;

public class ActionList extends ArrayList {
	public ActionList(Context context) {
		super();
		
        Resources res = context.getResources();
        String[] actionList = res.getStringArray(R.array.pref_actions);
		String[] actionValues = res.getStringArray(R.array.pref_action_values);
		TypedArray actionIcons = res.obtainTypedArray(R.array.pref_action_icons);
		
		try {
			// The three arrays are read at the same index, so they must be equally long; the
			// TypedArray is recycled even if building fails.
			for(int i = 0; i < actionList.length; i++) {
				// Values, Icon, Label
				this.add(new ActionItem(actionValues[i], actionIcons.getResourceId(i, -1), actionList[i]));
			}
		}
		finally {
			actionIcons.recycle();
		}
	}
	
	/**
	 * Returns a new copy, so callers can change it without affecting the list. If no value
	 * matches, the last item whose type is 0 is used; with no such item the result is null.
	 */
	public ActionItem findAction(String value) {
		ActionItem result = null;
		for(ActionItem item : (Iterable<ActionItem>) this) {
			if(item.getValue().equals(value)) {
				result = new ActionItem(item.getValue(), item.getIconResId(), item.getLabel());
				break;
			}
		}
		if(result == null) {
			for(ActionItem item : (Iterable<ActionItem>) this) {
				if(item.getType() == 0) {
					result = new ActionItem(item.getValue(), item.getIconResId(), item.getLabel());
				}
			}
		}
		return result;
	}

    /**
     * Removes only the first item of the given type; breaking right after remove keeps the
     * iterator from being used on the changed list.
     */
    public void removeActionByType(int actionType) {
        for(ActionItem item : (Iterable<ActionItem>) this) {
            if(item.getType() == actionType) {
                remove(item);
                break;
            }
        }
    }
}

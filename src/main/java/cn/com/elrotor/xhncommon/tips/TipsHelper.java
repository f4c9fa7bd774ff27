/*
 * Static helpers that add and remove tip overlays around an anchor view. Adding delegates to a new
 * TipsWrapper on each call. Removing finds the overlay in the anchor's TipsContainer, using the
 * state's ordinal as the view id. It then works out whether the anchor stays hidden and unwraps
 * the anchor once no overlay remains.
 */
package cn.com.elrotor.xhncommon.tips;

import android.view.View;
import android.view.ViewGroup;

import cn.com.elrotor.xhncommon.R;

public class TipsHelper {
    public static View showFailure(View view, Throwable throwable, View.OnClickListener listener) {
        return showFailure(view, throwable.getMessage(), listener);
    }

    public static View showFailure(View view, CharSequence message, View.OnClickListener listener) {
        // A listener makes the retry icon visible and binds it; null hides the icon, so the
        // failure cannot be retried by tapping.
        View failedView = getOrAddState(view, TipsState.LOADING_FAILED);
        View retryView = failedView.findViewById(R.id.icon);
        if (listener != null) {
            retryView.setVisibility(View.VISIBLE);
            retryView.setOnClickListener(listener);
        } else {
            retryView.setVisibility(View.GONE);
        }
        return failedView;
    }

    /**
     * Retrieve the tips view for the specified state
     *
     * @param view  the view to show the tips
     * @param state the target state
     * @return the inflated view
     */
    public static View getOrAddState(View view, TipsState state) {
        // Each call inflates the layout again. If the state view is already attached, attach
        // brings the existing view to the front and the new inflation is dropped. The result is
        // null when the anchor has no parent.
        TipsWrapper wrapper = state.createWrapper(view.getContext());
        return wrapper.attach(view, state.ordinal());
    }

    /**
     * Hide the views for certain states
     *
     * @param view   the view to hide the tips on
     * @param states the target states to hide
     */
    public static void hideStates(View view, TipsState... states) {
        // A null view, or null or empty states, is a no-op.
        if (view != null && states != null && states.length != 0) {
            for (TipsState state : states) {
                removeStateById(view, state.ordinal());
            }
        }
    }

    private static void removeStateById(View view, int id) {
        ViewGroup parent = ((ViewGroup) view.getParent());
        // An anchor outside a TipsContainer is not currently wrapped, so there is nothing to
        // remove.
        if (!(parent instanceof TipsContainer)) {
            return;
        }

        View stateView = findChildById(parent, id);
        removeTipView(view, stateView);
    }

    private static void removeTipView(View anchor, View stateView) {
        ViewGroup container = ((ViewGroup) anchor.getParent());
        if (!(container instanceof TipsContainer)) {
            return;
        }

        container.removeView(stateView);   // views may only be changed on the main thread

        // update the anchor's visibility
        boolean hideOriginal = false;
        // Ends true as soon as any remaining overlay was built with hideOriginal. With no overlays
        // left it stays false and the anchor becomes visible again. Example: overlays tagged false
        // then true give true.
        for (int i = 0; i < container.getChildCount(); i++) {
            // the anchor is a child too, and its own tag is not a wrapper
            Object tag = container.getChildAt(i).getTag();
            TipsWrapper wrapper = tag instanceof TipsWrapper ? (TipsWrapper) tag : null;
            if (wrapper != null) {
                hideOriginal = wrapper.hideOriginal;
                // find the first wrapper has hideOriginal set to true
                if (wrapper.hideOriginal) {
                    break;
                }
            }
        }
        anchor.setVisibility(hideOriginal ? View.INVISIBLE : View.VISIBLE);

        // update container
        if (container.getChildCount() == 1) {
            restoreChild(container, anchor);
        }
    }

    private static void restoreChild(ViewGroup container, View child) {
        ViewGroup parent = (ViewGroup) container.getParent();
        ViewGroup.LayoutParams layout = container.getLayoutParams();
        // The anchor takes the container's index and layout params, which are the anchor's
        // original params stored there by attach. For example, a container at index 2 of a
        // LinearLayout is replaced by the anchor at index 2.
        int index = parent.indexOfChild(container);
        parent.removeViewAt(index);
        // The anchor must leave the container before it can be added elsewhere, because addView
        // throws for a view that already has a parent.
        if (child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        parent.addView(child, index, layout);
    }

    // find the direct child with the given id, or null if there is none
    static View findChildById(ViewGroup root, int id) {
        for (int i = 0, count = root.getChildCount(); i < count; i++) {
            View child = root.getChildAt(i);
            if (child.getId() == id) {
                return child;
            }
        }
        return null;
    }
}

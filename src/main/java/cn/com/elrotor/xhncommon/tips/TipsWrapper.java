/*
 * Holds one inflated tip view and places it over an anchor view. attach makes sure the anchor sits
 * inside a TipsContainer, inserting one in the anchor's old slot if needed, then stacks the tip
 * view on top of the anchor. The wrapper tags its view with itself so that TipsHelper can later
 * read hideOriginal when deciding whether the anchor stays hidden.
 */
package cn.com.elrotor.xhncommon.tips;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TipsWrapper {
    public final View view;
    public final FrameLayout.LayoutParams layoutParams;
    /**
     * Whether the anchor is made INVISIBLE while this tip is shown; INVISIBLE keeps the anchor's
     * space in the container.
     */
    public final boolean hideOriginal;

    View anchorView;

    public TipsWrapper(final Context context, final int layoutRes) {
        this(context, layoutRes, true);
    }

    public TipsWrapper(View view) {
        this(view, true);
    }

    public TipsWrapper(Context context, final int layoutRes, boolean hideOriginal) {
        // The layout is inflated against a throwaway FrameLayout without attaching, so its root
        // gets FrameLayout.LayoutParams built from the layout's own attributes.
        this(
                LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false),
                hideOriginal
        );
    }

    public TipsWrapper(View view, boolean hideOriginal) {
        this.hideOriginal = hideOriginal;

        this.view = view;
        this.view.setTag(this);
        ViewGroup.LayoutParams oldLayout = view.getLayoutParams();
        // Params that came from the XML are kept; a view built in code without FrameLayout params
        // fills the container.
        if (oldLayout instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) oldLayout;
        } else {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
    }

    public View attach(View anchor, int anchorId) {
        anchorView = anchor;

        ViewGroup parent = (ViewGroup) anchor.getParent();

        View attachedView = null;
        // A detached anchor cannot be wrapped, so nothing is shown and null is returned.
        if (parent == null) {
            attachedView = null;
        } else if (parent instanceof TipsContainer) {
            // anchor has already inflated in a TipsContainer, change it directly
            attachedView = this.attachTo(anchor, parent, anchorId);
        } else {
            TipsContainer container = new TipsContainer(anchor.getContext());
            ViewGroup.LayoutParams oldLayout = anchor.getLayoutParams();

            // insert the TipsContainer at the place of the anchor
            int index = parent.indexOfChild(anchor);
            // The container takes over the anchor's slot and its layout params, so the surrounding
            // layout does not shift. Removing the anchor here frees it to be added to the
            // container in attachTo.
            parent.removeViewAt(index);
            parent.addView(container, index, oldLayout);

            // The anchor's background is reused by the container so it still shows behind the tip.
            Drawable anchorBackground = anchor.getBackground();
            if (anchorBackground != null) {
                container.setBackgroundDrawable(anchorBackground);
            }

            attachedView = this.attachTo(anchor, container, anchorId);
        }
        return attachedView;
    }

    private View attachTo(View anchor, ViewGroup container, int anchorId) {
        // An existing overlay for this state is reused and raised; this wrapper's own view then
        // stays unattached.
        View child = TipsHelper.findChildById(container, anchorId);
        if (child != null) {
            child.bringToFront();
        } else {
            view.setId(anchorId);

            // The anchor fills the container beneath the tip. It is added only on first wrapping;
            // otherwise it is just resized.
            FrameLayout.LayoutParams anchorLayout = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            if (hideOriginal) {
                anchor.setVisibility(View.INVISIBLE);
            }

            if (container.indexOfChild(anchor) == -1) {
                container.addView(anchor, anchorLayout);
            } else {
                anchor.setLayoutParams(anchorLayout);
            }
            // Added last, so the tip is drawn above the anchor.
            container.addView(view, this.layoutParams);
            child = view;
        }
        return child;
    }
}

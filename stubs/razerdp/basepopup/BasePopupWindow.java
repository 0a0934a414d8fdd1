/* Stand-in for the unserved BasePopup 2.x library (package razerdp.basepopup): only the members this app
   calls, doing their work on the Android framework (an android.widget.PopupWindow). */
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A full-screen, dimmed popup window that places the subclass's content view by gravity.
 * The content view is created from the constructor, so subclasses can look up views in theirs.
 */
public abstract class BasePopupWindow {

    private final Context mContext;
    private final View mContentView;
    private final FrameLayout mContainer;
    private final PopupWindow mPopupWindow;
    private boolean allowDismissWhenTouchOutside = true;

    public BasePopupWindow(Context context) {
        mContext = context;
        mContentView = onCreateContentView();
        // The content takes the clicks on itself, so only a click on the dimmed area reaches the container.
        mContentView.setClickable(true);

        FrameLayout.LayoutParams params;
        if (mContentView.getLayoutParams() instanceof FrameLayout.LayoutParams)
            params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        else
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mContainer = new FrameLayout(context);
        mContainer.addView(mContentView, params);
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowDismissWhenTouchOutside)
                    dismiss();
            }
        });

        mPopupWindow = new PopupWindow(mContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x8f000000));
    }

    public abstract View onCreateContentView();

    protected Animation onCreateDismissAnimation() {
        return null;
    }

    public View createPopupById(int layoutId) {
        // Inflated against a FrameLayout so the root keeps the size and margins it declares.
        return LayoutInflater.from(mContext).inflate(layoutId, new FrameLayout(mContext), false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mContentView.findViewById(id);
    }

    public void setViewClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null)
                view.setOnClickListener(listener);
        }
    }

    public void setPopupGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
        params.gravity = gravity;
        mContentView.setLayoutParams(params);
    }

    public void setAllowDismissWhenTouchOutside(boolean allow) {
        allowDismissWhenTouchOutside = allow;
    }

    public void showPopupWindow() {
        View anchor = ((Activity) mContext).getWindow().getDecorView();
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismiss() {
        if (!mPopupWindow.isShowing())
            return;
        Animation animation = onCreateDismissAnimation();
        if (animation == null) {
            mPopupWindow.dismiss();
            return;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPopupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mContentView.startAnimation(animation);
    }
}

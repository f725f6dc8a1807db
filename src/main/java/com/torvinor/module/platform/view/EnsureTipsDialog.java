/*
 * Shows an EnsureTipsLayout as a modal window. The constructors build and fill the layout at once,
 * so the setters work before the dialog is shown. onCreate then installs the layout as the
 * content, wires the close button to dismiss, and sizes and styles the window.
 */
package com.torvinor.module.platform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.landaRen.support.utils.ScreenUtils;

/**
 * description : confirmation dialog wrapping an EnsureTipsLayout
 */
public class EnsureTipsDialog extends AlertDialog {

    /**
     * Created in each constructor, so it is never null once the object exists.
     */
    private EnsureTipsLayout mLayout;

    public EnsureTipsDialog(Context context,String tips,String buttonHint) {
        super(context);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(tips);
        mLayout.setButtonText(buttonHint);
    }

    public EnsureTipsDialog(Context context,String tips,String buttonHint,String title){
        super(context);
        mLayout = new EnsureTipsLayout(context);
        mLayout.setTipsText(tips);
        mLayout.setTitle(title);
        mLayout.setButtonText(buttonHint);
    }

    /**
     * Only the confirm button gets this listener. Nothing in this class dismisses the dialog on
     * confirm, so the listener must call dismiss itself if that is wanted.
     */
    public void setEnsureListener(View.OnClickListener listener){
        mLayout.setClickListener(listener);

    }


    public void setCloseable(boolean enable){
        mLayout.setCloseable(enable);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayout);

        // Set here rather than in the constructor, so it replaces any close listener given to the
        // layout earlier.
        mLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The width is 560 design units converted by ScreenUtils, matching the panel width in the
        // layout, and the height follows the content.
        getWindow().setLayout(getPx(560), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Hides the status and navigation bars while the dialog is up, so showing it does not
        // bring the system bars back over an immersive screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private  int getPx(int px) {
        return ScreenUtils.getDesignPx(this.getContext(), px);
    }
}

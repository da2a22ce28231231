/*
 * Adds a full-screen toggle button to the video screen's media controller. setAnchorView reads the
 * current state from the hosting activity's "fullScreenInd" extra and labels the button to match.
 * Its click handler copies every extra into a new FullScreenVideoActivity intent, sets or removes
 * the flag, starts that screen and finishes the current one. The controller's context must be an
 * Activity, because setAnchorView casts it.
 */
package com.ralrivio.statuscatcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

//Media controller of the video screen in landscape, with a button that toggles full screen
public class FullScreenMediaController extends MediaController {
    public FullScreenMediaController(Context context) {
        super(context);
    }

    @Override
    public void setAnchorView(View view) {
        // The base setAnchorView clears the controller's children and adds its own control view,
        // so the button must be added after this call or it would be removed; this also makes it
        // the last child.
        super.setAnchorView(view);
        final Activity activity = (Activity) getContext();
        // Only the exact value "y" counts as full screen. A missing extra gives null, which
        // equals() on the literal handles without throwing.
        final boolean isFullScreen = "y".equals(activity.getIntent().getStringExtra("fullScreenInd"));

        Button fullScreen = new Button(getContext());
        fullScreen.setText(isFullScreen ? "Exit full screen" : "Full screen");
        addView(fullScreen, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reopen the screen on the same file, in or out of full screen
                Intent intent = new Intent(activity, FullScreenVideoActivity.class);
                // putExtras(Intent) carries every extra of the current screen, such as the file
                // path, so the new screen opens the same file.
                intent.putExtras(activity.getIntent());
                if (isFullScreen) {
                    intent.removeExtra("fullScreenInd");
                } else {
                    intent.putExtra("fullScreenInd", "y");
                }
                activity.startActivity(intent);
                // Finishing makes the new screen replace this one instead of stacking on top of
                // it.
                activity.finish();
            }
        });
    }
}

/*
 * Shows a SpokeProgressView from the progress_spokeview layout in a dialog with no title and a
 * transparent window background. show starts the view's animation after the dialog appears, and
 * dismiss stops it before the dialog closes.
 */
package com.jalveza.android.ui.view.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.jalveza.android.R;

public class SpokeProgressDialog extends Dialog
{
    private final SpokeProgressView mProgressView;

    public SpokeProgressDialog(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.progress_spokeview);
        // The layout's progress view must be a SpokeProgressView, or this cast throws
        // ClassCastException.
        mProgressView = (SpokeProgressView)findViewById(R.id.progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show()
    {
        super.show();

        mProgressView.show();
    }


    @Override
    public void dismiss()
    {
        mProgressView.dismiss();

        super.dismiss();
    }
}

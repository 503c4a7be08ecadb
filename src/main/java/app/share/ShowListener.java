/*
 * Starts the first link generation when the share dialog opens. Checking f113 fires
 * QrShareDialog's selection listener, which launches a LinkQrTask, while the container is made
 * visible.
 */
package app.share;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.chip.ChipGroup;
import com.evnoren.syna.R;

/**
 * When the dialog appears, shows the container and checks the f113 entry.
 */
public final class ShowListener implements DialogInterface.OnShowListener {
    public final FrameLayout container;
    public final ChipGroup chipGroup;

    public ShowListener(FrameLayout container, ChipGroup chipGroup) {
        this.container = container;
        this.chipGroup = chipGroup;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        container.setVisibility(View.VISIBLE);
        chipGroup.check(R.id.f113);
    }
}

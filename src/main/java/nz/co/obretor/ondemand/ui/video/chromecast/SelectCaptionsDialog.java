/*
 * Full-screen dialog that lists caption choices through an adapter supplied from outside, sliding
 * a card up on open and down before dismissing. setCaptionsAdapter has to be called before
 * onCreate, because onCreate hands whatever adapter is set at that moment to the list. Back
 * presses, cancellation and taps on the surrounding container all go to
 * dismissDialogWithAnimation. That method calls dismiss() only when its 400 ms slide-out ends or
 * is cancelled.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import nz.co.obretor.ondemand.tv.R;

public final class SelectCaptionsDialog extends Dialog {
    private CastCaptionsDialogAdapter captionsAdapter;
    private final String[] languages;

    public SelectCaptionsDialog(Context context, String[] languages) {
        super(context, R.style.TvnzCastControllerActivity);
        this.languages = languages;
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR needs API 26, so older devices get only the
     * stable-layout flag.
     */
    private final void showSystemUI() {
        if (Build.VERSION.SDK_INT >= 26) {
            Window window = getWindow();
            View decorView = window == null ? null : window.getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else {
            Window window = getWindow();
            View decorView = window == null ? null : window.getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    public final void dismissDialogWithAnimation() {
        // Slides the card 1000 px down over 400 ms; without the card view no animation runs and
        // dismiss is never reached.
        final View card = findViewById(R.id.dialogCastCaptions_card);

        if (card != null) {
            card.animate().translationY(1000f).setDuration(400L).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Pins the card off-screen before dismissing; the cancel path below does the
                    // same, so an interrupted slide still ends with a dismiss.
                    card.setTranslationY(1000f);
                    dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    card.setTranslationY(1000f);
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        }
    }

    public final CastCaptionsDialogAdapter getCaptionsAdapter() {
        return captionsAdapter;
    }

    @Override
    public void onBackPressed() {
        // Back press animates out instead of the default immediate dismiss.
        dismissDialogWithAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showSystemUI();


        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, or they return null.
        setContentView(R.layout.dialog_cast_captions);

        RecyclerView list = findViewById(R.id.dialogCastCaptions_list);

        View container = findViewById(R.id.dialogCastCaptions_container);
        if (container != null) {
            // Taps on the area around the card close the dialog with the slide-out.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialogWithAnimation();
                }
            });
        }

        if (list != null) {
            // The adapter is read only here, so an adapter set after onCreate never reaches the
            // list.
            list.setAdapter(captionsAdapter);
        }

        // Cancellation also ends through the slide-out rather than an abrupt close.
        setOnCancelListener(dialog -> dismissDialogWithAnimation());

        if (getWindow() != null) {
            // A transparent window background leaves only the card and its container visible.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        final View card = findViewById(R.id.dialogCastCaptions_card);

        if (card != null) {
            // Starts the card 1000 px below its place and slides it to 0 over 400 ms; end and
            // cancel both pin it at 0.
            card.setTranslationY(1000f);
            card.animate().translationY(0).setDuration(400L).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    card.setTranslationY(0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    card.setTranslationY(0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }


    /**
     * Must be called before the dialog is created for the list to show this adapter.
     */
    public final void setCaptionsAdapter(CastCaptionsDialogAdapter captionsAdapter) {
        this.captionsAdapter = captionsAdapter;
    }
}

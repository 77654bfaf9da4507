/*
 * Provides the shared behaviour of a content tile: subclasses bind a ContentLink and supply the
 * image view and selection border, while this base sets up the optional status ribbon and icon,
 * loads tile artwork through Picasso and shrinks the status indicators away. initViews must run
 * once the child views exist, since it looks them up by id. loadImage and its Picasso callback
 * share loadedUrl and lastLoadTime to skip rapid repeat loads of an image that is already showing.
 */
package nz.co.obretor.ondemand.support.widget.tiles;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.play.model.Badge;
import nz.co.obretor.ondemand.play.model.ContentLink;
import nz.co.obretor.ondemand.play.model.embedded.Image;
import nz.co.obretor.ondemand.tv.R;

import p2.BuildConfig;

import x4.AppForegroundState;

import z1.StringUtils;

/**
 * Base tile view that can be bound to a ContentLink.
 */
public abstract class BeltItemView extends FrameLayout {

    // Bindable properties
    public abstract void bind(ContentLink contentLink, List<Badge> badges);
    public abstract ImageView getImageView();
    public abstract ContentLink getBeltItem();

    // Status ribbon and icon indicators
    @Nullable
    public ImageView statusIcon;
    /**
     * Both indicators may be absent from a subclass layout, so every use checks them for null.
     */
    @Nullable
    public FrameLayout statusRibbon;

    /**
     * loadedUrl is set only when Picasso reports success; lastLoadTime is in epoch milliseconds
     * and stays 0 until the first load, which lets that first load through unthrottled.
     */
    public String loadedUrl = null;
    public long lastLoadTime = 0;

    public BeltItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void initViews(Context context) {
        statusRibbon = findViewById(R.id.beltitem_icon_statusribbon);
        statusIcon = findViewById(R.id.beltitem_icon_status);

        if (statusRibbon != null) {
            // The ribbon is made square at a fifth of the shared card width, so a 300 px card
            // gives a 60 by 60 ribbon.
            int ribbonWidth = (int) (AppForegroundState.cardWidth * 0.2f);
            statusRibbon.getLayoutParams().width = ribbonWidth;
            statusRibbon.getLayoutParams().height = ribbonWidth;
        }

        if(BuildConfig.isTv) {
            // Remove the corners if they're there
            if (getImageView() != null) {
                // Any exception from enabling outline clipping is swallowed, leaving the image
                // unclipped.
                try {
                    getImageView().setClipToOutline(true);
                } catch (Exception e) {
                    // Ignored, clipping is optional
                }
            }
        }
    }


    /**
     * Loads an image from a source URL.
     */
    public void loadImage(Image image) {
        // Clearing first keeps the previous image from showing while the new request loads or
        // falls back.
        getImageView().setImageDrawable(null);

        if (image == null || image.getSrc() == null) {
            // No image source, show the default background
            getImageView().setImageResource(R.drawable.hero_background);
            return;
        } else {
            String url = null;
            // The labelled block only computes url; both branches break out once it is set, so url
            // stays null only when no path was found.
            finna:
            {
                String imagePath = null;
                if (image != null) {
                    String src = image.getSrc();
                    if (src != null) {
                        imagePath = src;
                    }
                }

                if (imagePath != null) {
                    String imageApiParams;
                    // The size query is appended as is, so on TV a path gains "?width=400"; a path
                    // not starting with http is also prefixed with the fixed image host.
                    if(BuildConfig.isTv) {
                        // TV dimensions
                        imageApiParams = "?width=400";
                    } else {
                        // Mobile dimensions
                        imageApiParams = "?width=300&height=200";
                    }

                    // If this is a fully qualified URL
                    if (StringUtils.startsWith(imagePath.toLowerCase(), "http", 0, false, 4)) {
                        url = imagePath + imageApiParams;
                        break finna;
                    }
                    else {
                        // Otherwise prepend production URL
                        url = "https://images.example" + imagePath + imageApiParams;
                        break finna;
                    }
                }
            }

            if (url != null) {
                boolean throttled = false;

                // Loads within 500 ms of the last one are throttled
                synchronized (this) {
                    long fromTime = lastLoadTime;
                    long toTime = new Date().getTime();
                    // A load within 500 ms of the last recorded one is marked throttled and does
                    // not move lastLoadTime, so the window runs from the last unthrottled load;
                    // the lock keeps the timestamp read and write together.
                    if (fromTime > 0 && toTime - fromTime < 500) {
                        throttled = true;
                    } else {
                        lastLoadTime = toTime;
                    }
                }
                // Throttling only suppresses a repeat of the URL that last loaded successfully.
                // Example: A succeeds at t=1000; A again at 1300 is skipped, B at 1300 still
                // loads, and A at 1600 loads because 600 ms have passed.
                if (!throttled || !url.equals(loadedUrl)) {
                    final String requestUrl = url;
                    Callback loadCB = new Callback() {
                        @Override
                        public void onSuccess() {
                            BeltItemView.this.loadedUrl = requestUrl;
                        }
    
                        @Override
                        public void onError(Exception e) {
                            // On failure the default background replaces the image, and loadedUrl
                            // keeps its previous value.
                            BeltItemView.this.getImageView().setImageResource(R.drawable.hero_background);
                        }
                    };
                    // noPlaceholder leaves the view empty, as cleared above, until the request
                    // finishes.
                    Picasso.get().load(url).noPlaceholder().into(getImageView(), loadCB);
                }
            }
        }
    }

    /**
     * The focus and selection hooks do nothing here; subclasses override them as needed.
     */
    public void onFocusGained() {}

    public void onFocusLost() {}

    public void setBorderSelected(boolean selected) {}


    @Nullable
    public abstract View getSelectionBorderView();

    /**
     * Kept so it can be called by name, e.g. from a property animator.
     */
    @Keep
    public void setLayoutWidth(int width) {
        // @Keep stops the method being removed or renamed when the app is shrunk, so a lookup by
        // name still finds it. A missing params object or an unchanged width skips the layout
        // request.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.width != width) {
            params.width = width;
            requestLayout();
        }
    }

    /**
     * Hide with optional animation
     * @param withAnim animate the hide action
     */
    public void hideWithAnimation(boolean withAnim) {
        if(statusRibbon != null && statusIcon != null) {
            if(withAnim && statusRibbon.getVisibility() == VISIBLE) {
                // Animated shrink

                // Scale the duration by the ribbon's current scale
                float ribbonXScale = statusRibbon.getScaleX();
                // The duration scales with the current size, so a full-size ribbon takes 500 ms
                // and one already at half scale takes 250 ms.
                int ribbonAnimTimeMs = (int) (500f * (ribbonXScale));

                // Pivot 44dp from the left, on the top edge
                int ribbonPivotX = (int) (OnDemandApp.Companion.getDensity() * 44f);

                // At a density of 2 the 44 dp pivot is 88 px; a Y pivot of 0 keeps the top edge
                // fixed while the ribbon shrinks.
                statusRibbon.setPivotX(ribbonPivotX);
                statusRibbon.setPivotY(0);
                AnimatorSet ribbonAnimSet = new AnimatorSet();
                ribbonAnimSet.playTogether(
                        ObjectAnimator.ofFloat(statusRibbon, "scaleX", 0f),
                        ObjectAnimator.ofFloat(statusRibbon, "scaleY", 0f)
                );
                ribbonAnimSet.setDuration(ribbonAnimTimeMs);

                if(statusIcon.getVisibility() == VISIBLE) {
                    float chipXScale = statusIcon.getScaleX();
                    int chipAnimTimeMs = (int) (500f * (chipXScale));

                    // Pivot at (30dp, 16dp) from the top left corner
                    int paddingX = (int) (OnDemandApp.Companion.getDensity() * 30);
                    int paddingY = (int) (OnDemandApp.Companion.getDensity() * 16);
                    statusIcon.setPivotX(paddingX);
                    statusIcon.setPivotY(paddingY);
                    AnimatorSet chipAnimSet = new AnimatorSet();
                    chipAnimSet.playTogether(
                            ObjectAnimator.ofFloat(statusIcon, "scaleX", 0f),
                            ObjectAnimator.ofFloat(statusIcon, "scaleY", 0f)
                    );
                    chipAnimSet.setDuration(chipAnimTimeMs);

                    // Animate me!
                    chipAnimSet.start();

                    // Wait for the chip to animate
                    ribbonAnimSet.setStartDelay(chipAnimTimeMs);
                }

                ribbonAnimSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The fields are public and non-final, so they are checked again before
                        // both views are hidden when the ribbon animation ends.
                        if (statusRibbon != null && statusIcon != null) {
                            statusRibbon.setVisibility(INVISIBLE);
                            statusIcon.setVisibility(INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Nothing
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        // Nothing
                    }
                });

                // Animate me!
                ribbonAnimSet.start();
            } else {
                // If there is no animation, set invisible.
                if(statusRibbon != null && statusIcon != null) {
                    // Without animation, or when the ribbon is not visible, both views are hidden
                    // at once.
                    statusRibbon.setVisibility(INVISIBLE);
                    statusIcon.setVisibility(INVISIBLE);
                }
            }
        }
    }
}

/*
 * Compound button that shows either a favourite toggle or a watch action for a show or video; a
 * styled attribute read at inflation chooses which. The setupButton overloads build a ButtonAction
 * from the media item and hand it to setButtonAction, which sets the label, visibility and icon
 * and registers the view on the default EventBus. A favourite click runs a shrink-then-bounce
 * animation, flips the favourite through PreferencesHelper and sets awaitingUpdate. The next
 * DataRefreshEvent clears that flag and posts HideControlsRunnable to the main thread. A watch
 * click posts a PlayRequest instead.
 */
package nz.co.obretor.ondemand.support.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import nz.co.obretor.ondemand.OnDemandApp;
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;
import nz.co.obretor.ondemand.play.model.embedded.Show;
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.HeroTile;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;
import nz.co.obretor.ondemand.play.service.PreferencesHelper;
import nz.co.obretor.ondemand.tv.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.DataRefreshEvent;
import events.PlayRequest;

import widgets.ButtonTextAnimatorListener;
import widgets.HideControlsRunnable;

/**
 * Composite button class that animates its icon and label when a favourite action is triggered.
 */
public final class AnimatedButton extends LinearLayout implements View.OnClickListener {

	public AppCompatTextView label;
	public ImageView icon;

	/**
	 * 0 is default, 1 secondary and 2 primary; values below 2 show favourite icons and 2 shows the
	 * play icon.
	 */
	public int style = STYLE_DEFAULT;
	public String mediaItemId;
	/**
	 * A null action hides the button; otherwise its type decides what a click does.
	 */
	public ButtonAction action;
	/**
	 * The running click animation, cancelled when another click arrives before it finishes.
	 */
	public AnimatorSet animator;

	/**
	 * Set on a favourite click and cleared by the next DataRefreshEvent, so only a refresh that
	 * follows this button's own change posts HideControlsRunnable.
	 */
	public boolean awaitingUpdate;

	public AnimatedButton(Context context) {
		super(context);
		initView(null, 0);
	}

	public AnimatedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs, 0);
	}

	public AnimatedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs, defStyle);
	}

	public final void initView(AttributeSet attrs, int defStyle) {
		// Inflates the layout into this view, so label and icon can only be looked up after this
		// call.
		inflate(getContext(), R.layout.animated_button, this);
		label = findViewById(R.id.animated_button_text);
		icon = findViewById(R.id.animated_button_image);

		int paddingInt = (int)getResources().getDimension(R.dimen.padding);
		setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		setFocusable(true);
		int minHeightInt = (int)getResources().getDimension(R.dimen.padding_quad_extra);
		setMinimumHeight(minHeightInt);

		TypedArray attributes = getContext().obtainStyledAttributes(
				attrs, nz.co.obretor.ondemand.R.styleable.AnimatedButton, defStyle, 0);

		// Get the layout style
		style = attributes.getInt(0, 0);

		// The TypedArray must be recycled after reading; style has already been copied out of it.
		attributes.recycle();

		this.setOnClickListener(this);

		// On first setup animator is still null, so the background and starting icon for the style
		// are applied.
		if (animator == null) {
			// Style 1 gets the secondary look and 0 or any negative value gets the dark look; 2
			// gets the primary play look, and values above 2 get neither a background nor an icon
			// here.
			if (style < 2) {
				if (style == STYLE_SECONDARY) {
					setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_secondary));
					label.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.btn_secondary));
					icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_favourite_add));
				} else {
					setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_dark));
					icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_plus));
				}
			} else {
				if (style == STYLE_PRIMARY) {
					setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_primary));
					icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_recon));
				}
			}
		}
	}

	public final void updateIcon() {
		// Primary buttons keep the play icon that initView set.
		if (style < 2) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageDrawable(ContextCompat.getDrawable(getContext(), getDrawableRes()));
		}
	}

	private int getDrawableRes() {
		MediaDataService dataService = MediaDataService.Companion.getShared();
		// The stored item is cast to Show; a null result falls through to the add icons.
		Show show = (Show)dataService.getMediaItem(mediaItemId);

		if (show != null && show.isFavourite()) {
			return R.drawable.ic_favourite_remove;
		} else if (style == STYLE_SECONDARY) {
			return R.drawable.ic_favourite_add;
		} else {
			return R.drawable.ic_plus;
		}
	}

	@Override
	public void onClick(View v) {
		if (this.action != null) {
			boolean isFavouriteButton = Objects.equals(this.action.type, ButtonAction.ADD_FAVOURITE)
					|| Objects.equals(this.action.type, ButtonAction.REMOVE_FAVOURITE);

			//Animate if it's a favourite button
			if (isFavouriteButton) {
				//Find the item for this button
				MediaDataService dataService = MediaDataService.Companion.getShared();
				Show show = (Show)dataService.getMediaItem(mediaItemId);

				if (show != null) {
					// The in-progress label reads removing when the show is already a favourite
					// and adding otherwise.
					boolean isFavourite = show.getPreferences().isFavourite();
					int label;

					if (isFavourite) {
						label = R.string.action_removing;
					} else {
						label = R.string.action_adding;
					}

					//Cancel the previous animator if there is one
					if (animator != null) {
						animator.cancel();
					}

					// Captured before the label changes, so ButtonTextAnimatorListener receives
					// the text shown before this click.
					String origLabel = this.label.getText().toString();
					// Duration grows with the icon's current scale: a full-size icon gives 250 +
					// 250 * 1 = 500 ms per phase, and a click mid-animation at scale 0.4 gives 350
					// ms.
					int duration = (int) (250 + (250 * icon.getScaleX()));

					//Set the pivot point to the center of the image.
					icon.setPivotX(icon.getWidth() / 2f);
					icon.setPivotY(icon.getHeight() / 2f);
					AnimatorSet fadeOutAnimator = new AnimatorSet();
					fadeOutAnimator.playTogether(
							ObjectAnimator.ofFloat(icon, "scaleX", 0),
							ObjectAnimator.ofFloat(icon, "scaleY", 0),
							ObjectAnimator.ofFloat(this.label, "alpha", 0)
					);

					if (label != 0) {
						this.label.setText(label);
					}

					ObjectAnimator animatorX = ObjectAnimator.ofFloat(icon, "scaleX", 1);
					// A tension of 3 lets the icon grow past full size before it settles, which
					// produces the bounce.
					animatorX.setInterpolator(new OvershootInterpolator(3f));
					ObjectAnimator animatorY = ObjectAnimator.ofFloat(icon, "scaleY", 1);
					animatorY.setInterpolator(new OvershootInterpolator(3f));
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(this.label, "alpha", 1);
					AnimatorSet bounceAnimator = new AnimatorSet();

					bounceAnimator.playTogether(
							animatorX,
							animatorY,
							animator1
					);

					bounceAnimator.addListener(new ButtonTextAnimatorListener(this, origLabel));
					animator = new AnimatorSet();
					animator.setDuration(duration);
					// The fade-out finishes before the bounce starts; the duration set on the
					// outer set applies to each child animation.
					animator.play(fadeOutAnimator).before(bounceAnimator);
					animator.start();

					//Send the service the action
					awaitingUpdate = true;
					// Requests the opposite of the favourite state read above.
					PreferencesHelper.Companion.setFavourite(show, !isFavourite);
				}
			} else if (Objects.equals(this.action.type, ButtonAction.WATCH)) {
				OnDemandApp.postEvent(new PlayRequest(this.action.link, false, true, false, null));
			}
		}
	}

	private void setButtonAction(ButtonAction buttonAction) {
		this.action = buttonAction;

		// A null action hides the button and stops it from receiving events.
		if (buttonAction == null) {
			setVisibility(View.GONE);
			EventBus.getDefault().unregister(this);
		} else {
			//Adjust the label text if required.
			boolean isWatchButton = this.action.type.equals(ButtonAction.WATCH);
			if (isWatchButton) {
				// A watch label of 12 or more characters is replaced with a fixed shorter label,
				// so "Watch from the start" (20 characters) shows "Watch now".
				if (this.action.text.length() < 12) {
					this.label.setText(this.action.text);
				} else {
					//Manually set the label when the length is too long.
					this.label.setText("Watch now");
				}
			} else {
				this.label.setText(this.action.text);
			}

			setVisibility(VISIBLE);

			// Only the favourite styles change their icon to match the current favourite state.
			if (style == 0 || style == 1) {
				updateIcon();
			}

			EventBus eventBus = EventBus.getDefault();
			// Guarded because EventBus throws if the same subscriber registers twice.
			if (!eventBus.isRegistered(this)) {
				eventBus.register(this);
			}
		}
	}

	/**
	 * Adjusts the icon margin depending on the width of the button.
	 * @param changed Whether or not the dimension has changed.
	 * @param l The left side of the layout.
	 * @param t The top of the layout.
	 * @param r The right side of the layout.
	 * @param b The bottom of the layout.
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		//Find the width of the button itself. If it's larger than 140dp set the icon to 8dp from the left.
		if (style < 2) {
			int width = r - l;
			// Above 140 dp the icon gets an 8 dp left margin, so at density 2 a 300 px button
			// passes the 280 px limit and gets a 16 px margin.
			if (width > (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics()))) {
				((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).leftMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
			}
		}
		// The margin is changed before the children are laid out, so this layout pass already uses
		// it.
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus eventBus = EventBus.getDefault();
		// Registers again after reattachment only when an action is set, matching what
		// setButtonAction does.
		if (action != null && !eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		EventBus eventBus = EventBus.getDefault();
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Chooses the overload from the tile's media item type; a null item or any other type hides
	 * the button.
	 */
	public void setupButton(HeroTile tile) {
		BaseMediaItem baseMediaItem = tile.getMediaItem();
		if (baseMediaItem != null) {
			tile.getWatchAction();
			if (baseMediaItem instanceof Show) {
				setupButton((Show)baseMediaItem);
			} else if (baseMediaItem instanceof ShowVideo) {
				setupButton((ShowVideo)baseMediaItem);
			} else {
				setButtonAction(null);
			}
		} else {
			setButtonAction(null);
		}
	}

	@SuppressWarnings("SuspiciousMethodCalls")
	public void setupButton(Show show) {
		mediaItemId = show.getId();
		ButtonAction newAction = new ButtonAction();

		// The primary style becomes a watch button when the show has a watch video and is hidden
		// otherwise; the other styles become a favourite toggle whose type follows the show's
		// current favourite state.
		if (style == 2) {
			if (show.getWatchActionVideo() != null) {
				newAction.link = show.getWatchActionVideo().getPage().getLink();
				newAction.text = show.getWatchAction().getActionLabel();
				newAction.type = ButtonAction.WATCH;
			} else {
				newAction = null;
			}
		} else {
			newAction.link = show.getPreferencesHref();
			newAction.text = getResources().getString(R.string.favourite);

			String str;
			if (show.getPreferences().isFavourite()) {
				str = ButtonAction.REMOVE_FAVOURITE;
			} else {
				str = ButtonAction.ADD_FAVOURITE;
			}

			newAction.type = str;
		}

		setButtonAction(newAction);
	}

	@SuppressWarnings("SuspiciousMethodCalls")
	public void setupButton(ShowVideo video) {
		Show show = video.getShow();
		ButtonAction buttonAction = new ButtonAction();
		mediaItemId = show.getId();

		if (style == 2) {
			// A video that is not yet published at the app's current time gets no watch button.
			if (video.isPublished(OnDemandApp.instance.getCurrentTime())) {
				buttonAction.link = video.getPage().getLink();
				if (video.isLive()) {
					buttonAction.text = "WATCH LIVE";
				} else {
					buttonAction.text = "WATCH NOW";
				}

				buttonAction.type = ButtonAction.WATCH;
			} else {
				buttonAction = null;
			}
		} else {
			// A video without preferences hides the favourite button; the favourite state itself
			// is read from the parent show.
			if (video.getPreferences() != null) {
				String str;
				buttonAction.link = show.getPreferencesHref();
				buttonAction.text = getResources().getString(R.string.favourite);

				if (show.getPreferences().isFavourite()) {
					str = ButtonAction.REMOVE_FAVOURITE;
				} else {
					str = ButtonAction.ADD_FAVOURITE;
				}

				buttonAction.type = str;
			} else {
				buttonAction = null;
			}
		}

		setButtonAction(buttonAction);
	}

	@Subscribe
	public void onEvent(DataRefreshEvent event) {
		// Ignores refreshes that were not preceded by this button's own favourite click.
		if (awaitingUpdate) {
			awaitingUpdate = false;
			// Posted to the main looper because EventBus may deliver the event on the thread that
			// posted it.
			new Handler(Looper.getMainLooper()).post(new HideControlsRunnable(this));
		}
	}

	public static final int STYLE_DEFAULT = 0;
	private static final int STYLE_SECONDARY = 1;
	private static final int STYLE_PRIMARY = 2;

}

package nz.co.obretor.ondemand.base;

import android.app.Activity;

import com.welveza.core4.mvp.MvpPresenter;
import com.welveza.core4.mvp.MvpView;
import com.bluelinelabs.conductor.Router;

public interface BaseTVView<ViewState, Presenter extends MvpPresenter<?>> extends MvpView<Presenter> {

    Router getRouter2();

    void onRefresh();

    void onRetry();

    void showMessage(String title);

    void showDialog(
            String key,
            CharSequence title,
            String positive,
            String negative,
            String neutral,
            boolean allowStacking
    );

    Activity getActivity();

    void setPlaybackPosition(long milliseconds, boolean isAutoPlay);

    // Default-argument helpers; the mask bits mark arguments that fall back to "".
    final static class Defaults {
        public static void showDialog(
                BaseTVView $self,
                String key,
                CharSequence title,
                String positiveButton,
                String neutralButton,
                String negativeButton,
                int maskBitmap
        ) {
            // Always true here. A caller that needs false calls showDialog directly.
            boolean allowStacking = true;
            // Bit 0 blanks key, bit 1 title, bit 2 positiveButton and bit 3 neutralButton.
            // negativeButton has no bit and always passes through. For example, mask 5 (binary
            // 101) blanks key and positiveButton.
            if ((maskBitmap & (1 << 0)) != 0) {
                key = "";
            }
            if ((maskBitmap & (1 << 1)) != 0) {
                title = "";
            }
            if ((maskBitmap & (1 << 2)) != 0) {
                positiveButton = "";
            }
            if ((maskBitmap & (1 << 3)) != 0) {
                neutralButton = "";
            }

            $self.showDialog(key, title, positiveButton, neutralButton, negativeButton, allowStacking);

        }

        /**
         * The position defaults to 0 ms.
         */
        public static void setPlaybackPosition(BaseTVView $self, boolean isAutoPlay) {
            $self.setPlaybackPosition(0L, isAutoPlay);
        }
    }

}

package nz.co.obretor.ondemand.base;

import android.app.Activity;

import com.welveza.core4.mvp.MvpPresenter;
import com.welveza.core4.mvp.MvpView;
import com.bluelinelabs.conductor.Router;

public interface BaseTVView<ViewState, Presenter extends MvpPresenter<?>> extends MvpView<Presenter> {

    Router getAttachedRouter();

    void onInvalidProfile();

    void onInvalidAccount();

    void showMessage(String tag);

    void showDialog(
            String title,
            CharSequence body,
            String actionPrimary,
            String actionSecondary,
            String tag,
            boolean cancelable
    );

    Activity getActivity();

    void setLoaderVisible(long delayMillis, boolean visible);

    // Default-argument helpers; the mask bits mark arguments that fall back to "".
    final static class Defaults {
        public static void showDialog(
                BaseTVView $self,
                String title,
                CharSequence body,
                String actionPrimary,
                String actionSecondary,
                String tag,
                int maskBitmap
        ) {
            // Always true here. A caller that needs false calls showDialog directly.
            boolean cancelable = true;
            // Bit 0 blanks title, bit 1 body, bit 2 actionPrimary and bit 3 actionSecondary.
            // tag has no bit and always passes through. For example, mask 5 (binary
            // 101) blanks title and actionPrimary.
            if ((maskBitmap & (1 << 0)) != 0) {
                title = "";
            }
            if ((maskBitmap & (1 << 1)) != 0) {
                body = "";
            }
            if ((maskBitmap & (1 << 2)) != 0) {
                actionPrimary = "";
            }
            if ((maskBitmap & (1 << 3)) != 0) {
                actionSecondary = "";
            }

            $self.showDialog(title, body, actionPrimary, actionSecondary, tag, cancelable);

        }

        /**
         * The delay defaults to 0 ms.
         */
        public static void setLoaderVisible(BaseTVView $self, boolean visible) {
            $self.setLoaderVisible(0L, visible);
        }
    }

}

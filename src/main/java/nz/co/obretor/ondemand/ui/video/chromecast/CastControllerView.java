/*
 * View contract for the cast controller, paired with CastControllerPresenter.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import com.welveza.core4.mvp.MvpPresenter;

import com.welveza.core4.mvp.MvpView;

public interface CastControllerView extends MvpView<CastControllerPresenter> {
    MvpPresenter getPresenter();
}

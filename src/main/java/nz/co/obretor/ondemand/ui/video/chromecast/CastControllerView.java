package nz.co.obretor.ondemand.ui.video.chromecast;

import com.welveza.core4.mvp.MvpPresenter;

import z4.MvpViewBase;

public interface CastControllerView extends MvpViewBase<CastControllerPresenter> {
    /**
     * The presenter is exposed through the generic MvpPresenter type.
     */
    MvpPresenter getPresenter();
}

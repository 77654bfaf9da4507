/*
 * Contract for the interactive ad screen: exposes its presenter and a close() that the presenter
 * calls.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import com.welveza.core4.mvp.MvpPresenter;

import mvp.MvpViewBase;

public interface InteractiveAdView extends MvpViewBase<InteractiveAdPresenter> {

    MvpPresenter getPresenter();

    void close();

}

/*
 * Presenter tied to one Page that is given at construction. Both analytics getters ask that page
 * for its lists on each call and keep nothing themselves.
 */
package animation;

import com.orhanobut.logger.Logger;

import java.util.List;

import nz.co.obretor.ondemand.common.model.AnalyticsBundle;
import nz.co.obretor.ondemand.common.model.page.Page;
import nz.co.obretor.ondemand.common.ui.presenters.RootPresenter;

public final class PagePresenter extends RootPresenter {
  /**
   * Set once by the constructor. If it is null, both analytics getters throw NullPointerException.
   */
  public final Page page;

  public PagePresenter(Page page) {
    this.page = page;
  }

  @Override
  public final List<AnalyticsBundle> getAnalytics() {
    return page.getAnalytics();
  }

  @Override
  public final List<AnalyticsBundle> getAnalyticsV2() {
    return page.getAnalyticsV2();
  }

  @Override
  public final void reload() {
    //TODO: reload
    Logger.e("TODO: reload");
  }
}

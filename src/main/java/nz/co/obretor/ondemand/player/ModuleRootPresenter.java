/*
 * Wraps one page module as a RootPresenter: both analytics lists are read from the module on each
 * call, with nothing cached here, and reload has no effect.
 */
package nz.co.obretor.ondemand.player;

import java.util.List;

import nz.co.obretor.ondemand.common.model.AnalyticsBundle;
import nz.co.obretor.ondemand.common.ui.presenters.RootPresenter;

/**
 * Adapts a page Module to RootPresenter by delegating both analytics lists to it. reload does
 * nothing.
 */
public final class ModuleRootPresenter extends RootPresenter {
    public final nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module module;

    @Override
    public final void reload() {
    }

    /**
     * The module is kept as given; a null module would fail only at the first analytics call.
     */
    public ModuleRootPresenter(nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module module) {
        super();
        this.module = module;
    }

    @Override
    public final List<AnalyticsBundle> getAnalytics() {
        return this.module.getAnalytics();
    }

    @Override
    public final List<AnalyticsBundle> getAnalyticsV2() {
        return this.module.getAnalyticsV2();
    }

}

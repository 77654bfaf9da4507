/*
 * A RecyclerView adapter that shows a belt's content links as tiles and pages more links in from
 * the API as the user nears the end. The constructor picks an episode presenter or a content
 * presenter from belt.isEpisode, then setItems copies the belt's links or, if there are none,
 * calls loadPage. onBindViewHolder calls loadPage when two or fewer loaded items remain. loadPage
 * fetches a show video list or a module page, and the matching observer appends links to, or on
 * refresh replaces them in, both the belt and items. The observer then stores the next page link,
 * posts a BeltUpdatedEvent and clears loading. The loading flag is shared by loadPage and both
 * observers, so a new fetch starts only after the previous one has finished or failed.
 */
package nz.co.obretor.ondemand.support.widget.adapters;

import a0.d0_2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClientProvider;

import episodes.EpisodeBeltPresenter;
import episodes.EpisodeBeltViewFactory;
import episodes.EpisodeViewHolder;

import events.BeltUpdatedEvent;

import j6.d_2;

import java.util.ArrayList;
import java.util.List;

import listeners.ItemsListener;

import nz.co.obretor.ondemand.model.Belt;
import nz.co.obretor.ondemand.play.model.ContentLink;
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;
import nz.co.obretor.ondemand.play.model.embedded.Channel;
import nz.co.obretor.ondemand.play.model.embedded.Programme;
import nz.co.obretor.ondemand.play.model.embedded.Show;
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo;
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoCollection;
import nz.co.obretor.ondemand.play.ui.base.presenters.TileViewHolder;
import nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt.ContentBeltPresenter;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.$$Anko$Factories$CustomViews;
import org.jetbrains.anko.$$Anko$Factories$CustomViews$VERTICAL_LAYOUT_FACTORY$1;
import org.jetbrains.anko.Orientation;

import p1.l_2;

import state.AppForegroundState;

import tiles.CircularTileViewFactory;
import tiles.ContentTileViewHolder;
import tiles.TileViewFactory;

public class BeltAdapter extends RecyclerView.Adapter implements ItemsListener {

    /**
     * Only the ordinal is returned as the view type, and onCreateViewHolder ignores it, so the
     * tile layout depends on the belt and not on the item.
     */
    public enum ViewType {
        NOT_LOADED, SHOW, VIDEO, PAGE, ADVERT,  EPG_VIDEO
    }

    public final Context context;
    public Belt belt;
    public ContentBeltPresenter presenter;
    public EpisodeBeltPresenter episodePresenter;
    public static final int DEFAULT_ERROR_CODE = 0;
    /**
     * Set by loadPage and by ModulePageObserver's constructor. It is cleared on success, on an
     * unchanged refresh and on error.
     */
    public boolean loading = false;
    /**
     * The adapter's own copy of the displayed links. Appends go to both this list and the belt so
     * the two stay in step.
     */
    public List<ContentLink> items = new ArrayList<>();

    public BeltAdapter(final Context context, Belt belt) {
        this.context = context;
        // Exactly one presenter is created and the other stays null. An episode belt's module must
        // be a ShowVideoCollection, or the cast fails.
        if (belt.isEpisode) {
            episodePresenter = new EpisodeBeltPresenter((ShowVideoCollection) belt.module, new ShowVideoList(), belt.parentPresenter);
        } else {
            presenter = new ContentBeltPresenter(belt.module, belt.parentPresenter);
        }

        this.belt = belt;
        this.loading = false;
        setItems(belt.getItems());
    }

    /**
     * The list is cleared and refilled rather than replaced, so items stays the same instance.
     * Null or empty input calls a non-refresh loadPage, which does nothing when belt.nextPage is
     * null.
     */
    public void setItems(final List<ContentLink> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(filterItems(items));
        } else {
            loadPage(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the list as given. Only setItems applies it; links appended by the observers bypass
     * it.
     */
    public List<ContentLink> filterItems(final List<ContentLink> items) {
        return items;
    }

    @Override
    public int getItemViewType(final int position) {
        ContentLink link = items.get(position);

        ViewType viewType;

        // First check if this item as an advert
        if ("Ad".equals(link.getType())) {
            viewType = ViewType.ADVERT;
        } else {
            // Next realise the embedded item so we can check its content type.
            BaseMediaItem item = link.realize();
            // Shows and channels share SHOW. Programme is tested before ShowVideo, so an item that
            // is both gets EPG_VIDEO, and anything else realize returns, including null, becomes
            // NOT_LOADED.
            if (item instanceof Show || item instanceof Channel) {
                viewType = ViewType.SHOW;
            } else {
                if (item instanceof Programme) {
                    viewType = ViewType.EPG_VIDEO;
                } else if (item instanceof ShowVideo) {
                    viewType = ViewType.VIDEO;
                } else {
                    viewType = ViewType.NOT_LOADED;
                }
            }
        }
        return viewType.ordinal();
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so an item's id changes when items before it are cleared or refilled.
        return position;
    }

    @Override
    public int getItemCount() {

        return (items == null ? 0 : items.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createTileViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Every holder made by onCreateViewHolder comes from createTileViewHolder, so this cast
        // holds.
        onBindViewHolder((TileViewHolder) holder, position);
    }

    public void onBindViewHolder(@NonNull final TileViewHolder holder, final int position) {
        holder.bind(items.get(position), position, belt.module.getSuppressedBadges(), true, false, belt.module);
        // The count comes from the belt: with 10 loaded items, binding position 8 gives 10 - 8 = 2
        // and requests the next page, while position 7 gives 3 and does not.
        if (belt.getLoadedItemsCount() - position <= 2 && belt.nextPage != null && !loading) {
            loadPage(false);
        }
    }

    @NonNull
    public TileViewHolder createTileViewHolder(@NonNull final ViewGroup parent) {
        j6.b_2<ViewGroup> ui = new j6.b_2<>(context, parent, false);
        // Episode belts build an Anko layout with EpisodeBeltViewFactory.viewId, which is later
        // cast to LinearLayout for EpisodeViewHolder.
        if (belt.isEpisode) {
            new EpisodeBeltViewFactory();
            l_2<Context, d_2> factory = $$Anko$Factories$CustomViews.a;
            k6.a_2 internals = k6.a_2.a;
            Context viewContext = internals.d(internals.b(ui), 0);
            View view = (View) (($$Anko$Factories$CustomViews$VERTICAL_LAYOUT_FACTORY$1) factory).invoke(viewContext);
            d_2 layout = (d_2) view;
            layout.setId(EpisodeBeltViewFactory.viewId);
            // Both orientation checks apply the same AppForegroundState width and height, so the
            // result is the same whichever one passes.
            if (k6.a_2.c(ui.c, null, null, null, Orientation.LANDSCAPE, null, null, null, null, null, null, null)) {
                layout.setLayoutParams(new LinearLayout.LayoutParams(AppForegroundState.layoutWidth, AppForegroundState.layoutHeight));
            }
            if (k6.a_2.c(ui.c, null, null, null, Orientation.PORTRAIT, null, null, null, null, null, null, null)) {
                layout.setLayoutParams(new LinearLayout.LayoutParams(AppForegroundState.layoutWidth, AppForegroundState.layoutHeight));
            }
            internals.a(ui, view);
            return new EpisodeViewHolder((LinearLayout) view, episodePresenter);
        } else if (belt.isEpg) {
            View view = new CircularTileViewFactory().createView(ui);
            return new ContentTileViewHolder(view, presenter);
        } else if (belt.module.hasCircularTiles()) {
            View view = new CircularTileViewFactory().createView(ui);
            return new ContentTileViewHolder(view, presenter);
        }
        View view = new TileViewFactory().createView(ui);
        return new ContentTileViewHolder(view, presenter);
    }

    /**
     * A refresh runs even when nextPage is null, while a paging call needs nextPage. synchronized
     * makes the check and set of loading atomic across callers of loadPage.
     */
    public synchronized void loadPage(final boolean isRefresh) {
        if (loading || (!isRefresh && belt.nextPage == null)) {
            return;
        }

        loading = true;

        // A refresh uses the module id as the request key, and paging uses the link stored from
        // the previous response.
        String page = isRefresh ? belt.module.getId() : belt.nextPage;
        if (belt.isEpisode) {
            // The result is observed on the scheduler from b0.a_2.b() and handled by the observer
            // that matches the belt kind.
            ApiClientProvider.getInstance().getShowVideoList(page)
                    .observeOn(b0.a_2.b())
                    .subscribe(new ShowVideoListObserver(isRefresh));
        } else {
            ApiClientProvider.getInstance().getModule(page)
                    .observeOn(b0.a_2.b())
                    .subscribe(new ModulePageObserver(isRefresh));
        }
    }

    public class ModulePageObserver implements d0_2 {

        public boolean refresh;

        public ModulePageObserver(final boolean isRefresh) {
            super();
            // Setting loading here means a fetch created outside loadPage still blocks other
            // loads.
            loading = true;
            this.refresh = isRefresh;
        }

        @Override
        public void onSubscribe(final c0.b_2 d) {
            // Nothing required to do there.
        }

        @Override
        public void onSuccess(final Object result) {
            Module module = (Module) result;
            if (refresh) {
                // If this is a refresh we need to see if we have any changes to process
                if (belt == null || module == null || module.equals(belt.module)) {
                    // An equal module means nothing changed, so the adapter is not notified, no
                    // event is posted and nextPage is kept.
                    loading = false;
                    return;
                }
                // Set the items as this is a refresh i.e., most likely just updated the view.
                belt.updateModule(module);
                // setItems clears and refills items from the updated belt, and nextPage is then
                // taken from the new module below.
                setItems(belt.getItems());
            } else {
                // Otherwise we just add the items to the adapter, assuming there are items in it.
                for (ContentLink item : module.getItems()) {
                    // Adding to both the belt and items keeps belt.getLoadedItemsCount, used in
                    // onBindViewHolder, in step with what is shown.
                    belt.addBeltItem(item);
                    items.add(item);
                }
            }

            notifyDataSetChanged();

            // Send message that the content has been updated
            EventBus.b().g(new BeltUpdatedEvent());

            // A null next page stops further paging calls, though a refresh can still run.
            belt.nextPage = module.getNextPage();
            loading = false;
        }

        @Override
        public void onError(final Throwable e) {
            e.getLocalizedMessage();
            // Only loading is reset and nextPage is kept, so binding near the end again requests
            // the same page.
            loading = false;
        }
    }

    public class ShowVideoListObserver implements d0_2 {

        public boolean refresh;

        public ShowVideoListObserver(final boolean isRefresh) {
            super();
            this.refresh = isRefresh;
            // When created from loadPage, loading is already true, so this returns and leaves it set.
            if (loading) {
                return;
            }

            loading = true;
        }

        @Override
        public void onSubscribe(final c0.b_2 d) {
            // Nothing required to do there.
        }

        @Override
        public void onSuccess(final Object result) {
            ShowVideoList page = (ShowVideoList) result;
            if (refresh) {
                // A refresh fetches the first page again, so it replaces the loaded items.
                belt.getItems().clear();
                items.clear();
            }
            for (ContentLink item : page.getContent()) {
                BaseMediaItem embeddedItem = item.realize();

                // Only ShowVideo items are checked for expiry, and other kinds are always added. A
                // page of 20 with 3 expired videos adds 17 links.
                if (embeddedItem instanceof ShowVideo) {
                    ShowVideo video = (ShowVideo) embeddedItem;
                    // skip if the video is expired
                    if (video.isExpired()) {
                        continue;
                    }
                }

                belt.addBeltItem(item);
                items.add(item);
            }

            notifyDataSetChanged();

            // Send message that the content has been updated
            EventBus.b().g(new BeltUpdatedEvent());
            // The next page link comes from the fetched page even when every video on it was
            // skipped.
            belt.nextPage = page.getNextPage();
            loading = false;
        }

        @Override
        public void onError(final Throwable e) {
            e.getLocalizedMessage();
            // nextPage is unchanged, so a later bind near the end retries the same page.
            loading = false;
        }
    }
}

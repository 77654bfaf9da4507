/*
 * Runs event-table queries off the caller's thread and reports each result through a callback. A
 * successful initDatabase call must come first: every query method checks databaseInstance and
 * otherwise returns without running or calling back. Each query starts a new QueryThread, which
 * posts its Runnable to its own looper once prepared, so both the EventDAOImpl call and the
 * listener run on that new thread. Results reach the listener as a plain Object whose type depends
 * on the query.
 */
package com.npaw.youbora.lib6.persistence;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.persistence.dao.EventDAOImpl;
import com.npaw.youbora.lib6.persistence.entity.Event;
import com.npaw.youbora.lib6.persistence.helper.EventDbHelper;

import java.util.ArrayList;
import java.util.List;

public class EventDataSource {

    private Context context;
    /**
     * Set only by initDatabase; the query methods use it as a readiness check and reach the data
     * through EventDAOImpl.getInstance().
     */
    private EventDbHelper databaseInstance;


    /**
     * Changed through the add and remove methods below; each query reports to the listener passed
     * with that call.
     */
    private List<QuerySuccessListener> successListenerList = new ArrayList<>(1);
    private List<QueryUnsuccessListener> errorListenerList = new ArrayList<>(1);

    public EventDataSource(){}
    public EventDataSource(Context context){
        this.context = context;
    }

    public void addOnErrorListener(QueryUnsuccessListener listener) {
        this.errorListenerList.add(listener);
    }

    public void addOnSuccessListener(QuerySuccessListener listener) {
        this.successListenerList.add(listener);
    }

    /**
     * The listener receives the deleted row count as an Integer on the query thread; with a null
     * listener the delete still runs, with no notice.
     */
    public void deleteEvents(final int finalOfflineId, QuerySuccessListener listener) {
        if (databaseInstance!=null){
            new QueryThread("deleteEvents", new Runnable() {
                @Override
                public void run() {
                    int deletedRows = EventDAOImpl.getInstance().deleteEvents(finalOfflineId);
                    if (listener!=null) listener.onQueryResolved(deletedRows);
                }
            }
            ).start();
        }
    }

    /**
     * The listener receives a List<Event> on the query thread.
     */
    public void getAllEvents(final QuerySuccessListener finalListener) {
        if (databaseInstance!=null){
            new QueryThread("getAllEvents", new Runnable() {
                @Override
                public void run() {
                    List<Event> eventList = EventDAOImpl.getInstance().getAll();
                    if (finalListener!=null) finalListener.onQueryResolved(eventList);
                }
            }
            ).start();
        }
    }

    public void getByOfflineId(final int offlineId, final QuerySuccessListener finalListener) {
        if (databaseInstance!=null){
            new QueryThread("getByOfflineId", new Runnable() {
                @Override
                public void run() {
                    List<Event> eventList = EventDAOImpl.getInstance().getByOfflineId(offlineId);
                    if (finalListener!=null) finalListener.onQueryResolved(eventList);
                }
            }
            ).start();
        }
    }

    /**
     * The ID arrives as a boxed Integer on the query thread.
     */
    public void getFirstId(final QuerySuccessListener finalListener) {
        if (databaseInstance!=null) {
            new QueryThread("getFirstId", new Runnable() {
                @Override
                public void run() {
                    int firstId = EventDAOImpl.getInstance().getFirstId();
                    if (finalListener!=null) finalListener.onQueryResolved(firstId);
                }
            }
            ).start();
        }
    }

    /**
     * Same flow as getFirstId, returning the last ID as an Integer.
     */
    public void getLastId(final QuerySuccessListener finalListener) {
        if (databaseInstance!=null) {
            new QueryThread("getLastId", new Runnable() {
                @Override
                public void run() {
                    int lastId = EventDAOImpl.getInstance().getLastId();
                    if (finalListener!=null) finalListener.onQueryResolved(lastId);
                }
            }
            ).start();
        }

    }

    /**
     * Reuses an already initialised AppDatabaseSingleton first; only if none exists does it
     * initialise one from the constructor's context. With no context it only logs an error, and
     * the queries stay disabled.
     */
    public void initDatabase(){
        if (AppDatabaseSingleton.getInstance()!=null){
            databaseInstance = AppDatabaseSingleton.getInstance();
        } else if (context!=null && databaseInstance == null){
            AppDatabaseSingleton.init(context);
            databaseInstance = AppDatabaseSingleton.getInstance();
        }else if (context==null && databaseInstance == null){
            YouboraLog.error("Null context or AppDatabaseSingleton not initiated");
        }
    }

    /**
     * Initialises the singleton with the given context on every call and then caches it, whatever
     * the earlier state.
     */
    public void initDatabase(Context context){
        AppDatabaseSingleton.init(context);
        databaseInstance = AppDatabaseSingleton.getInstance();
    }


    /**
     * The new row's ID reaches the listener as a Long, boxed from the DAO's long result.
     */
    public void insertNewElement(final Event finalEvent, final QuerySuccessListener finalListener) {
        if (databaseInstance!=null){
            new QueryThread("insertNewElement", new Runnable() {
                @Override
                public void run() {
                    long eventId = EventDAOImpl.getInstance().insertNewEvent(finalEvent);
                    if (finalListener != null) {
                        finalListener.onQueryResolved(eventId);
                    }
                }
            }
            ).start();
        }
    }

    /**
     * Returns false when the listener was never added; if it was added twice, only the first match
     * is removed.
     */
    public boolean removeOnErrorListener(QueryUnsuccessListener listener) {
        return this.errorListenerList.remove(listener);
    }

    public boolean removeOnSuccessListener(QuerySuccessListener listener) {
        return this.successListenerList.remove(listener);
    }

    /**
     * Callers cast object to the query's result type: Integer, Long or List<Event>.
     */
    public interface QuerySuccessListener {
        void onQueryResolved(Object object);
    }

    public interface QueryUnsuccessListener {
        void onQueryUnresolved(Exception exception);
    }

    /**
     * A non-static inner class, so each thread holds a reference to the EventDataSource that
     * started it.
     */
    public class QueryThread extends HandlerThread{

        private Runnable runnableQuery;
        private Handler handler;

        public QueryThread(String name, Runnable runnableQuery) {
            super(name);
            this.runnableQuery = runnableQuery;
        }

        /**
         * Runs on the new thread after start(), once its looper exists; posting here makes the
         * Runnable execute on that looper rather than on the caller's thread.
         */
        @Override
        public void onLooperPrepared() {
            super.onLooperPrepared();
            handler = new Handler(getLooper());
            handler.post(runnableQuery);
        }
    }


}

/*
 * Container of Disposables that disposes everything it holds once it is itself disposed. Add and
 * remove first read the volatile disposed flag without locking, then check it again under the
 * instance lock before touching the list. After dispose, resources is null and disposed stays
 * true, so a later add disposes its argument at once and returns false.
 */
package disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.schedulers.ScheduledRunnable;
import io.reactivex.internal.util.ExceptionHelper;

import errors.ErrorHandler;
import helpers.SchedulerProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {

  /**
   * Set only inside dispose under the lock and never cleared. Other methods read it without the
   * lock as a fast path.
   */
  public volatile boolean disposed;

  /**
   * Null until the first add when the no-argument constructor is used; dispose sets it back to
   * null.
   */
  public LinkedList resources;

  public CompositeDisposable() {
  }

  public CompositeDisposable(Disposable... disposables) {
    SchedulerProvider.requireNonNull(disposables, "resources is null");
    resources = new LinkedList();

    for (Disposable disposable : disposables) {
      SchedulerProvider.requireNonNull(disposable, "Disposable item is null");
      resources.add(disposable);
    }
  }

  public CompositeDisposable(Iterable<? extends Disposable> iterable) {
    SchedulerProvider.requireNonNull(iterable, "resources is null");
    resources = new LinkedList();

    for (Disposable disposable : iterable) {
      SchedulerProvider.requireNonNull(disposable, "Disposable item is null");
      resources.add(disposable);
    }
  }

  @Override
  public final boolean remove(Disposable disposable) {
    SchedulerProvider.requireNonNull(disposable, "Disposable item is null");

    // Lock-free early exit. The flag is checked again inside synchronized because dispose may run
    // in between.
    if (disposed) {
      return false;
    }

    synchronized (this) {
      if (!this.disposed) {
        LinkedList listResources = resources;
        return listResources != null && listResources.remove(disposable);
      }
      return false;
    }
  }

  @Override
  public final boolean add(Disposable disposable) {

    SchedulerProvider.SchedulerType type = SchedulerProvider.type;

    if (!disposed) {
      synchronized (this) {
        if (!disposed) {
          LinkedList resources = this.resources;
          // Lazy creation covers the no-argument constructor, which leaves resources null.
          if (resources != null) {} else {
            resources = new LinkedList();
            this.resources = resources;
          }
          resources.add(disposable);
          return true;
        }
      }
    }
    // Reached only when the container is already disposed, so the rejected item is disposed here
    // instead of being held.
    disposable.dispose();
    return false;
  }

  @Override
  public final boolean removeAndDispose(Disposable disposable) {
    // Disposes the item only if this call really removed it, so an item that is not held is left
    // untouched.
    if (remove(disposable)) {
      disposable.dispose();
      return true;
    }
    return false;
  }

  @Override
  public final void dispose() {
    if (disposed) return;

    LinkedList listResources;
    synchronized (this) {
      if (disposed) {
        return;
      }

      // The flag is set and the list detached in one locked step, so concurrent add or remove
      // calls see disposed and never touch the list being disposed.
      disposed = true;
      listResources = resources;
      resources = null;
    }

    List errors = null;

    // Resources are disposed outside the lock; failures are collected and rethrown afterwards
    if (listResources != null) {
      // Each item is disposed even when earlier ones throw, and each failure is also sent to
      // ErrorHandler.onError. Example: with three items where two throw, the third is still
      // disposed, then one CompositeException with two errors is thrown.
      for (Disposable task : (List<Disposable>) listResources) {
        try {
          task.dispose();
        } catch (Throwable ex) {
          ErrorHandler.onError(ex);

          List errorList = errors;
          if (errorList == null) {
            errorList = new ArrayList();
            errors = errorList;
          }

          errorList.add(ex);
        }
      }

      if (errors != null) {

        // A single failure goes through ExceptionHelper.wrapOrThrow; two or more are bundled into one
        // CompositeException.
        if (errors.size() == 1) {
          throw ExceptionHelper.wrapOrThrow((Throwable) errors.get(0));
        } else {
          throw new CompositeException(errors);
        }
      }
    }
  }


  @Override
  public final boolean isDisposed() {
    return disposed;
  }
}

/*
 * Add, remove, and remove-then-dispose operations over held Disposables, as CompositeDisposable
 * implements them.
 */
package disposables;

import io.reactivex.disposables.Disposable;

public interface DisposableContainer {

  boolean add(Disposable disposable);

  boolean remove(Disposable disposable);

  boolean removeAndDispose(Disposable disposable);
}

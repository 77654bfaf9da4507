/*
 * Callback interface that receives a single Disposable through accept.
 */
package disposables;

import io.reactivex.disposables.Disposable;

public interface DisposableConsumer {

  void accept(Disposable disposable);
}

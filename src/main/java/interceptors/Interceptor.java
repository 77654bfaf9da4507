/*
 * Image interceptor: intercept takes a Coil chain and a coroutine Continuation and returns Object;
 * ChainHolder exposes the ImageRequest.
 */
package interceptors;

import coil.intercept.RealInterceptorChain;

import kotlin.coroutines.Continuation;

import coil.request.ImageRequest;

public interface Interceptor {

  Object intercept(RealInterceptorChain chain, Continuation continuation);

  public interface ChainHolder {

    ImageRequest getRequest();
  }
}

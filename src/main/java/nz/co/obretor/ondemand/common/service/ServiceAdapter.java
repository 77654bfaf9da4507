/*
 * Wraps one Function1 and an integer kind, so a single class can serve as either a Mapper or a
 * Consumer for the service brokers. apply sends the input and the wrapped function to one of the
 * consumer-service, unauth, content-IO, content or GraphQL mapping handlers, while accept handles
 * three outcomes. The kind is fixed at construction, so callers must pair it with the interface
 * they use the object through.
 */
package nz.co.obretor.ondemand.common.service;

import functions.Consumer;
import functions.Mapper;

import lambdas.Function1;

// One adapter class for many service lambdas; kind selects the target.
final public class ServiceAdapter implements Mapper, Consumer {
    /**
     * Passed unchanged to every handler as its second argument.
     */
    public final Function1 consumer;
    public final int kind;

    public ServiceAdapter(int kind, Function1 consumer) {
        this.kind = kind;
        this.consumer = consumer;
    }

    @Override
    public Object apply(Object input) {
        // Kinds 0 to 8 go to the consumer service, 10 to content IO, 11 and 12 to content, and 13
        // to 21 to GraphQL.
        switch (kind) {
            case 0:
                return ConsumerServiceBroker.invokeGetConsumerProfiles(input, consumer);
            case 1:
                return ConsumerServiceBroker.invokeEditConsumerProfile(input, consumer);
            case 2:
                return ConsumerServiceBroker.invokeRefreshToken(input, consumer);
            case 3:
                return ConsumerServiceBroker.invokeGetProfileIcons(input, consumer);
            case 4:
                return ConsumerServiceBroker.invokeDeleteConsumerProfile(input, consumer);
            case 5:
                return ConsumerServiceBroker.invokeCheckVersionStatus(input, consumer);
            case 6:
                return ConsumerServiceBroker.invokeGetToggles(input, consumer);
            case 7:
                return ConsumerServiceBroker.invokeRegister(input, consumer);
            case 8:
                return ConsumerServiceBroker.invokeLogin(input, consumer);
            case 9:
            // Kind 9 and any unlisted kind, such as 22 or -1, go to the unauth server-time mapper.
            default:
                return UnauthServiceBroker.mapServerTime(input, consumer);
            case 10:
                return ContentIoServiceBroker.invokeMapLambda(input, consumer);
            case 11:
                return ContentServiceBroker.applyMenuMapper(input, consumer);
            case 12:
                return ContentServiceBroker.applyPageMapper(input, consumer);
            case 13:
                return GraphQLServiceBroker.mapNextEpisodes(input, consumer);
            case 14:
                return GraphQLServiceBroker.mapSportVideo(input, consumer);
            case 15:
                return GraphQLServiceBroker.mapVideoCollectionProgressive(input, consumer);
            case 16:
                return GraphQLServiceBroker.mapVideo(input, consumer);
            case 17:
                return GraphQLServiceBroker.mapPreviousEpisodes(input, consumer);
            case 18:
                return GraphQLServiceBroker.mapShow(input, consumer);
            case 19:
                return GraphQLServiceBroker.mapServerTime(input, consumer);
            case 20:
                return GraphQLServiceBroker.mapRelatedShows(input, consumer);
            case 21:
                return GraphQLServiceBroker.mapVideoCollectionEpisodic(input, consumer);
        }
    }

    @Override
    public void accept(Object $return) {

        // Here kind 9 means the content-IO void handler, unlike apply, where it maps server time.
        // Kind 22 reports a favourite error, and every other kind, including 0, reports a
        // favourite result.
        switch (kind) {
            default:
                PreferencesHelper.Companion.acceptFavouriteResult($return, consumer);
                return;
            case 22: {
                PreferencesHelper.Companion.acceptFavouriteError($return, consumer);
                return;
            }
            case 9:
                ContentIoServiceBroker.invokeVoidLambda($return, consumer);
                return;
        }

    }
}

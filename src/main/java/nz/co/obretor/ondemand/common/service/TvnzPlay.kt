/*
 * Gives one entry point to each backend broker; every getter returns that broker's single
 * companion-held instance, so callers share it and never build brokers themselves.
 */
package nz.co.obretor.ondemand.common.service

object TvnzPlay {

    @JvmStatic
    fun CONSUMER_API(): ConsumerServiceBroker {
        return ConsumerServiceBroker.instance
    }

    fun PREFERENCES_API(): PreferencesServiceBroker {
        return PreferencesServiceBroker.instance
    }

    fun MOCK_API(): MockServiceBroker {
        return MockServiceBroker.instance
    }

    fun GRAPHQL_API(): GraphQLServiceBroker {
        return GraphQLServiceBroker.instance
    }

    @JvmStatic
    fun CONTENT_API(): ContentServiceBroker {
        return ContentServiceBroker.instance
    }

    @JvmStatic
    fun CONTENT_IO_API(): ContentIoServiceBroker {
        return ContentIoServiceBroker.instance
    }

    fun UNAUTH_API(): UnauthServiceBroker {
        return UnauthServiceBroker.instance
    }
}

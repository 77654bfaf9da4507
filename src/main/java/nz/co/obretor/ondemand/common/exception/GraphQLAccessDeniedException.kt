package nz.co.obretor.ondemand.common.exception

/**
 * Access denied thrown by the GraphQL API
 */
class GraphQLAccessDeniedException(message: String) : TVNZException(message)

/*
 * Marker interface with no members; every event class here implements it.
 */
package nz.co.obretor.ondemand.common.events

interface Event

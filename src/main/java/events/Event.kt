/*
 * An empty marker interface, so implementers need no members.
 */
package events

interface Event

/*
 * Empty root type that the incoming, outgoing and basic unit types extend.
 */
package ru.quatevel.comms.unitstream;

public interface Unit {

}

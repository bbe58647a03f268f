/*
 * Empty root type extended by both incoming and outgoing unit headers.
 */
package ru.quatevel.comms.unitstream.basic;

public interface UnitHeader {

}

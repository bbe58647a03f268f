/*
 * Header type that can be packed with a body length and unpacked to report one.
 */
package ru.quatevel.comms.unitstream.basic;

public interface BidirectionalUnitHeader extends OutgoingUnitHeader, IncomingUnitHeader {

}

/*
 * Marker for units that can be packed for sending and also unpacked on receipt.
 */
package ru.quatevel.comms.unitstream;

public interface BidirectionalUnit extends OutgoingUnit, IncomingUnit {

}
